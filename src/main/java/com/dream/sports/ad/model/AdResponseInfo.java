/*
 * Models an ad response: a list of seats, each with bids, plus bidInfo, the bid chosen for
 * display. isRespAvailable prunes null seats and bids in place and picks the first remaining bid
 * as bidInfo, so it should run before bidInfo is read. The per-format checks on BidInfo then say
 * whether that bid carries enough to show as a banner, splash, reward video, interstitial or
 * native ad. Every class is Serializable, with public fields and no logic beyond these checks.
 */
package com.dream.sports.ad.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 广告响应协议
 */
public class AdResponseInfo implements Serializable {

    public String id;
    public String code;
    public List<SeatInfo> seats;

    /**
     * Null until isRespAvailable picks a bid; once set, later calls keep it.
     */
    public BidInfo bidInfo;

    // 判断广告数据的可用性
    public boolean isRespAvailable() {
        // Walks the seats in order and removes null seats and null bids from the lists themselves,
        // stepping the index back after each removal so the element that slides into its place is
        // still checked. The first non-null bid found becomes bidInfo. With seats [null, {bids:
        // [null, B1, B2]}], the seat list ends with one seat, its bids become [B1, B2], and
        // bidInfo is B1. Returns false when no non-null bid exists and bidInfo was not already
        // set.
        if (seats != null) {
            for (int index = 0; index < seats.size(); index++) {
                SeatInfo seatInfo = seats.get(index);
                if (seatInfo == null) {
                    seats.remove(index);
                    index--;
                } else {
                    if (seatInfo.bids != null) {
                        for (int index2 = 0; index2 < seatInfo.bids.size(); index2++) {
                            if (seatInfo.bids.get(index2) == null) {
                                seatInfo.bids.remove(index2);
                                index2--;
                            } else if (bidInfo == null) {
                                bidInfo = seatInfo.bids.get(index2);
                            }
                        }
                    }
                }
            }
        }
        return bidInfo != null;
    }


    /**
     * 对应adm数据结构 一层
     */
    public static class BidInfo implements Serializable {

        public EventsInfo events;
        public String actionType;
        public String deepLink;
        public BannerInfo banner;
        public VideoInfo video;
        public NativeInfo nativef;
        public String adm;
        public String bundle;
        public AppInfo app;
        public String target;
        public String demand;

        public boolean isBannerAvailable() {
            // Needs an image url and a target; videoUrl is ignored here.
            return banner != null && !TextUtils.isEmpty(banner.url) && !TextUtils.isEmpty(target);
        }

        public boolean isSplashAvailable() {
            // Unlike the banner check, a video url alone is enough, as long as banner and target
            // are present.
            return (banner != null && !TextUtils.isEmpty(target))
                    && (!TextUtils.isEmpty(banner.videoUrl) || !TextUtils.isEmpty(banner.url));
        }

        public boolean isRewardAvailable() {
            // Requires a video url and a card; target is not checked.
            return video != null && !TextUtils.isEmpty(video.url) && video.card != null;
        }

        public boolean isInterstitialAvailable() {
            // Uses the same rule as a banner ad.
            return isBannerAvailable();
        }

        // 需要标题，且至少有图片或带封面的视频
        public boolean isNativeAvailable() {

            // The flags are gathered over all assets, so the title may come from one asset and the
            // image from another. Null assets are removed from the list in place. When a video has
            // no usable cover, its cover is replaced by the same asset's img, so this check
            // changes the data it reads. A video counts only if its cover, its own or borrowed,
            // has a url.
            boolean hasTitle = false;
            boolean hasCover = false;
            boolean hasImage = false;
            if (nativef != null && nativef.assets != null) {
                for (int i = 0; i < nativef.assets.size(); i++) {
                    AssetInfo asset = nativef.assets.get(i);
                    if (asset == null) {
                        nativef.assets.remove(i);
                        i--;
                    } else {
                        if (asset.title != null && !TextUtils.isEmpty(asset.title.text)) {
                            hasTitle = true;
                        }
                        if (asset.video != null && !TextUtils.isEmpty(asset.video.url)) {
                            if (asset.video.cover == null || TextUtils.isEmpty(asset.video.cover.url)) {
                                asset.video.cover = asset.img;
                            }
                            if (asset.video.cover != null && !TextUtils.isEmpty(asset.video.cover.url)) {
                                hasCover = true;
                            }
                        }
                        if (asset.img != null && !TextUtils.isEmpty(asset.img.url)) {
                            hasImage = true;
                        }
                    }
                }
            }

            return hasTitle && (hasCover || hasImage);
        }
    }

    /**
     * 对应adm数据结构 二层
     */

    public static class EventsInfo implements Serializable {

        public List<String> spls;
        public List<String> ppls;
        public List<String> mpls;
        public List<String> ials;
        public List<String> sdls;
        public List<String> dcls;
        public List<String> gpls;
        public List<String> sils;
        public List<String> cpls;
        public List<String> cls;
        public List<String> els;
        public List<String> epls;
        public Map<String, List<String>> fpls;

        // Extra Link
        public List<String> eils; // 展示上报
        public List<String> edls; // 下载上报
        public List<String> skls; // 跳过上报
    }

    /**
     * 对应的是adm数据结构 三层
     */

    public static class BannerInfo implements Serializable {

        public String url;
        public int w;
        public int h;

        // 视频地址
        public String videoUrl;
        public int duration;
        public int skip;
        public int skipMinTime;
        public String mimes;
    }

    public static class VideoInfo implements Serializable {

        public String url;
        public int size;
        public int duration;
        public int type;//视频质量，1-流畅2-标清3-高清4-超清
        public int w;
        public int h;
        public int skip; // 跳过时间
        public int skipMinTime;
        public CardInfo card;
        public String mimes;

        /**
         * Replaced by the asset's img in isNativeAvailable when missing or without a url.
         */
        public BannerInfo cover;
    }

    public static class CardInfo implements Serializable {

        public int type;
        public String html;
        public String title;
        public String icon;
        public String content;
        public int comments;
        public int endRatting;

        public String charset;
        public String url;

        public VideoButton button;
    }

    public static class NativeInfo implements Serializable {
        public List<AssetInfo> assets;
    }

    public static class AssetInfo implements Serializable {

        public TitleAsset title;
        public BannerInfo img;
        public VideoInfo video;
        public DataAsset data;
    }

    public static class AppInfo implements Serializable {
        public String md;
        public String pack;
        public String name;
        public String vers;
        public int size;
        public String icon;
    }


    public static class TitleAsset implements Serializable {
        public String text;
    }


    public static class DataAsset implements Serializable {
        public String value;
    }

    public static class VideoButton implements Serializable {
        public String text;
        public String url;
    }

    /**
     * 对应的是seat数据结构 一层
     */
    public static class SeatInfo implements Serializable {
        /**
         * Null entries are removed in place by isRespAvailable.
         */
        public List<BidInfo> bids;
    }
}
