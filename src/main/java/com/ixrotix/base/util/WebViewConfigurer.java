/*
 * Applies a shared WebView setup: a transparent background, with JavaScript and DOM storage
 * enabled.
 */
package com.ixrotix.base.util;

import android.graphics.Color;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewConfigurer {
    public static void configure(WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // Pinning text zoom at 100 stops the system font scale from resizing page text; both
        // settings need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setTextZoom(100);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
