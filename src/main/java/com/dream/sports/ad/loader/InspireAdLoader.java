/*
 * Loads a reward ad that the view shows from the activity alone, without a container. It uses the
 * same request flow as the other loaders and relays present, failure and click events to the
 * caller's listener. The close event carries a reward flag. It reaches the caller only when the
 * stored listener is an InspireAdListener.
 */
package com.dream.sports.ad.loader;

import android.app.Activity;

import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.inspire.IInspireAdView;
import com.dream.sports.ad.view.inspire.InspireAdListener;
import com.dream.sports.ad.view.inspire.InspireAdView;

public class InspireAdLoader extends BaseAdLoader {

    private IInspireAdView mRewardVideoAdView;

    public InspireAdLoader(Activity activity, String codeId, InspireAdListener listener) {
        // The container is null because onApplyAdView below takes only the activity and the bid.
        initAdvert(activity, null, codeId, listener);
    }

    @Override
    protected void distributeShowAdvert(AdResponseInfo.BidInfo bidInfo) {
        // Requires reward data in the bid; any other bid ends the request through the else branch.
        if (bidInfo.isRewardAvailable()) {
            mRewardVideoAdView = new InspireAdView();
            mRewardVideoAdView.onApplyAdView(mActivity, bidInfo, new InspireAdListener() {
                @Override
                public void onAdPresent() {
                    // Marks the request finished so the next fetchAd is accepted; clicks and close
                    // do not touch the flag.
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
                public void onAdClose(boolean isReward) {
                    if (mAdListener != null) {
                        // mAdListener is typed as BaseAdListener, so this check is needed before
                        // the cast. A listener of another type gets no close event.
                        if (mAdListener instanceof InspireAdListener) {
                            ((InspireAdListener) mAdListener).onAdClose(isReward);
                        }
                    }
                }

            });
        } else {
            // Without a view, nothing else would reset the flag, and later fetchAd calls would be
            // rejected as still in progress.
            isAdApplyFinish = true;
            if (mAdListener != null) {
                mAdListener.onAdFailed("广告分发数据不准确");
            }
        }
    }


    @Override
    public void fetchAd() {
        // Widens the protected base method to public without changing it.
        super.fetchAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Base onDestroy runs first and nulls the listener, so the view's own teardown can produce
        // no callbacks to the caller.
        if (mRewardVideoAdView != null) {
            mRewardVideoAdView.onDestroyAdView();
        }
    }
}
