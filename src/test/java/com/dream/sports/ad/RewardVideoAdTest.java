/*
 * Checks the reward video screen, InspireAdActivity, against an AdServerStub. The first test
 * reaches it by saving a bill in the bookkeeping screens, and two others through fetch(). The card
 * test starts it directly with a BidInfo parsed from JSON. rewardScreen polls for the activity
 * intent the SDK started, registers a 15000 ms clip at the server's video URL, can schedule a
 * player error, then builds the activity and gives its video view a surface. playOn advances the
 * main looper and waits for the countdown text. Tests then check views, the listener calls
 * gathered in calls, and the tracking paths the server logged.
 */
package com.dream.sports.ad;

import static com.dream.bookkeeping.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dream.bookkeeping.prefs.AppPrefs;
import com.dream.bookkeeping.ui.main.BookkeepingActivity;
import com.dream.sports.ad.loader.InspireAdLoader;
import com.dream.sports.ad.model.AdResponseInfo.BidInfo;
import com.dream.sports.ad.util.JsonUtil;
import com.dream.sports.ad.view.inspire.InspireAdActivity;
import com.dream.sports.ad.view.inspire.InspireAdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.*;

import adserver.AdServerStub;

/** The reward video and its event reports, with the stand-in's reward bid. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks in arrival order: failure reasons as passed, and closes as "close true"
     * or "close false".
     */
    private final List<String> calls = new ArrayList<>();
    private final AdServerStub server;

    public RewardVideoAdTest() throws Exception {
        server = startAdServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The reward screen the SDK started, built as the system would, with decoder and surface. */
    private ActivityController<InspireAdActivity> rewardScreen(int errorAtMs) throws Exception {
        Intent[] started = new Intent[1];
        // Polls until a started activity is recorded, so the fetch or the bill save must come
        // before this call.
        assertTrue(waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // The clip is registered before the activity is built, so its player finds a 15000 ms
        // video at that URL.
        ShadowMediaPlayer.MediaInfo video = registerVideo(server.baseUrl() + "/video.mp4", 15000);
        // Zero means no error; a positive value makes the player fail that many milliseconds into
        // the clip, for example 2000.
        if (errorAtMs > 0) {
            video.scheduleErrorAtOffset(errorAtMs, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        ActivityController<InspireAdActivity> screen = Robolectric.buildActivity(InspireAdActivity.class, started[0]).setup();
        // Playback waits for a surface, so the view gets one only after setup.
        giveSurface(screen.get().findViewById(R.id.reward_video));
        return screen;
    }

    /** Plays on for the given seconds, then waits for the player's tick to show the remaining time. */
    private static void playOn(Activity ad, int seconds, String remaining) throws Exception {
        // The clock moves in whole seconds; with the 15 s clip, 1 s in the text should read 14.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        TextView time = ad.findViewById(R.id.reward_time);
        // The expected text doubles as the assertion message, and the view must also be shown.
        assertTrue(remaining, waitUntil(() -> time.isShown() && time.getText().toString().equals(remaining)));
    }

    private void fetch() {
        new InspireAdLoader(Robolectric.buildActivity(Activity.class).setup().get(), "YOUR_INSPIRE_AD_ID", new InspireAdListener() {
            @Override
            public void onAdFailed(String reason) {
                calls.add(reason);
            }

            @Override
            public void onAdClose(boolean complete) {
                calls.add("close " + complete);
            }
        }).fetchAd();
    }

    @Test
    public void savingABillPlaysTheRewardVideoWithSkipMuteAndEndCard() throws Exception {
        // The bill flow starts only once the default categories are recorded as added, so the
        // screen built next has them.
        waitUntil(() -> AppPrefs.isDefaultCategoryAdded(app));
        BookkeepingActivity book = Robolectric.buildActivity(BookkeepingActivity.class).setup().get();
        ViewGroup pager = book.findViewById(com.dream.bookkeeping.R.id.current_page);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View input = ((DialogFragment) book.getSupportFragmentManager().findFragmentByTag("moneyInputFragment")).getView();
        input.findViewById(com.dream.bookkeeping.R.id.keyboard_key_5).performClick();
        // Typing 5 and completing the input saves the bill, and in this test that is what starts
        // the reward ad.
        input.findViewById(com.dream.bookkeeping.R.id.money_input_complete_button).performClick();

        ActivityController<InspireAdActivity> screen = rewardScreen(0);
        InspireAdActivity ad = screen.get();
        View skip = ad.findViewById(R.id.reward_jump);
        View voice = ad.findViewById(R.id.reward_voice);
        playOn(ad, 1, "14");
        playOn(ad, 4, "10");
        // Skip is still hidden with 10 s left; the test taps it below one second later, with 9
        // left.
        assertFalse(skip.isShown());
        playOn(ad, 1, "9");
        tap(voice);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The voice button mutes the device's music stream, not only the player.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        tap(skip);
        assertFalse(ad.findViewById(R.id.reward_video).isShown());
        // The end card's score row holds five children.
        assertEquals(5, ((ViewGroup) ad.findViewById(R.id.reward_score_layout2)).getChildCount());
        assertEquals(Arrays.asList("下载即可体验", "1.23万人评分", "立即下载"), texts(ad.getWindow().getDecorView()));
        tap(ad.findViewById(R.id.reward_over_layout));
        // The end card tap starts the download service with the bid's apk URL rather than opening
        // an activity.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(server.baseUrl() + "/app.apk", download.getStringExtra("downloadUrl"));
        tap(ad.findViewById(R.id.reward_close));
        assertTrue(ad.isFinishing());
        // Pause, stop and destroy run the activity's teardown, which must unmute the stream.
        screen.pause().stop().destroy();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC)); // the device's music is not left muted
        // The mute, skip and end-card reports all carry vd=5.
        assertTrue(waitUntil(() -> server.events().containsAll(Arrays.asList(
                "/track/mpls?ad=reward&vd=5", "/track/skls?ad=reward&vd=5", "/track/cpls?ad=reward&vd=5"))));
    }

    @Test
    public void fullPlayReportsEachTrackingListOnceWithMacrosFilledAndEarnsTheReward() throws Exception {
        fetch();
        ActivityController<InspireAdActivity> screen = rewardScreen(0);
        playOn(screen.get(), 1, "14");
        playOn(screen.get(), 3, "11");
        // The pause and resume must not reset the countdown: 4 s later it reads 7, down from 11.
        screen.pause().resume();
        playOn(screen.get(), 4, "7");
        playOn(screen.get(), 4, "3");
        // After 12 s played, 4 more seconds pass the 15 s end, so the video completes before close
        // and the listener gets close true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        tap(screen.get().findViewById(R.id.reward_close));
        assertEquals(Collections.singletonList("close true"), calls);

        // Each report once, sorted. The quartile reports at 25, 50 and 75 percent carry vd 3, 7
        // and 11, which are 3.75, 7.5 and 11.25 s of the 15 s clip rounded down.
        List<String> expected = Arrays.asList("cpls&vd=15", "els&w=320&h=470&ts=T", "epls&ts=T", "fpls&p=0",
                "fpls&p=25&vd=3", "fpls&p=50&vd=7", "fpls&p=75&vd=11", "gpls&vd=3", "ppls&vd=3", "spls&ts=T");
        waitUntil(() -> server.events().size() >= expected.size());
        // After the ten reports arrive, the short sleep lets any late duplicate land and break the
        // equality below.
        Thread.sleep(200);
        List<String> events = new ArrayList<>();
        for (String event : server.events()) {
            // Strips the path prefix and the ad parameter and masks a trailing ts of 1 followed by
            // twelve digits, so /track/epls?ad=reward&ts=… becomes epls&ts=T.
            events.add(event.replaceAll("/track/|\\?ad=reward", "").replaceAll("ts=1\\d{12}$", "ts=T"));
        }
        // Sorted because the order in which reports arrive is not fixed.
        Collections.sort(events);
        assertEquals(expected, events);
    }

    @Test
    public void videoErrorShowsTheEndCardAndClosesWithoutReward() throws Exception {
        fetch();
        InspireAdActivity ad = rewardScreen(2000).get();
        playOn(ad, 1, "14");
        // Running 2 s past the first second crosses the error scheduled at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(ad.findViewById(R.id.reward_close));
        // The failure reason is reported first, then the close without reward.
        assertEquals(Arrays.asList("视频加载失败", "close false"), calls);
    }

    @Test
    public void eachCardTypeShowsItsBackgroundAndScoreAndSkipNeedsTheBid() throws Exception {
        String button = ",button:{text:'go',url:'http://127.0.0.1:9/a'}}";
        // Card types 1, 2 and 4 take an image URL, a page URL and inline HTML. Comment counts 0
        // and 9999 feed the score text.
        String[] cards = {"{type:1,url:'http://127.0.0.1:9/c.png',comments:0" + button,
                "{type:2,url:'http://127.0.0.1:9/card'}", "{type:4,html:'<b>100% 卡片 #1</b>',comments:9999" + button};
        List<Activity> ads = new ArrayList<>();
        for (String card : cards) {
            BidInfo bid = JsonUtil.fromJson("{actionType:'2',video:{url:'http://127.0.0.1:9/v.mp4',skip:0,card:" + card + "}}", BidInfo.class);
            // Each screen is started directly with the parsed bid as its adBidInfo extra, without
            // the server or a loader.
            ads.add(Robolectric.buildActivity(InspireAdActivity.class, new Intent(app, InspireAdActivity.class).putExtra("adBidInfo", bid)).setup().get());
        }
        assertTrue(ads.get(0).findViewById(R.id.reward_image).isShown());
        assertEquals("1.5万人评分", ((TextView) ads.get(0).findViewById(R.id.reward_score_text1)).getText().toString());
        assertEquals("http://127.0.0.1:9/card", shadowOf((WebView) ads.get(1).findViewById(R.id.reward_web)).getLastLoadedUrl());
        // The HTML reaches loadDataWithBaseURL unchanged, including %, # and non-ASCII text.
        assertEquals("<b>100% 卡片 #1</b>", shadowOf((WebView) ads.get(2).findViewById(R.id.reward_web)).getLastLoadDataWithBaseURL().data);
        assertEquals("9999人评分", ((TextView) ads.get(2).findViewById(R.id.reward_score_text1)).getText().toString());

        // Only the type 2 screen gets a registered clip and a surface, so only it plays.
        registerVideo("http://127.0.0.1:9/v.mp4", 15000);
        giveSurface(ads.get(1).findViewById(R.id.reward_video));
        playOn(ads.get(1), 2, "13");
        assertFalse(ads.get(1).findViewById(R.id.reward_jump).isShown());
    }
}
