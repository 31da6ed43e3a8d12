/*
 * Listener for native ads with empty callbacks to override; NativeAdView reaches its onAdClose
 * hook by casting to this type.
 */
package com.dream.sports.ad.view.nativef;

import com.dream.sports.ad.view.BaseAdListener;

public class NativeAdListener implements BaseAdListener {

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
