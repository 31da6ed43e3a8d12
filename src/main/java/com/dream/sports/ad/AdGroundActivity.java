/*
 * Shows the landing page given by the "adGroundUrl" extra in a WebView that is created at run time
 * and added to ad_container. The activity finishes at once if the extra is empty. A progress bar
 * follows the load and hides when the page finishes. Links with other schemes and downloads are
 * passed to other apps through ACTION_VIEW intents. The WebView pauses and resumes with the
 * activity, and Back walks its history first. onDestroy detaches and destroys it.
 */
package com.dream.sports.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dream.sports.ad.util.WebViewHelper;

public class AdGroundActivity extends Activity {

    private ProgressBar progressBar;

    private WebView webView;
    private String url;
    private ViewGroup container;

    /**
     * Must run after setContentView and after url and progressBar are set, since it looks up
     * ad_container and ends by loading url.
     */
    private void setupWebView() {
        webView = new WebView(this);
        WebViewHelper.configure(webView);
        container = findViewById(R.id.ad_container);
        container.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Any URL starting with "http", which also covers https, stays in the WebView
                    // through the default handling.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    // Other schemes go to an app that can open them. The link counts as handled
                    // even if no app is found, so the WebView does not try to load it.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // NEW_TASK together with CLEAR_TASK starts the target app in a fresh task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    // After an exception, control falls through to the default handling below.
                    e.printStackTrace();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress <= 100) {
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // Downloads are not done in the app. The URL goes to any app that handles ACTION_VIEW, and
        // failures such as having no handler are only printed.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("adGroundUrl");
        // Without a URL there is nothing to show, so the activity finishes before the layout is
        // inflated. The null checks in onDestroy cover this path.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_advert_ground);
        findViewById(R.id.ad_ground_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = findViewById(R.id.ad_progress);
        setupWebView();
    }

    @Override
    protected void onDestroy() {
        // The WebView is taken out of its parent before it is destroyed.
        if (container != null) {
            container.removeView(webView);
        }
        if (webView != null) {
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web history. Only when there is no history does the
        // activity handle the key normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
