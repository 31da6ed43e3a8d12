package com.dream.sports.ad.view.inspire;

import com.dream.sports.ad.view.BaseAdListener;

/**
 * @Description: Inspire广告监听
 */
public class InspireAdListener implements BaseAdListener {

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
     * 广告关闭回调
     *
     * @param complete 视频是否播放完成
     */
    public void onAdClose(boolean complete) {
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
