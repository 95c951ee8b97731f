package com.ixrotix.base.util;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewConfigurer {
    public static void configure(WebView w) {
        // A fully transparent background lets the view behind the WebView show through.
        w.setBackgroundColor(0x00000000);

        w.getSettings().setDomStorageEnabled(true);
        w.getSettings().setJavaScriptEnabled(true);

        // Both settings exist from API 21 on. A text zoom of 100 keeps page text at its own size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.getSettings().setTextZoom(100);
            w.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
