/*
 * Loads a splash ad, starting as soon as it is constructed. The constructor clamps the wait time
 * and calls fetchAd. fetchAd starts the base request and also schedules a timeout on a main-looper
 * Handler. When the timeout fires, it reports failure and destroys the loader. The same Handler is
 * given to SplashAdView, and the view's present, failure, click, dismiss and countdown-tick events
 * are relayed to the caller's listener. onDestroy cancels the request, clears every pending
 * message on the Handler, and destroys the view.
 */
package com.dream.sports.ad.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.splash.ISplashAdView;
import com.dream.sports.ad.view.splash.SplashAdListener;
import com.dream.sports.ad.view.splash.SplashAdView;

public class SplashAdLoader extends BaseAdLoader {

    private int mFetchDelay;
    private View mSkipView;
    private Handler mHandler;
    private ISplashAdView mSplashAdView;

    /**
     * 开屏广告加载
     *
     * @param activity    开屏广告页Activity
     * @param adContainer 开屏广告填充layout
     * @param skipView    开屏广告跳过按钮挂载的View
     * @param codeId      开屏广告code ID
     * @param listener    开屏广告监听
     */
    public SplashAdLoader(Activity activity, ViewGroup adContainer, View skipView, String codeId,
                          SplashAdListener listener) {
        // Uses the upper limit of 5000 ms as the default wait.
        this(activity, adContainer, skipView, codeId, listener, 5000);
    }

    /**
     * 开屏广告加载
     *
     * @param activity    开屏广告页Activity
     * @param adContainer 开屏广告填充layout
     * @param skipView    开屏广告跳过按钮挂载的View
     * @param codeId      开屏广告code ID
     * @param listener    开屏广告监听
     * @param fetchDelay  开屏广告拉取等待延时，限制在3000到5000毫秒之间
     */
    public SplashAdLoader(Activity activity, ViewGroup adContainer, View skipView, String codeId,
                          SplashAdListener listener, int fetchDelay) {
        // Clamps the wait to 3000..5000 ms. For example, 2000 becomes 3000, 8000 becomes 5000, and
        // 4000 stays 4000.
        if (fetchDelay < 3000) {
            fetchDelay = 3000;
        } else if (fetchDelay > 5000) {
            fetchDelay = 5000;
        }
        this.mSkipView = skipView;
        this.mFetchDelay = fetchDelay;
        initAdvert(activity, adContainer, codeId, listener);
        // Loading starts here, and fetchAd is protected in this class, so callers outside the
        // package cannot start another request.
        fetchAd();
    }

    @Override
    protected void distributeShowAdvert(AdResponseInfo.BidInfo bidInfo) {
        if (bidInfo.isSplashAvailable()) {
            mSplashAdView = new SplashAdView();
            // mHandler is assigned in fetchAd right after the base request starts. When fetchAd
            // runs on the main thread, the response posted to that thread cannot arrive before the
            // assignment, so the view gets a non-null Handler.
            mSplashAdView.onApplyAdView(mActivity, bidInfo, mAdContainer, mSkipView, new SplashAdListener() {
                @Override
                public void onAdPresent() {
                    // Resetting the flag on present or failure marks the request finished;
                    // dismiss, click and tick leave it as is.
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
                public void onAdDismissed() {
                    if (mAdListener != null) {
                        // Dismiss is splash-specific, so it is relayed only when the stored
                        // listener is a SplashAdListener.
                        if (mAdListener instanceof SplashAdListener) {
                            ((SplashAdListener) mAdListener).onAdDismissed();
                        }
                    }
                }

                @Override
                public void onAdTimeTick(int millisUntilFinished) {
                    if (mAdListener != null) {
                        // The remaining countdown from the view is relayed unchanged, under the
                        // same type check.
                        if (mAdListener instanceof SplashAdListener) {
                            ((SplashAdListener) mAdListener).onAdTimeTick(millisUntilFinished);
                        }
                    }
                }
            }, mHandler);
        } else {
            // A bid without splash data is treated as a failure, and the flag is reset because no
            // view will do it.
            isAdApplyFinish = true;
            if (mAdListener != null) {
                mAdListener.onAdFailed("广告分发数据不准确");
            }
        }
    }

    @Override
    protected void fetchAd() {
        super.fetchAd();
        // 超时未展示则回调失败并释放资源
        mHandler = new Handler(Looper.getMainLooper());
        // The timeout runs mFetchDelay ms after the fetch starts. For example, with a 4000 ms
        // delay, the loader is destroyed 4000 ms later unless this message has been removed from
        // the Handler first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The failure is reported before onDestroy, because onDestroy nulls the listener
                // and a later report would be silently dropped.
                if (mAdListener != null) {
                    mAdListener.onAdFailed("广告加载超时");
                }
                // Destroying marks the loader as destroyed, so a response that is already posted
                // builds no view. It also cancels any request still in flight.
                onDestroy();
            }
        }, mFetchDelay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Passing null removes every pending runnable and message on this Handler. That
            // includes the timeout and anything the view posted through the same Handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Null when the timeout or destroy came before a bid with splash data arrived.
        if (mSplashAdView != null) {
            mSplashAdView.onDestroyAdView();
        }
    }

}
