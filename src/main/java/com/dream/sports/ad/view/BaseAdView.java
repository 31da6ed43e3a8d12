/*
 * Lays out an ad inside a host container, runs enter animations, turns touches into click
 * tracking, and uploads impression and video tracking events through AdEventManager. A subclass
 * calls initAdvertParams first, which stores the activity, bid data, container and listener and,
 * once the container has been laid out, calls the subclass's onCreateAdvertView with the available
 * width. The subclass then sizes its image with adapterAdvertImageSize, which records mAdViewWidth
 * and mAdViewHeight. Those sizes, mReqUserAgent and mPlayingPos go with every tracking upload and
 * touch report. onDestroy cancels the running animation, releases the player and drops the
 * listener.
 */
package com.dream.sports.ad.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.player.VideoListener;
import com.dream.sports.ad.player.VideoPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告View基类
 */
public abstract class BaseAdView implements View.OnTouchListener, VideoListener {

    /**
     * 广告底层容器
     */
    protected ViewGroup mAdContainer;

    /**
     * 广告图片外层容器
     */
    protected ViewGroup mAdvertLayout;

    /**
     * 视频广告播放
     */
    protected VideoPlayer mVideoPlayer;

    /**
     * 广告正式请求返回数据对象
     */
    protected AdResponseInfo.BidInfo mBidInfo;

    /**
     * 广告分发事件监听
     */
    protected  BaseAdListener mAdListener;

    /**
     * 上下文
     */
    protected Activity mActivity;

    /**
     * 广告请求User Agent
     */
    protected String mReqUserAgent;

    /**
     * 最终的点击推广地址
     */
    protected String mOriginalTarget;

    /**
     * 图片广告View定义的Width和Height
     */
    protected int mAdViewWidth, mAdViewHeight;

    /**
     * 视频广告正在播放的位置
     */
    protected int mPlayingPos;

    /**
     * 标记最终的广告图片设置完毕
     */
    protected boolean isFinalImageSet;


    /**
     * 根据可用宽度和屏幕参数创建广告View
     */
    protected abstract void onCreateAdvertView(int viewWidth, DisplayMetrics dm);

    /**
     * 触摸广告View时回调
     */
    protected abstract void onTouchViewUp(View view, MotionEvent event);


    /**
     * 用于上传展现的Track信息
     */
    protected void onAdViewExposure() {
        // Any exception, including one from a null mBidInfo, is only printed, so a failed exposure
        // upload never reaches the listener.
        try {
            // A missing or empty "els" list means nothing is uploaded.
            if (mBidInfo.events != null && mBidInfo.events.els != null
                    && mBidInfo.events.els.size() > 0) {
                AdEventManager.uploadAdvertEvent(null, mBidInfo.events.els, mAdViewWidth, mAdViewHeight,
                        mReqUserAgent, mPlayingPos, "els");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据广告数据请求结果配置广告View的宽、高、点击状态监听等，然后异步布局加载图片广告
     */
    protected void initAdvertParams(Activity activity, AdResponseInfo.BidInfo bidInfo,
                              ViewGroup adContainer, BaseAdListener adListener, boolean layoutInContainer) {
        // Fields are assigned before the checks, so a failed init still reports through the
        // listener passed in.
        this.mActivity = activity;
        this.mBidInfo = bidInfo;
        this.mAdContainer = adContainer;
        this.mAdListener = adListener;
        // A missing or finishing activity fails at once with onAdFailed, and onCreateAdvertView is
        // never called.
        if (this.mActivity == null || this.mActivity.isFinishing()) {
            if (mAdListener != null) {
                mAdListener.onAdFailed("广告填充窗体不存在或者窗体已被回收");
            }
            return;
        }

        // A null container is fatal only when layoutInContainer is requested; otherwise it may
        // stay null.
        if (layoutInContainer && this.mAdContainer == null) {
            if (mAdListener != null) {
                mAdListener.onAdFailed("承载广告的Container是null");
            }
            return;
        }
        // The default WebView user agent is read once here and sent with every tracking upload and
        // touch report.
        mReqUserAgent = WebSettings.getDefaultUserAgent(mActivity);
        if (this.mAdContainer != null && layoutInContainer) {
            // The placeholder is MATCH_PARENT wide, so its measured width is the width the
            // container grants it.
            final FrameLayout emptyView = new FrameLayout(mActivity);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The real width is known only after layout. The listener removes itself so the ad
            // view is created once. It goes on the container's observer: a placeholder that is
            // removed before its layout would hand out a new one.
            this.mAdContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mAdContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Removed before its layout (loader destroyed or container cleared): no ad.
                    if (emptyView.getParent() != mAdContainer) {
                        return;
                    }
                    DisplayMetrics dm = new DisplayMetrics();
                    // getRealMetrics gives the full display size, system bars included.
                    mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                    int viewWidth = emptyView.getMeasuredWidth();
                    // If layout gave no width, fall back to the screen width, e.g. 1080 on a
                    // 1080-px display, and pin the placeholder to it.
                    if (viewWidth <= 0) {
                        viewWidth = dm.widthPixels;
                        ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
                        layoutParams.width = viewWidth;
                        emptyView.setLayoutParams(layoutParams);
                    }
                    onCreateAdvertView(viewWidth, dm);
                }
            });
            // Added after the listener is registered, so the layout pass this add triggers reaches
            // the listener.
            this.mAdContainer.addView(emptyView);
        } else {
            // Without container layout the subclass gets width 0 and null metrics and must size
            // itself.
            onCreateAdvertView(0, null);
        }
    }

    /**
     * 将广告图片布局按照宽度铺满，然后高度随着图片屏幕比例进行缩放
     */
    protected int adapterAdvertImageSize(View advertImage, AdResponseInfo.BannerInfo bannerInfo, int viewWidth, float ratio) {
        // The ratio gives the height cap. Example: width 1080, ratio 2.0 gives 540; a 640x240
        // banner scales to 1080/640*240 = 405, which is under the cap and is used; a 640x400
        // banner scales to 675 and stays capped at 540.
        int viewHeight = (int) (viewWidth / ratio);
        // Missing or zero banner dimensions keep the ratio height.
        if (bannerInfo.w > 0 && bannerInfo.h > 0) {
            int adImgHeight = (int) ((viewWidth * 1f / bannerInfo.w) * bannerInfo.h);
            if (adImgHeight <= viewHeight) {
                viewHeight = adImgHeight;
            }
        }
        // 实际广告渲染布局使用的参数
        ViewGroup.LayoutParams params = advertImage.getLayoutParams();
        // The image view must already carry layout params; they are edited in place and reapplied.
        params.width = viewWidth;
        params.height = viewHeight;
        advertImage.setLayoutParams(params);
        // These stored sizes are what the tracking and touch reports send.
        mAdViewWidth = viewWidth;
        mAdViewHeight = viewHeight;
        return viewHeight;
    }


    /**
     * Called when an enter animation ends; onScaleOrAlphaAnim also calls it with a null animator
     * when it skips animating.
     */
    protected interface AdAnimEndListener {
        void onAnimEnd(Animator animator);
    }

    /**
     * 透明度渐显进入动画
     */
    protected void onAlphaEnterAnim(final View animView, final AdAnimEndListener listener) {
        // 350 ms fade from fully transparent to opaque.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animView, View.ALPHA, 0.0F, 1.0F);
        animator.setDuration(350L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // An exception in the end callback becomes onAdFailed instead of escaping the
                // animator listener.
                try {
                    if (listener != null) {
                        listener.onAnimEnd(animator);
                    }
                } catch (Exception e) {
                    if (mAdListener != null) {
                        mAdListener.onAdFailed("广告加载异常");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
        // The animator is kept in the view's tag, replacing any earlier tag, so onCancelAnim can
        // find it.
        animView.setTag(animator);
    }


    /**
     * 高度展开并渐显的进入动画
     */
    protected void onScaleOrAlphaAnim(final View animView, final int imgHeightPx, final AdAnimEndListener listener) {
        ViewGroup.LayoutParams lp = animView.getLayoutParams();
        // With no layout params to change, the animation is skipped and the end callback runs at
        // once with null.
        if (lp == null) {
            if (listener != null) {
                listener.onAnimEnd(null);
            }
            return;
        }
        // Start collapsed so the height grows from 0.
        lp.height = 0;
        animView.setLayoutParams(lp);
        final ViewGroup.LayoutParams params = lp;

        // Height runs from 0 to imgHeightPx, reapplying the params on each frame, while alpha
        // fades in; both share the set's 350 ms.
        ValueAnimator scaleAnim = ValueAnimator.ofInt(0, imgHeightPx);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                params.height = value;
                animView.setLayoutParams(params);
            }
        });

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(animView, View.ALPHA, 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnim, alphaAnim);
        animatorSet.setDuration(350);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                try {
                    // At the end the height goes back to WRAP_CONTENT, so later content changes
                    // can resize the view instead of leaving it at the animated pixel height.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    animView.setLayoutParams(params);
                    if (listener != null) {
                        listener.onAnimEnd(animator);
                    }
                } catch (Exception e) {
                    if (mAdListener != null) {
                        mAdListener.onAdFailed("广告加载异常");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.start();
        // Same tag convention as onAlphaEnterAnim, so onCancelAnim can stop the whole set.
        animView.setTag(animatorSet);
    }

    /**
     * 取消View上正在执行的动画
     */
    protected void onCancelAnim(View animView) {
        // Only a tag that is an Animator is used; cancelling a running animator also notifies
        // onAnimationEnd, so the end callbacks above still run.
        if (animView != null && animView.getTag() instanceof Animator) {
            Animator launchAnim = (Animator) animView.getTag();
            launchAnim.cancel();
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // The subclass sees every event first, before any click tracking.
            onTouchViewUp(v, event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only touches on the container itself are tracked; other views using this
                    // listener reach only onTouchViewUp.
                    if (v == mAdContainer) {
                        // On down the target is reset from the bid data, and AdEventManager
                        // returns the target to keep for the matching up.
                        mOriginalTarget = mBidInfo.target;
                        mOriginalTarget = AdEventManager.onTouchAdvert(mActivity, event, mBidInfo,
                                mOriginalTarget, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v == mAdContainer) {
                        // Up reports with the target saved on down, ignoring the return value,
                        // then notifies the listener of a click.
                        AdEventManager.onTouchAdvert(mActivity, event, mBidInfo, mOriginalTarget,
                                mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos);
                        if (mAdListener != null) {
                            mAdListener.onAdClicked();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even after an exception, so the event is always consumed and the view's own
        // touch handling never sees it.
        return true;
    }

    /**
     * 销毁：取消动画，释放视频播放器和事件监听
     */
    public void onDestroy() {
        try {
            // Only the animation stored on mAdvertLayout is cancelled.
            onCancelAnim(mAdvertLayout);

            if (mVideoPlayer != null) {
                mVideoPlayer.release();
            }
            // With the listener cleared, later onAdFailed or onAdClicked calls are skipped by
            // their null checks.
            mAdListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检测广告view是否可见，不只是窗体调用。
     */
    private boolean isAdViewExposure(View realAdView) {
        // Both the view and its window must be VISIBLE.
        if (realAdView.getWindowVisibility() == View.VISIBLE
                && realAdView.getVisibility() == View.VISIBLE) { // 当前view没有被隐藏
            Rect rect = new Rect();
            boolean roundVisible = realAdView.getGlobalVisibleRect(rect);
            // Fully exposed only if the visible rect is at least the measured size; any clipping
            // fails the check.
            boolean exposureWidth = rect.right - rect.left >= realAdView.getMeasuredWidth();
            boolean exposureHeight = rect.bottom - rect.top >= realAdView.getMeasuredHeight();

            if (roundVisible && exposureWidth && exposureHeight) { // 当前view处于全露出状态
                View mChildView = realAdView;
                // Walk up every ancestor: a hidden ancestor fails, and a visible sibling drawn
                // after the current view (higher index) whose visible rect meets the ad's rect
                // counts as covering it.
                while (mChildView.getParent() instanceof ViewGroup) {
                    ViewGroup currentParent = (ViewGroup) mChildView.getParent();
                    if (currentParent.getVisibility() != View.VISIBLE) {
                        return false;
                    }
                    // If the child is not found, indexFrom equals the child count and no siblings
                    // are checked.
                    int indexFrom = 0;
                    while (indexFrom < currentParent.getChildCount()) {
                        if (currentParent.getChildAt(indexFrom) == mChildView) {   // 查找当前View在父容器中的位置
                            break;
                        }
                        indexFrom++;
                    }
                    // 检查位于其上层的可见兄弟View是否覆盖广告区域
                    for (int i = indexFrom + 1; i < currentParent.getChildCount(); i++) {
                        View viewBeyond = currentParent.getChildAt(i);
                        if (viewBeyond.getVisibility() == View.VISIBLE) {
                            Rect mBeyondRect = new Rect();
                            viewBeyond.getGlobalVisibleRect(mBeyondRect);
                            if (Rect.intersects(rect, mBeyondRect)) {
                                return false;
                            }
                        }
                    }
                    mChildView = currentParent;
                }

                try {
                    // Reads the framework's window root views and their layout params by
                    // reflection on WindowManagerGlobal.
                    Class mWindowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
                    Method mGetInstance = mWindowManagerGlobalClass.getMethod("getInstance", new Class[]{});
                    Object mWindowManagerGlobal = mGetInstance.invoke(null, new Object[]{});
                    // mViews
                    Field mViewsList = mWindowManagerGlobalClass.getDeclaredField("mViews");
                    mViewsList.setAccessible(true);
                    List<View> viewList = (List<View>) mViewsList.get(mWindowManagerGlobal);
                    if (viewList != null && viewList.size() > 0) {
                        // The activity's decor view must be the last root in the list; otherwise
                        // another window was added above it.
                        if (viewList.get(viewList.size() - 1) != mActivity.getWindow().getDecorView()) {
                            return false;
                        }
                        Field mParamsList = mWindowManagerGlobalClass.getDeclaredField("mParams");
                        mParamsList.setAccessible(true);
                        List<WindowManager.LayoutParams> mParamsGroup = ((ArrayList<
                                WindowManager.LayoutParams>) mParamsList.get(mWindowManagerGlobal));
                        int currentIndex = viewList.indexOf(mActivity.getWindow().getDecorView());
                        int currentLayoutType = mParamsGroup.get(currentIndex).type;
                        // Any window whose layout type is larger than the activity window's counts
                        // as lying above it; equal types pass.
                        for (int i = 0; i < mParamsGroup.size(); i++) {
                            if (mParamsGroup.get(i).type > currentLayoutType) {
                                return false;
                            }
                        }
                    }
                } catch (Exception e) {
                    // If reflection fails the window check is skipped and the view still counts as
                    // exposed.
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }


    /**
     * 视频开始播放，上报播放事件
     */
    @Override
    public void onVideoPlaying() {
        // A missing events object means nothing is sent; otherwise the "spls" list is uploaded
        // with the current position.
        if (mBidInfo.events != null) {
            AdEventManager.uploadAdvertEvent(null, mBidInfo.events.spls,
                    mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos,
                    "spls");
        }
    }

    // 视频播发结束
    @Override
    public void onVideoCompletion() {
        // Completion uploads the "epls" list, again only when events exist.
        if (mBidInfo.events != null) {
            AdEventManager.uploadAdvertEvent(null, mBidInfo.events.epls,
                    mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos,
                    "epls");
        }

    }

    @Override
    public void onVideoPercent(int position, int duration) {
        // Stored as position / 1000, e.g. 15800 becomes 15; this is updated before the events
        // check, so it holds even without tracking data.
        this.mPlayingPos = position / 1000;
        if (mBidInfo.events == null) {
            return;
        }

        Map<String, List<String>> progressUrls = mBidInfo.events.fpls;
        if (progressUrls != null) {
            // Each key is parsed as a percentage, and every key at or below the played share is
            // uploaded on each call, not only when it is first passed. Example: position 15000 of
            // 60000 gives 25.0, so key "25" is sent and "50" is not.
            for (String percent : progressUrls.keySet()) {
                float playedPercent = 1F * position / duration * 100;
                if (Float.valueOf(percent) <= playedPercent) {
                    AdEventManager.uploadAdvertEvent(null, progressUrls.get(percent),
                            mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos, "fpls");
                }
            }
        }
    }


    @Override
    public void onVideoError() {
        if(mAdListener != null) {
            // A video error is reported as an ad failure.
            mAdListener.onAdFailed("视频播放失败");
        }
    }

    @Override
    public void onVideoPause() {
        if (mBidInfo.events != null) {
            // Pause and restart pass an extra false to the upload, unlike play, completion and
            // progress.
            AdEventManager.uploadAdvertEvent(null, mBidInfo.events.ppls,
                    mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos,
                    false, "ppls");
        }
    }

    /**
     * No tracking is tied to prepare, preparing, buffering or reset.
     */
    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onVideoPreparing() {
    }

    @Override
    public void onVideoRestart() {
        if (mBidInfo.events != null) {
            AdEventManager.uploadAdvertEvent(null, mBidInfo.events.gpls,
                    mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos,
                    false, "gpls");
        }
    }

    @Override
    public void onVideoBuffering() {
    }

    @Override
    public void onVideoReset() {
    }
}
