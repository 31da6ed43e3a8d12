/*
 * Shows the launch screen. On first run it asks the user to accept an agreement, then requests
 * phone, location and storage permissions before loading a splash ad into the window's content
 * area. Returning users go straight to the ad. startTime and paused link loadSplashAd, the
 * lifecycle callbacks and jumpToMain: if the activity is paused after the ad has started, the next
 * resume opens the main screen instead of waiting for the dismiss callback.
 */
package com.dream.bookkeeping.ui.splash;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dream.bookkeeping.prefs.AppPrefs;
import com.dream.bookkeeping.ui.base.BaseActivity;
import com.dream.bookkeeping.ui.main.MainActivity;
import com.dream.bookkeeping.util.DialogUtils;
import com.dream.sports.ad.loader.SplashAdLoader;
import com.dream.sports.ad.view.splash.SplashAdListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * 欢迎页
 */
public class SplashActivity extends BaseActivity {

    /**
     * Set by onPause only after loadSplashAd has set startTime. While true, onAdDismissed does not
     * navigate, and onResume navigates instead.
     */
    private boolean paused;
    /**
     * Zero until loadSplashAd runs, so onPause and onResume read startTime > 0 as "ad loading has
     * begun".
     */
    private long startTime;
    private SplashAdLoader adLoader;

    @Override
    protected int getLayoutId() {
        // No layout is inflated here; loadSplashAd puts the ad straight into android.R.id.content.
        return 0;
    }

    @Override
    protected void handleIntent(Bundle savedInstanceState, Intent intent) {

    }

    @Override
    protected boolean isContentFullScreen() {
        return true;
    }

    @Override
    protected void initViews() {
        if (!AppPrefs.isPrivacyPolicyAccepted(getApplicationContext())) {
            DialogUtils.showAgreementDialog(this, ((dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // A negative answer on the agreement opens a second option dialog. Only a
                        // negative answer there finishes the activity; other answers take no
                        // action in this listener.
                        DialogUtils.showOptionDialog(SplashActivity.this, (dialog1, which1) -> {
                            if (which1 == DialogInterface.BUTTON_NEGATIVE) {
                                finish();
                            }
                        });
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        AppPrefs.setPrivacyPolicyAccepted(getApplicationContext(), true);
                        // The subscriber ignores the granted value, so the ad loads whether or not
                        // the permissions are granted.
                        new RxPermissions(SplashActivity.this).request(
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).subscribe(granted -> {
                            loadSplashAd();
                        });
                        break;
                }
            }));
        } else {
            loadSplashAd();
        }
    }

    private void loadSplashAd() {
        // Recorded before the loader is created so that jumpToMain can measure how long the ad
        // took to fail.
        startTime = System.currentTimeMillis();
        ViewGroup adContainer = findViewById(android.R.id.content);
        // Kept in adLoader so that onDestroy can release the loader.
        adLoader = new SplashAdLoader(this, adContainer, null, "scubcmz", new SplashAdListener() {

            @Override
            public void onAdDismissed() {
                // If the ad is dismissed while the activity is paused, navigation waits for
                // onResume.
                if (!paused) {
                    jumpToMain(false);
                }
            }

            @Override
            public void onAdFailed(String errorMsg) {
                jumpToMain(true);
            }
        });
    }

    /**
     * When enforceMinDelay is set, the splash stays visible for at least 1500 ms after
     * loadSplashAd. For example, a failure 400 ms after start gives a 1100 ms delay, and a failure
     * after 2000 ms gives no delay.
     */
    private void jumpToMain(boolean enforceMinDelay) {
        long delayMillis = 0L;
        if (enforceMinDelay) {
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed <= 1500) {
                delayMillis = 1500 - elapsed;
            }
        }
        new Handler().postDelayed(() -> {
            startActivityWithAnim(MainActivity.class, 0, 0);
            finish();
        }, delayMillis);
    }

    @Override
    protected void onDestroy() {
        if (adLoader != null) {
            adLoader.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed, so these keys cannot leave the splash screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (startTime > 0) {
            paused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming after a pause during the ad opens the main screen at once, with no minimum
        // delay.
        if (startTime > 0 && paused) {
            jumpToMain(false);
        }
    }
}
