/*
 * Listener for interstitial ads with empty callbacks to override; it adds onAdClose, which
 * InterstitialAdView reaches by casting to this type.
 */
package com.dream.sports.ad.view.interstitial;

import com.dream.sports.ad.view.BaseAdListener;

public class InterstitialAdListener implements BaseAdListener {

    @Override
    public void onAdPresent() {

    }

    @Override
    public void onAdFailed(String reason) {

    }

    @Override
    public void onAdClicked() {

    }

    public void onAdClose() {

    }

}
