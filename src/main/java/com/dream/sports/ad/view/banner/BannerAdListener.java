package com.dream.sports.ad.view.banner;

import com.dream.sports.ad.view.BaseAdListener;

/**
 * Banner广告监听
 */
public class BannerAdListener implements BaseAdListener {

    /**
     * 广告展示回调
     */
    @Override
    public void onAdPresent() {
    }

    /**
     * 广告点击回调
     */
    @Override
    public void onAdClicked() {
    }

    /**
     * 广告失败回调
     *
     * @param reason 失败原因
     */
    @Override
    public void onAdFailed(String reason) {
    }

}
