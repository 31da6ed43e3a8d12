/*
 * Contract for an interstitial ad view: apply it to an activity with bid data and a listener, then
 * destroy it.
 */
package com.dream.sports.ad.view.interstitial;

import android.app.Activity;

import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.BaseAdListener;

public interface IInterstitialAdView {

    void onApplyAdView(Activity activity, AdResponseInfo.BidInfo bidInfo, BaseAdListener adListener);
    void onDestroyAdView();
}
