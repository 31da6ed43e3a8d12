/*
 * Renders a native ad, made of a title, a summary, and an image or video cover, into a container
 * supplied by the caller. onApplyAdView forwards to BaseAdView.initAdvertParams. The
 * onCreateAdvertView hook clears the container, inflates the layout, fills views from the bid's
 * native assets, sizes the media area and loads the cover image. When the image is ready, the
 * layout grows with a scale-or-alpha animation. Only after that animation ends are touch listeners
 * attached, onAdPresent fired and exposure reported. onTouchViewUp handles only the close button.
 */
package com.dream.sports.ad.view.nativef;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dream.sports.ad.R;
import com.dream.sports.ad.util.ImageLoader;
import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.player.VideoPlayer;
import com.dream.sports.ad.player.VideoController;
import com.dream.sports.ad.view.BaseAdListener;
import com.dream.sports.ad.view.BaseAdView;

public class NativeAdView extends BaseAdView implements INativeAdView {

    @Override
    public void onApplyAdView(Activity activity, AdResponseInfo.BidInfo bidInfo, ViewGroup adContainer, BaseAdListener adListener) {
        initAdvertParams(activity, bidInfo, adContainer, adListener, true);
    }

    @Override
    protected void onCreateAdvertView(int viewWidth, DisplayMetrics displayMetrics) {
        // Removes every child, including views that are not ads, so the container holds only this
        // ad layout.
        mAdContainer.removeAllViews();
        mAdvertLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.advert_native_layout, mAdContainer, false);
        mAdContainer.setVisibility(View.VISIBLE);
        mAdContainer.addView(mAdvertLayout);

        //元素调整
        ImageView imageView = mAdvertLayout.findViewById(R.id.native_image);
        AdResponseInfo.BannerInfo bannerInfo = null;
        TextView textView;
        // Each asset fills at most one slot, checked in the order title, data, video, img, and
        // later assets of the same kind overwrite earlier ones. For example, with a video followed
        // by an img, bannerInfo comes from the img but imageView stays the video cover view.
        for (AdResponseInfo.AssetInfo assetInfo : mBidInfo.nativef.assets) {
            if (assetInfo.title != null) {
                textView = mAdvertLayout.findViewById(R.id.native_title);
                textView.setText(assetInfo.title.text);
            } else if (assetInfo.data != null) {
                textView = mAdvertLayout.findViewById(R.id.native_summary);
                textView.setText(assetInfo.data.value);
            } else if (assetInfo.video != null) {
                // For video, the static image is hidden and the cover is loaded into the
                // controller's cover view instead, while the player gets the video URL.
                bannerInfo = assetInfo.video.cover;
                imageView.setVisibility(View.GONE);
                mVideoPlayer = mAdvertLayout.findViewById(R.id.native_video);
                mVideoPlayer.setVisibility(View.VISIBLE);
                VideoController controller = new VideoController(mActivity);
                mVideoPlayer.setController(controller);
                mVideoPlayer.setVideoListener(this);
                mVideoPlayer.setVideoSourceUrl(assetInfo.video.url);
                imageView = controller.getImageCover();
            } else if (assetInfo.img != null) {
                bannerInfo = assetInfo.img;
            }
        }
        // Sizing is applied to the native_layout container rather than to the image view itself.
        View view = mAdvertLayout.findViewById(R.id.native_layout);
        // Image width is the view width minus the px_80 dimension.
        int imgWidth = viewWidth - mActivity.getResources().getDimensionPixelSize(R.dimen.px_80);
        float imgRatio = 1.2F;
        // The height returned by adapterAdvertImageSize is captured for the expand animation in
        // the ready callback.
        final int imgHeight =  adapterAdvertImageSize(view, bannerInfo, imgWidth, imgRatio);
        // Requires at least one video or img asset, because bannerInfo supplies the URL for the
        // cover image.
        ImageLoader.loadImage(mActivity, imageView, bannerInfo.url, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Unlike the interstitial, a failed load leaves the inflated layout in the
                // container and only reports the failure.
                if (null != mAdListener) {
                    mAdListener.onAdFailed(e != null ? e.getMessage() : "图片加载失败");
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (!isFinalImageSet) {
                    if (mAdvertLayout != null) {
                        // The layout grows to 1.3 times the image height, e.g. 400 px gives 520 px.
                        int expandHeight = (int) (imgHeight * 1.3F);
                        onScaleOrAlphaAnim(mAdvertLayout, expandHeight, new AdAnimEndListener() {
                            @Override
                            public void onAnimEnd(Animator animation) {
                                // The whole container, not only the image, becomes the touch
                                // target, and it is attached only after the animation ends so taps
                                // during the expansion are ignored.
                                mAdContainer.setOnTouchListener(NativeAdView.this);
                                mAdvertLayout.findViewById(R.id.native_close).setOnTouchListener(NativeAdView.this);
                                if (null != mAdListener) {
                                    mAdListener.onAdPresent();
                                }
                                // Exposure is reported unconditionally here, without the
                                // topmost-child check that the interstitial uses.
                                onAdViewExposure();
                            }
                        });
                    } else {
                        if (mAdListener != null) {
                            mAdListener.onAdFailed("图片加载失败");
                        }
                    }
                    // Set on the failure branch as well, so a later ready resource cannot fire a
                    // second failure or start the animation.
                    isFinalImageSet = true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyAdView() {
        onDestroy();
    }

    @Override
    protected void onTouchViewUp(View v, MotionEvent event) {
        // Only ACTION_UP on native_close is acted on; presses on the ad body do nothing in this
        // method.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (v.getId() == R.id.native_close) {
                    // The layout is not removed here, and only listeners that are NativeAdListener
                    // instances receive onAdClose.
                    if (null != mAdListener && mAdListener instanceof NativeAdListener) {
                        ((NativeAdListener) mAdListener).onAdClose();
                    }
                }
                break;
        }
    }
}
