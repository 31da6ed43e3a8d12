/*
 * Contract for a native ad view that renders bid data into a container supplied by the caller,
 * reports through a listener, and is then destroyed.
 */
package com.dream.sports.ad.view.nativef;

import android.app.Activity;
import android.view.ViewGroup;

import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.BaseAdListener;

public interface INativeAdView {

    void onApplyAdView(Activity activity, AdResponseInfo.BidInfo bidInfo, ViewGroup adContainer, BaseAdListener adListener);
    void onDestroyAdView();
}
