/*
 * Empty BaseAdListener that adds splash-only countdown-tick and dismissal hooks, so callers
 * override just the callbacks they need.
 */
package com.dream.sports.ad.view.splash;

import com.dream.sports.ad.view.BaseAdListener;

public class SplashAdListener implements BaseAdListener {

    public void onAdTimeTick(int time) {

    }

    public void onAdDismissed() {

    }

    @Override
    public void onAdFailed(String msg) {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdPresent() {

    }

}
