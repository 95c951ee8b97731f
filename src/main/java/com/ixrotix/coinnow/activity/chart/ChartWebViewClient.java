/*
 * Supplies the web view client that CoinDetailChartFragment installs on the chart web view, so
 * that every navigation stays inside it.
 */
package com.ixrotix.coinnow.activity.chart;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.Intrinsics;

/**
 * Web view client of the chart web view; shows a blank page when loading fails.
 */
public final class ChartWebViewClient extends WebViewClient {

    ChartWebViewClient() {
        super();
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        super.onPageFinished(view, url);
    }

    /**
     * Returning false from this overload and the String one keeps each navigation inside the chart
     * web view instead of handing it to another app.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        return false;
    }

    /**
     * Unlike the other overrides, this one has no Intrinsics checks, so the null test is what
     * guards loadUrl.
     */
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (view != null) {
            view.loadUrl("about:blank");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        return false;
    }
}
