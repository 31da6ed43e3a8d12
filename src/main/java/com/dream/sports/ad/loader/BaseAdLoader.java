package com.dream.sports.ad.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dream.sports.ad.config.AdConfig;
import com.dream.sports.ad.model.AdRequestInfo;
import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.util.AdHttpClient;
import com.dream.sports.ad.view.BaseAdListener;

import okhttp3.Call;

/**
 * Shared request flow for every ad type. fetchAd checks state and config, requests a bid on a
 * worker thread, then hands a usable bid to distributeShowAdvert on the main thread.
 */
public abstract class BaseAdLoader {

    protected Activity mActivity;
    protected ViewGroup mAdContainer;
    protected BaseAdListener mAdListener;
    protected String mTagId;
    /**
     * True while no request is in progress. fetchAd sets it false; a failed request, an unusable
     * response or a bid the subclass rejects sets it back, and so do the view callbacks on present
     * or failure.
     */
    protected boolean isAdApplyFinish = true;
    protected Call mAdvertCall;
    /**
     * Set by onDestroy, so that a response already posted to the main thread builds no view.
     */
    private boolean isDestroyed;

    /**
     * Runs on the main thread with a bid from a response that passed isRespAvailable. A subclass
     * must set isAdApplyFinish and report failure through mAdListener when the bid does not fit
     * its ad type.
     */
    protected abstract void distributeShowAdvert(AdResponseInfo.BidInfo bidInfo);

    protected void initAdvert(Activity activity, ViewGroup adContainer, String tagId, BaseAdListener listener) {
        this.mActivity = activity;
        this.mAdContainer = adContainer;
        this.mTagId = tagId;
        this.mAdListener = listener;
    }

    protected void fetchAd() {
        try {
            // Rejects a new fetch while a network call is pending or the previous ad has neither
            // presented nor failed.
            if (mAdvertCall != null || isAdApplyFinish == false) {
                if (mAdListener != null) {
                    mAdListener.onAdFailed("当前广告加载完毕才能进行下一次请求");
                }
                return;
            }
            // Both values go into the request, so they must be set before any fetch.
            if (TextUtils.isEmpty(AdConfig.adxId) || TextUtils.isEmpty(AdConfig.appId)) {
                if (mAdListener != null) {
                    mAdListener.onAdFailed("广告init数据失效");
                }
                return;
            }
            // The ad view is built on this activity, so a finishing one is refused up front.
            if (mActivity == null || mActivity.isFinishing()) {
                if (mAdListener != null) {
                    mAdListener.onAdFailed("广告填充窗体不存在或者窗体已被回收");
                }
                return;
            }
            // Set before the thread starts, so a repeat call in the meantime hits the busy check
            // above.
            isAdApplyFinish = false;
            new Thread(new Runnable() {
                @Override
                public synchronized void run() {
                    // The callback takes this lock too, so it clears mAdvertCall only after the
                    // call has been stored below, however fast the answer comes.
                    final Runnable request = this;
                    AdRequestInfo adRequestInfo = AdRequestInfo.getAdReqInfo(mActivity, AdConfig.oaid, AdConfig.appId, mTagId);
                    mAdvertCall = AdHttpClient.requestAd(AdConfig.adxId, adRequestInfo, new AdHttpClient.Callback<AdResponseInfo>() {
                        @Override
                        public void onCompleted(final AdResponseInfo resp, final String errorMsg) {
                            // Cleared before posting, so onDestroy no longer cancels a call that
                            // has already completed.
                            synchronized (request) {
                                mAdvertCall = null;
                            }
                            // The listener and views are touched only from the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDestroyed) return;
                                    try {
                                        if (resp != null) {
                                            if (resp.isRespAvailable()) {
                                                distributeShowAdvert(resp.bidInfo);
                                            } else {
                                                isAdApplyFinish = true;
                                                if (mAdListener == null) return;
                                                mAdListener.onAdFailed("广告数据不准确");
                                            }
                                        } else {
                                            isAdApplyFinish = true;
                                            if (mAdListener == null) return;
                                            mAdListener.onAdFailed(errorMsg + (resp == null ? "" : String.valueOf(resp.code)));
                                        }
                                    } catch (Exception e) {
                                        isAdApplyFinish = true;
                                        if (mAdListener != null) {
                                            mAdListener.onAdFailed("广告加载异常");
                                        }
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        } catch (Throwable throwable) {
            if (mAdListener != null) {
                mAdListener.onAdFailed("广告加载异常");
            }
            throwable.printStackTrace();
        }
    }


    /**
     * Cancels any pending request and drops the listener, which silences every callback path since
     * each checks for null; a response already posted is dropped unhandled. Subclasses call this
     * first, then destroy their view.
     */
    public void onDestroy() {
        try {
            isDestroyed = true;
            if (mAdvertCall != null) {
                mAdvertCall.cancel();
                mAdvertCall = null;
            }
            mAdListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
