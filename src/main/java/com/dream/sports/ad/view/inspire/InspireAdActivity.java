/*
 * Plays a full-screen rewarded video ad and then shows its end screen. The bid info arrives as the
 * "adBidInfo" intent extra; the video plays in a VideoPlayer, an optional download card is shown
 * when the ad asks for it, and a background image or web page is chosen by card type. The
 * VideoListener callbacks upload tracking URLs through AdEventManager together with the screen
 * size, the user agent and the playing position in seconds, and they report to the static listener
 * that InspireAdView holds. Completion, skip and error all lead to onShowNextStaticAdvert, which
 * releases the player and shows the close button; closing reports whether the video completed.
 */
package com.dream.sports.ad.view.inspire;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.sports.ad.R;
import com.dream.sports.ad.util.ImageLoader;
import com.dream.sports.ad.util.HtmlUtil;
import com.dream.sports.ad.util.WebViewHelper;
import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.player.VideoPlayer;
import com.dream.sports.ad.player.VideoController;
import com.dream.sports.ad.player.VideoListener;
import com.dream.sports.ad.view.AdEventManager;

import java.util.List;
import java.util.Map;

/**
 * @Description: 激励视频广告Activity
 */
public class InspireAdActivity extends Activity implements View.OnTouchListener, VideoListener {

    /**
     * Real screen size in pixels, sent with every event upload and touch report.
     */
    private int mAdViewWidth;
    private int mAdViewHeight;

    /**
     * Default WebView user agent, sent with every event upload.
     */
    private String mReqUserAgent;
    private AdResponseInfo.BidInfo mBidInfo;

    private VideoPlayer mVideoPlayer;
    private ImageView mRewardImageBg;
    private WebView mRewardWebBg;
    private TextView mRewardJump;
    private TextView mRewardTime;
    private ImageView mRewardClose, mRewardVoice;
    private View mRewardBottomLayout, mRewardOverLayout;

    /**
     * Click target that AdEventManager returns on ACTION_DOWN; ACTION_UP passes it back in.
     */
    private String mOriginalTarget;

    /**
     * Last playing position in whole seconds, updated by onVideoPercent and attached to each
     * event.
     */
    private int mPlayingPos;

    /**
     * Set by onVideoCompletion, which a skip also calls, and passed to onAdClose.
     */
    private boolean isVideoComplete;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is printed and swallowed, leaving the activity open with
        // whatever was built so far.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics includes the system bars, so the size is the full physical screen.
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            mAdViewWidth = metrics.widthPixels;
            mAdViewHeight = metrics.heightPixels;
            mReqUserAgent = WebSettings.getDefaultUserAgent(this);
            // The key matches the extra that InspireAdView puts on the launching intent.
            mBidInfo = (AdResponseInfo.BidInfo) getIntent().getSerializableExtra("adBidInfo");
            setContentView(R.layout.advert_reward_layout);

            initAdvertView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAdvertView() {
        mRewardImageBg = findViewById(R.id.reward_image);
        mRewardWebBg = findViewById(R.id.reward_web);
        mVideoPlayer = findViewById(R.id.reward_video);
        mRewardTime = findViewById(R.id.reward_time);
        mRewardJump = findViewById(R.id.reward_jump);
        mRewardClose = findViewById(R.id.reward_close);
        mRewardVoice = findViewById(R.id.reward_voice);
        mRewardBottomLayout = findViewById(R.id.reward_bottom_layout);
        mRewardOverLayout = findViewById(R.id.reward_over_layout);

        mRewardJump.setOnTouchListener(this);
        mRewardClose.setOnTouchListener(this);
        mRewardVoice.setOnTouchListener(this);
        mRewardBottomLayout.setOnTouchListener(this);
        mRewardOverLayout.setOnTouchListener(this);

        VideoController controller = new VideoController(this);
        controller.setControllerType(1001);
        if (mBidInfo.video.cover != null) {
            ImageLoader.loadImage(this, controller.getImageCover(), mBidInfo.video.cover.url);
        }
        mVideoPlayer.setController(controller);
        mVideoPlayer.setVideoListener(this);
        mVideoPlayer.setReleaseOnWindowHidden(false);
        mVideoPlayer.play(mBidInfo.video.url);

        // The card is shown only for action type "2" with a button that has a URL. Each value goes
        // into two parallel sets of views, suffixed 1 and 2.
        if (TextUtils.equals(mBidInfo.actionType, "2")) {
            AdResponseInfo.VideoButton button = mBidInfo.video.card.button;
            if (button != null && !TextUtils.isEmpty(button.url)) {
                mRewardBottomLayout.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(this, findViewById(R.id.reward_icon1), mBidInfo.video.card.icon);
                ImageLoader.loadImage(this, findViewById(R.id.reward_icon2), mBidInfo.video.card.icon);
                ((TextView) findViewById(R.id.reward_title)).setText(mBidInfo.video.card.title);
                ((TextView) findViewById(R.id.reward_content)).setText(mBidInfo.video.card.content);
                HtmlUtil.setHtmlText(findViewById(R.id.reward_score_text1),
                        getString(R.string.reward_score_text, getRewardApkScore(mBidInfo.video.card.comments)));
                HtmlUtil.setHtmlText(findViewById(R.id.reward_score_text2),
                        getString(R.string.reward_score_text, getRewardApkScore(mBidInfo.video.card.comments)));
                ((TextView) findViewById(R.id.reward_download1)).setText(mBidInfo.video.card.button.text);
                ((TextView) findViewById(R.id.reward_download2)).setText(mBidInfo.video.card.button.text);

                // The score is a random int from 3 to 5, with a half star added half the time. For
                // example, score 4 with isHalf gives four full stars, one half star and no empty
                // star. With score 5 there is no sixth star, so isHalf changes nothing. Both rows
                // share these values so they match.
                int score = (int) (Math.random() * 3 + 3);
                boolean isHalf = Math.random() < 0.5;
                createRewardScoreView(findViewById(R.id.reward_score_layout1), 37, score, isHalf);
                createRewardScoreView(findViewById(R.id.reward_score_layout2), 64, score, isHalf);
            }
        }

        // The WebView client and settings are in place before the switch below loads any page.
        initWebSettings();

        // Type 1 shows an image, 2 loads a URL and 4 renders inline HTML; any other type leaves
        // both backgrounds hidden.
        switch (mBidInfo.video.card.type) {
            case 1:// 图片
                mRewardImageBg.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(this, mRewardImageBg, mBidInfo.video.card.url);
                // The image takes clicks itself only when no download card is showing; otherwise
                // the card handles them.
                if (mRewardBottomLayout.getVisibility() != View.VISIBLE) {
                    mRewardImageBg.setOnTouchListener(this);
                }
                break;
            case 2:// H5（URL）
                mRewardWebBg.setVisibility(View.VISIBLE);
                mRewardWebBg.loadUrl(mBidInfo.video.card.url);
                break;
            case 4:// H5（自定义）
                mRewardWebBg.setVisibility(View.VISIBLE);
                // The html is loaded as text, not as a URL, so %, # and non-ASCII reach the page
                // unchanged.
                mRewardWebBg.loadDataWithBaseURL(null, mBidInfo.video.card.html, "text/html", "utf-8", null);
                break;
        }
    }

    /**
     * Adds five star images sized dpSize times the pixel size of px_1. For example, if px_1 is 3
     * px, a 37 row gives 111 px stars with an 18 px right margin.
     */
    private void createRewardScoreView(ViewGroup parent, int dpSize, int score, boolean isHalf) {
        float density = getResources().getDimension(R.dimen.px_1);
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(this);
            int level = i + 1;
            if (level <= score) {
                imageView.setImageResource(R.drawable.ad_reward_score1);
            } else if (level == score + 1 && isHalf) {
                imageView.setImageResource(R.drawable.ad_reward_score2);
            } else {
                imageView.setImageResource(R.drawable.ad_reward_score3);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (dpSize * density), (int) (dpSize * density));
            params.rightMargin = (int) (6 * density);
            parent.addView(imageView, params);
        }
    }

    /**
     * Formats the comment count for the score text. A count of zero or less gives a fixed "1.5万",
     * and counts below 10000 print as they are. Larger counts are cut to hundreds and shown in
     * units of 10000. For example, 123456 becomes 123400, then 12.34, so the result is "12.34万".
     */
    private String getRewardApkScore(int count) {
        if (count <= 0) {
            return "1.5万";
        } else if (count < 10000) {
            return String.valueOf(count);
        } else {
            return count / 100 * 100 / 10000f + "万";
        }
    }

    private void initWebSettings() {
        // Links that do not start with "http" go to the system as ACTION_VIEW if some app can
        // handle them. True is returned even when no app can, so the WebView never tries to load
        // them. HTTP(S) links and any exception fall through to the default handling, so the
        // WebView loads them itself.
        mRewardWebBg.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                try {
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        WebViewHelper.initWebSettings(mRewardWebBg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a paused or buffering-paused player is resumed. The voice button's selected state,
        // meaning muted, is then applied to the music stream again.
        if (mVideoPlayer != null) {
            if (mVideoPlayer.isPaused() || mVideoPlayer.isBufferingPaused())
                mVideoPlayer.resume();

            mVideoPlayer.setMute(AudioManager.STREAM_MUSIC, mRewardVoice.isSelected());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoPlayer != null) {
            if (mVideoPlayer.isPlaying() || mVideoPlayer.isBufferingPlaying())
                mVideoPlayer.pause();

            // The mute is the device's music stream, so it is lifted while the screen is away;
            // onResume applies the voice button again.
            mVideoPlayer.setMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    @Override
    protected void onDestroy() {
        // The player and the web background are released before super so they stop before the
        // views go away.
        if (mVideoPlayer != null) {
            // Released first so playback stops before the activity's views are torn down.
            mVideoPlayer.release();
        }
        if (mRewardWebBg != null) {
            // Taken out of the view hierarchy before destroy(), as WebView requires.
            ((ViewGroup) mRewardWebBg.getParent()).removeView(mRewardWebBg);
            mRewardWebBg.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to the default handler, so the user leaves through the close
        // button.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles every listened view. The return value is true in all cases, so each view keeps the
     * gesture and receives its ACTION_UP after ACTION_DOWN.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (view == mRewardImageBg || view == mRewardBottomLayout || view == mRewardOverLayout) {
                        // Reset to the bid's own target on each press before AdEventManager
                        // derives the target for this touch.
                        mOriginalTarget = mBidInfo.target;
                        mOriginalTarget = AdEventManager.onTouchAdvert(this, event, mBidInfo, mOriginalTarget, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (view.getId() == R.id.reward_jump) {
                        // A skip reuses completion, so it also sets isVideoComplete, shows the end
                        // screen and uploads epls in addition to skls.
                        onVideoCompletion();
                        if (mBidInfo.events != null) {
                            AdEventManager.uploadAdvertEvent(null, mBidInfo.events.skls, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos, "skls");
                        }
                    } else if (view.getId() == R.id.reward_close) {
                        // The listener is static and may already be cleared by onDestroyAdView.
                        if (InspireAdView.getInspireAdListener() != null) {
                            InspireAdView.getInspireAdListener().onAdClose(isVideoComplete);
                        }
                        if (mBidInfo.events != null) {
                            AdEventManager.uploadAdvertEvent(null, mBidInfo.events.cpls, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos, "cpls");
                        }
                        finish();
                    } else if (view.getId() == R.id.reward_voice) {
                        // Selected means muted. Only muting uploads mpls; unmuting sends nothing.
                        boolean isSelected = view.isSelected();
                        if (!isSelected) {
                            mVideoPlayer.setMute(AudioManager.STREAM_MUSIC, true);
                            if (mBidInfo.events != null) {
                                AdEventManager.uploadAdvertEvent(null, mBidInfo.events.mpls, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos, "mpls");
                            }
                        } else {
                            mVideoPlayer.setMute(AudioManager.STREAM_MUSIC, false);
                        }
                        view.setSelected(!isSelected);
                    } else if (view == mRewardImageBg || view == mRewardBottomLayout || view == mRewardOverLayout) {
                        // The target from ACTION_DOWN is passed back in; the return value is not
                        // needed here.
                        AdEventManager.onTouchAdvert(this, event, mBidInfo, mOriginalTarget, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos);
                        if (InspireAdView.getInspireAdListener() != null) {
                            InspireAdView.getInspireAdListener().onAdClicked();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onVideoPreparing() {
        // Uploads els as soon as the player starts preparing.
        if (mBidInfo.events != null) {
            AdEventManager.uploadAdvertEvent(null, mBidInfo.events.els, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos, "els");
        }
    }

    @Override
    public void onVideoPrepared() {

    }

    @Override
    public void onVideoReset() {

    }

    @Override
    public void onVideoPlaying() {
        // Each call reports presentation and uploads spls.
        if (InspireAdView.getInspireAdListener() != null) {
            InspireAdView.getInspireAdListener().onAdPresent();
        }
        // The countdown and the voice button are shown only once playback starts.
        if (mRewardTime != null) {
            mRewardTime.setVisibility(View.VISIBLE);
            mRewardVoice.setVisibility(View.VISIBLE);
        }
        if (mBidInfo.events != null) {
            AdEventManager.uploadAdvertEvent(null, mBidInfo.events.spls, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos, "spls");
        }
    }

    @Override
    public void onVideoPause() {
        if (mBidInfo.events != null) {
            AdEventManager.uploadAdvertEvent(null, mBidInfo.events.ppls, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos, false, "ppls");
        }
    }

    @Override
    public void onVideoRestart() {
        if (mBidInfo.events != null) {
            AdEventManager.uploadAdvertEvent(null, mBidInfo.events.gpls, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos, false, "gpls");
        }
    }

    @Override
    public void onVideoBuffering() {

    }

    @Override
    public void onVideoPercent(int position, int duration) {
        try {
            // Position and duration are used as milliseconds and turned into whole seconds.
            mPlayingPos = position / 1000;
            // The skip button appears once and only for ads with skip equal to 1, after
            // skipMinTime seconds have played.
            if (mRewardJump.getVisibility() == View.GONE && mBidInfo.video.skip == 1) {
                if (mPlayingPos >= mBidInfo.video.skipMinTime) {
                    mRewardJump.setVisibility(View.VISIBLE);
                }
            }

            // For example, a duration of 30000 and a position of 12500 show 17 seconds left.
            int remaining = (duration - position) / 1000;
            mRewardTime.setText(String.valueOf(remaining));
            if (mBidInfo.events != null && mBidInfo.events.fpls != null) {
                // fpls keys are parsed as percentages. Each key at or below the played percent has
                // its URLs uploaded on this call. For example, at 7500 of 30000, that is 25%, key
                // "25" qualifies and "50" does not.
                float playedPercent = ((float) position / (duration * 1f)) * 100f;
                Map<String, List<String>> fpls = mBidInfo.events.fpls;
                for (String key : fpls.keySet()) {
                    if (Float.valueOf(key) <= playedPercent) {
                        AdEventManager.uploadAdvertEvent(null, fpls.get(key), mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos, "fpls");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoCompletion() {
        // Set before teardown so a later close reports the video as complete.
        isVideoComplete = true;
        onShowNextStaticAdvert();

        if (mBidInfo.events != null) {
            AdEventManager.uploadAdvertEvent(null, mBidInfo.events.epls, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos, "epls");
        }
    }

    @Override
    public void onVideoError() {
        if (InspireAdView.getInspireAdListener() != null) {
            InspireAdView.getInspireAdListener().onAdFailed("视频加载失败");
        }
        // An error also moves to the end screen, but isVideoComplete stays false.
        onShowNextStaticAdvert();
    }

    /**
     * Releases and hides the player and its controls and shows the close button. If the download
     * card was visible, it swaps the card for the end layout.
     */
    private void onShowNextStaticAdvert() {
        try {
            mVideoPlayer.release();
            mVideoPlayer.setVisibility(View.GONE);
            mRewardJump.setVisibility(View.GONE);
            mRewardTime.setVisibility(View.GONE);
            mRewardClose.setVisibility(View.VISIBLE);
            mRewardVoice.setVisibility(View.GONE);
            if (mRewardBottomLayout.getVisibility() == View.VISIBLE) {
                mRewardOverLayout.setVisibility(View.VISIBLE);
                mRewardBottomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
