/*
 * Shows a coin's price chart as a web page. onCreateView takes the fragment's ChartViewModel,
 * configures the web view, reads the exchange, currency and coin from the "data" argument into the
 * view model, and then calls loadChart, which loads the address the view model builds. The page
 * reaches the network through the "Coinnow" JavaScript bridge: cors fetches a permitted URL and
 * hands the body back by running window.onMessageReceive in the same page. onDestroy releases the
 * web view.
 */
package com.ixrotix.coinnow.activity.chart;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.result.AndroidExtensionsKt;
import app.http.HttpClient;

import com.ixrotix.base.util.WebViewConfigurer;
import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.base.BaseFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public final class CoinDetailChartFragment extends BaseFragment {

    // The chart page may fetch only from the chart host and the market hosts the app itself reads.
    private static final Set<String> CHART_HOSTS = new HashSet<>(Arrays.asList("charts.example", "api.binance.com",
            "api.bitfinex.com", "api.bitflyer.jp", "api.bithumb.com", "api.bybit.com", "api.cashierest.com", "api.coinone.co.kr",
            "api.cpdax.com", "api.gopax.co.kr", "api.hitbtc.com", "api.huobi.pro", "api.korbit.co.kr", "api.kucoin.com",
            "api.pro.coinbase.com", "api.probit.com", "api.upbit.com", "api.zaif.jp", "bittrex.com", "coincheck.com", "data.gateio.co",
            "ftx.com", "global-openapi.bithumb.pro", "okex.co.kr", "openapi.digifinex.vip", "poloniex.com",
            "production-api.coinbit.global", "pub-api-kr.coinzest.com", "public.bitbank.cc", "www.bitmex.com", "www.okex.com"));

    /**
     * Null until onCreateView assigns it, and every read throws an uninitialized-property
     * exception if it comes earlier.
     */
    private ChartViewModel viewModel;
    private HashMap viewCache;

    /**
     * Empty hook, run once right after loadChart when the arguments carried chart data.
     */
    public void onDataReady() {
    }

    /**
     * Needs onCreateView to have set both the view model and the root view. The branch that finds
     * no address swaps the web view for the empty layout, shows the message and hides the
     * empty-state button. The other branch builds the address a second time from the current
     * fields and loads it.
     */
    public void loadChart() {
        final ChartViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        final Context ctx = requireContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "requireContext()");
        if (viewModel.buildChartUrl(ctx) == null) {
            final View layout_empty = this.getRootView().findViewById(R.id.layout_empty);
            Intrinsics.checkNotNullExpressionValue(layout_empty, "mView.layout_empty");
            layout_empty.setVisibility(View.VISIBLE);
            final TextView text_empty = (TextView) this.getRootView().findViewById(R.id.text_empty);
            Intrinsics.checkNotNullExpressionValue(text_empty, "mView.text_empty");
            text_empty.setText("차트 기능이 지원되지 않는 거래소 입니다.");
            final WebView webview = (WebView) this.getRootView().findViewById(R.id.webview);
            Intrinsics.checkNotNullExpressionValue(webview, "mView.webview");
            webview.setVisibility(View.GONE);
            final Button btn_empty = (Button) this.getRootView().findViewById(R.id.btn_empty);
            Intrinsics.checkNotNullExpressionValue(btn_empty, "mView.btn_empty");
            btn_empty.setVisibility(View.GONE);
        }
        else {
            final WebView webview = (WebView) this.getRootView().findViewById(R.id.webview);
            final ChartViewModel viewModel2 = this.viewModel;
            if (viewModel2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
            final Context context = this.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            final String chartUrl = viewModel2.buildChartUrl(context);
            Intrinsics.checkNotNull(chartUrl);
            webview.loadUrl(chartUrl);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        try {
            Intrinsics.checkNotNullParameter(inflater, "inflater");
            // Scoping the provider to this fragment means the same ChartViewModel, with its
            // fields, is handed back whenever the fragment's view is created again.
            this.viewModel = new ViewModelProvider(this).get(ChartViewModel.class);
            final View rootView = inflater.inflate(R.layout.fragment_coin_detail_chart, container, false);
            Intrinsics.checkNotNullExpressionValue(rootView, "inflater.inflate(R.layou\u2026_chart, container, false)");
            // Must come before any getRootView().findViewById call in this class.
            this.setRootView(rootView);
            final WebView webview = (WebView)this.getRootView().findViewById(R.id.webview);
            Intrinsics.checkNotNullExpressionValue(webview, "mView.webview");
            // Configuring the web view before loadChart means the clients and the JavaScript
            // bridge are in place when the page starts to run.
            this.setupWebView(webview);
            final Bundle arguments = this.getArguments();
            // Without a "data" string nothing is loaded and the web view stays empty.
            if ((arguments != null ? arguments.getString("data") : null) != null) {
                final String data = this.requireArguments().getString("data");
                Intrinsics.checkNotNull(data);
                final JSONObject jData = new JSONObject(data);
                final ChartViewModel viewModel = this.viewModel;
                if (viewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
                // getString throws JSONException when a key is missing, for example data
                // {"exchange":"X","currency":"KRW"} with no "coin". The exception reaches the
                // catch below before loadChart runs.
                final String exchange = jData.getString("exchange");
                Intrinsics.checkNotNullExpressionValue(exchange, "jData.getString(\"exchange\")");
                viewModel.setExchange(exchange);
                final ChartViewModel viewModel2 = this.viewModel;
                if (viewModel2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
                final String currency = jData.getString("currency");
                Intrinsics.checkNotNullExpressionValue(currency, "jData.getString(\"currency\")");
                viewModel2.setCurrency(currency);
                final ChartViewModel viewModel3 = this.viewModel;
                if (viewModel3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
                final String coin = jData.getString("coin");
                Intrinsics.checkNotNullExpressionValue(coin, "jData.getString(\"coin\")");
                viewModel3.setCoin(coin);
                // The three setters have to run first, because loadChart builds the address from
                // these fields.
                this.loadChart();
                this.onDataReady();
            }
            return this.getRootView();
        } catch (Throwable thrown) {
            // Rethrows whatever was caught with its original type, including the checked
            // JSONException.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any failure, such as the root view no longer being available, is printed and
            // swallowed, so the fragment's teardown still finishes.
            final WebView webview = (WebView)this.getRootView().findViewById(R.id.webview);
            webview.destroy();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only clears the map when it has been created.
        this.clearViewCache();
    }

    /**
     * Wide viewport together with overview mode fits the page to the screen width. Colour 0 makes
     * the web view background transparent.
     */
    private final void setupWebView(final WebView webView) {
        WebViewConfigurer.configure(webView);
        final WebSettings settings = webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "webView.settings");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.setBackgroundColor(0);
        webView.setWebChromeClient(new ChartWebChromeClient());
        webView.setWebViewClient(new ChartWebViewClient());
        // Exposed to the page as window.Coinnow, so the page calls Coinnow.cors(url, handle).
        webView.addJavascriptInterface(new ChartJsBridge(), "Coinnow");
    }

    @Override
    public void clearViewCache() {
        final HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Declared as an inner class so that it can reach the fragment's root view and the web view
     * inside it.
     */
    public final class ChartJsBridge {
        @JavascriptInterface
        public final void cors(String url, final String handle) {
            Intrinsics.checkNotNullParameter(url, "url");
            Intrinsics.checkNotNullParameter(handle, "handle");
            // Turns an HttpClient response into one call of window.onMessageReceive(handle, body),
            // passing null when the body is null.
            final class ResponseHandler extends Lambda<Unit> implements Function1<HttpClient.Response, Unit> {
                ResponseHandler() {
                    super(1);
                }

                @Override
                public Unit invoke(final HttpClient.Response response) {
                    String script;
                    Intrinsics.checkNotNullParameter(response, "it");
                    // For example, a handle of a"b becomes the literal "a\"b", with its quotes and
                    // escapes included.
                    final String quotedHandle = JSONObject.quote(handle);
                    if (response.getBody() != null) {
                        // The handle and the body are passed as escaped string literals so they cannot alter the script.
                        script = "javascript:window.onMessageReceive(" + quotedHandle + ", " + JSONObject.quote(response.getBody()) + ");";
                    } else {
                        script = "javascript:window.onMessageReceive(" + quotedHandle + ", null);";
                    }
                    // Logs the whole script, response body included, at debug level.
                    AndroidExtensionsKt.createLogger(ChartJsBridge.this).debug(script);
                    ((WebView)CoinDetailChartFragment.this.getRootView().findViewById(R.id.webview)).loadUrl(script);
                    return Unit.INSTANCE;
                }
            }
            // A string that fails to parse leaves target null, and the check below then refuses
            // it.
            URI target;
            try {
                target = new URI(url);
            } catch (URISyntaxException e) {
                target = null;
            }
            // The scheme must equal "https" exactly, so an http URL is refused. A URI with no host
            // yields a null host, which the set does not contain.
            if (target == null || !"https".equals(target.getScheme()) || !CHART_HOSTS.contains(target.getHost())) {
                // Refused like a failed fetch: the page is answered with null.
                new Handler(Looper.getMainLooper()).post(() -> new ResponseHandler().invoke(new HttpClient.Response(url, null, null, null, null)));
                return;
            }
            HttpClient.INSTANCE.request("GET", url, null, null, "UTF-8", new ResponseHandler());
        }
    }
}
