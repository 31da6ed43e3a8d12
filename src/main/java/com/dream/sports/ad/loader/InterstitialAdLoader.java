/*
 * Loads an interstitial ad for an activity. The constructor takes the activity's content root as
 * the container. The shared base request flow then passes bids with interstitial data to a new
 * InterstitialAdView, built from the activity and the bid. The view's present and failure events
 * end the request. Those events, clicks and a close event are relayed to the caller's listener.
 */
package com.dream.sports.ad.loader;

import android.app.Activity;

import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.interstitial.IInterstitialAdView;
import com.dream.sports.ad.view.interstitial.InterstitialAdListener;
import com.dream.sports.ad.view.interstitial.InterstitialAdView;

public class InterstitialAdLoader extends BaseAdLoader {

    private IInterstitialAdView mInterstitialAdView;

    public InterstitialAdLoader(Activity activity, String codeId, InterstitialAdListener listener) {
        if (activity != null) {
            // android.R.id.content is the activity's content frame. If activity is null, the field
            // stays null, and fetchAd later fails at its activity check, so no ad is requested.
            mAdContainer = activity.findViewById(android.R.id.content);
        }
        // Passes the field back in, so initAdvert stores the same view it already holds.
        initAdvert(activity, mAdContainer, codeId, listener);
    }

    @Override
    protected void distributeShowAdvert(AdResponseInfo.BidInfo bidInfo) {
        // Requires interstitial data; a bid of another type falls to the else branch and is
        // reported as a failure.
        if (bidInfo.isInterstitialAvailable()) {
            mInterstitialAdView = new InterstitialAdView();
            mInterstitialAdView.onApplyAdView(mActivity, bidInfo, new InterstitialAdListener() {
                @Override
                public void onAdPresent() {
                    // Resetting the flag here lets another fetchAd proceed after the ad is shown
                    // or fails.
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
                        // The cast needs this check because mAdListener is typed as
                        // BaseAdListener. A listener of another type gets no close event.
                        if (mAdListener instanceof InterstitialAdListener) {
                            ((InterstitialAdListener) mAdListener).onAdClose();
                        }
                    }
                }

            });
        } else {
            // The request ends here because no view was built that could reset the flag later.
            isAdApplyFinish = true;
            if (mAdListener != null) {
                mAdListener.onAdFailed("广告分发数据不准确");
            }
        }
    }


    @Override
    public void fetchAd() {
        // Makes the base method public; the behaviour is the same.
        super.fetchAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null unless a bid with interstitial data arrived before destroy.
        if (mInterstitialAdView != null) {
            mInterstitialAdView.onDestroyAdView();
        }
    }
}
