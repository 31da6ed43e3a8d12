/*
 * Starts the rewarded video ad as its own activity. onApplyAdView keeps the listener in a static
 * field when it is an InspireAdListener, then runs the base setup without a container.
 * onCreateAdvertView launches InspireAdActivity with the bid info under "adBidInfo". The activity
 * reaches the listener through the static getter; onDestroyAdView clears it, after which the
 * activity skips those callbacks.
 */
package com.dream.sports.ad.view.inspire;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.BaseAdListener;
import com.dream.sports.ad.view.BaseAdView;

/**
 * @Description: Inspire广告view
 */
public class InspireAdView extends BaseAdView implements IInspireAdView {

    /**
     * Static so the separately created activity can reach it; a later apply replaces the earlier
     * listener.
     */
    private static InspireAdListener mInspireAdListener;

    @Override
    public void onApplyAdView(Activity activity, AdResponseInfo.BidInfo info, BaseAdListener listener) {
        if (listener instanceof InspireAdListener) {
            mInspireAdListener = (InspireAdListener) listener;
        }
        // Null container: the ad is drawn in its own activity, not in a host view.
        initAdvertParams(activity, info, null, listener, false);
    }

    @Override
    public void onDestroyAdView() {
        mInspireAdListener = null;
        onDestroy();
    }

    @Override
    protected void onCreateAdvertView(int width, DisplayMetrics metrics) {
        mActivity.startActivity(new Intent(mActivity, InspireAdActivity.class)
                .putExtra("adBidInfo", mBidInfo)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onTouchViewUp(View view, MotionEvent event) {

    }

    public static InspireAdListener getInspireAdListener() {
        return mInspireAdListener;
    }

}
