package com.dream.sports.ad.view.splash;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.BaseAdListener;

public interface ISplashAdView {

    /**
     * Either skipView or handler may be null; the view then uses the layout's skip view and a
     * main-looper handler.
     */
    void onApplyAdView(Activity activity, AdResponseInfo.BidInfo bidInfo, ViewGroup adContainer, View skipView, BaseAdListener adListener, Handler handler);

    void onDestroyAdView();

}
