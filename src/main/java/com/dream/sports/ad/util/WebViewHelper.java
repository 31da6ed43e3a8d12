package com.dream.sports.ad.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web settings an ad page needs, shared by the landing page and the reward video's web
 * background.
 */
public class WebViewHelper {

    /**
     * Applies initWebSettings. The caller still sets its own WebViewClient and WebChromeClient.
     */
    public static void configure(WebView webView) {
        initWebSettings(webView);
    }

    /**
     * JavaScript and DOM storage on, the page laid out to a wide viewport and zoomed out to fit,
     * mixed http content allowed on https pages, the default cache mode, and no zoom controls.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }
}
