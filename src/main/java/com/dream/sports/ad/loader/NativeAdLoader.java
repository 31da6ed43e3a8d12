/*
 * Loads a native ad into a container the caller supplies. After the base class requests a bid, one
 * with native data gets a new NativeAdView. The view's present and failure events mark the request
 * finished. All events, close included, are relayed to the caller's listener while it is still
 * set.
 */
package com.dream.sports.ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.nativef.INativeAdView;
import com.dream.sports.ad.view.nativef.NativeAdListener;
import com.dream.sports.ad.view.nativef.NativeAdView;

public class NativeAdLoader extends BaseAdLoader {

    private INativeAdView mNativeAdView;

    public NativeAdLoader(Activity activity, ViewGroup adContainer, String codeId, NativeAdListener listener) {
        initAdvert(activity, adContainer, codeId, listener);
    }

    @Override
    protected void distributeShowAdvert(AdResponseInfo.BidInfo bidInfo) {
        // Only bids with native data are shown; others end the request as a failure.
        if (bidInfo.isNativeAvailable()) {
            mNativeAdView = new NativeAdView();
            // The view receives the caller's container, unlike the interstitial and reward
            // loaders.
            mNativeAdView.onApplyAdView(mActivity, bidInfo, mAdContainer, new NativeAdListener() {
                @Override
                public void onAdPresent() {
                    // Present and failure reset the flag so a new fetchAd is accepted; click and
                    // close do not.
                    isAdApplyFinish = true;
                    if (mAdListener != null) {
                        mAdListener.onAdPresent();
                    }
                }

                @Override
                public void onAdFailed(String errorMsg) {
                    isAdApplyFinish = true;
                    if (mAdListener != null) {
                        mAdListener.onAdFailed(errorMsg);
                    }
                }

                @Override
                public void onAdClicked() {
                    if (mAdListener != null) {
                        mAdListener.onAdClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    if (mAdListener != null) {
                        // The stored listener is a BaseAdListener, so the close event needs this
                        // type check before the cast.
                        if (mAdListener instanceof NativeAdListener) {
                            ((NativeAdListener) mAdListener).onAdClose();
                        }
                    }
                }

            });
        } else {
            // No view exists on this path to reset the flag, so the request is closed here.
            isAdApplyFinish = true;
            if (mAdListener != null) {
                mAdListener.onAdFailed("广告分发数据不准确");
            }
        }
    }


    @Override
    public void fetchAd() {
        // Widens access to public only.
        super.fetchAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Base onDestroy has already dropped the listener, so events raised during teardown are
        // not relayed.
        if (mNativeAdView != null) {
            mNativeAdView.onDestroyAdView();
        }
    }
}
