/*
 * Loads a banner ad and places it in a container the caller supplies. BaseAdLoader makes the
 * request and passes the bid to distributeShowAdvert on the main thread. There, a bid with banner
 * data gets a new BannerAdView, whose events are relayed to the caller's listener. The constructor
 * only stores its arguments, so the caller must call fetchAd to start loading.
 */
package com.dream.sports.ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.banner.BannerAdListener;
import com.dream.sports.ad.view.banner.BannerAdView;
import com.dream.sports.ad.view.banner.IBannerAdView;

public class BannerAdLoader extends BaseAdLoader {

    private IBannerAdView mBannerAdView;

    public BannerAdLoader(Activity activity, ViewGroup adContainer, String codeId, BannerAdListener listener) {
        initAdvert(activity, adContainer, codeId, listener);
    }

    @Override
    protected void distributeShowAdvert(AdResponseInfo.BidInfo bidInfo) {
        // The base class has already checked the response with isRespAvailable; this further
        // requires banner content in the bid.
        if (bidInfo.isBannerAvailable()) {
            mBannerAdView = new BannerAdView();
            mBannerAdView.onApplyAdView(mActivity, bidInfo, mAdContainer, new BannerAdListener() {
                @Override
                public void onAdPresent() {
                    // Resetting the flag on present or failure is what lets the next fetchAd pass
                    // its in-progress check; clicks leave it unchanged.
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
            });
        } else {
            // No view is built on this path, so no view callback will ever reset the flag; it must
            // be reset here.
            isAdApplyFinish = true;
            if (mAdListener != null) {
                mAdListener.onAdFailed("广告数据不准确");
            }
        }
    }

    @Override
    public void fetchAd() {
        // Overridden only to widen the base method from protected to public; the behaviour is
        // unchanged.
        super.fetchAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stays null when no bid reached distributeShowAdvert or the bid had no banner data.
        if (mBannerAdView != null) {
            mBannerAdView.onDestroyAdView();
        }
    }
}
