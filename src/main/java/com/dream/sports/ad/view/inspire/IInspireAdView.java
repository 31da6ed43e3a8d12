package com.dream.sports.ad.view.inspire;

import android.app.Activity;

import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.BaseAdListener;

/**
 * @Description: 激励视频广告view接口
 */
public interface IInspireAdView {

    /**
     * 创建广告
     */
    void onApplyAdView(Activity activity, AdResponseInfo.BidInfo info, BaseAdListener listener);

    /**
     * 销毁广告
     */
    void onDestroyAdView();

}
