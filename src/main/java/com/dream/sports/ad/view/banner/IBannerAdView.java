package com.dream.sports.ad.view.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.BaseAdListener;

/**
 * @Description: Banner广告view接口
 */
public interface IBannerAdView {

    /**
     * 创建广告
     */
    void onApplyAdView(Activity activity, AdResponseInfo.BidInfo info, ViewGroup container, BaseAdListener listener);
    
    /**
     * 销毁广告
     */
    void onDestroyAdView();

}
