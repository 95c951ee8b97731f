/*
 * Supplies the chrome client that CoinDetailChartFragment installs on the chart web view, so that
 * page dialogs reach the platform's own handling.
 */
package com.ixrotix.coinnow.activity.chart;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Chrome client of the chart web view; leaves JavaScript alerts and confirms
 * to the default handling (returns false).
 */
public final class ChartWebChromeClient extends WebChromeClient {

    /**
     * Package-private, so only classes in this package, such as the chart fragment, create it.
     */
    ChartWebChromeClient() {
        super();
    }

    /**
     * Each Intrinsics check throws on a null argument before the false return is reached; the
     * JsResult is neither confirmed nor cancelled here.
     */
    @Override
    public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(result, "result");
        return false;
    }

    @Override
    public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(result, "result");
        return false;
    }
}
