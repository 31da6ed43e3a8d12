/*
 * Robolectric tests of the ad SDK as the bookkeeping app uses it, on a 360x640 dp xhdpi screen,
 * which is 720x1280 pixels. Most tests start the ad server through TestSupport and drive a real
 * app screen. They then check both the event paths the server recorded, through received, and what
 * the views show. The other tests point the sports.ad.server system property at a socket or
 * HttpServer of their own, so they control the answer and when it comes. idle advances the main
 * looper's clock, so the timers and posted work that are due run in order on the test thread.
 */
package com.dream.bookkeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.dream.bookkeeping.prefs.AppPrefs;
import com.dream.bookkeeping.ui.main.BookkeepingActivity;
import com.dream.bookkeeping.ui.main.MainActivity;
import com.dream.bookkeeping.ui.mine.BookCategoryActivity;
import com.dream.bookkeeping.ui.splash.SplashActivity;
import com.dream.sports.ad.AdGroundActivity;
import com.dream.sports.ad.SportsMobAds;
import com.dream.sports.ad.SportsSdkConfig;
import com.dream.sports.ad.config.AdConfig;
import com.dream.sports.ad.loader.BannerAdLoader;
import com.dream.sports.ad.loader.InterstitialAdLoader;
import com.dream.sports.ad.loader.SplashAdLoader;
import com.dream.sports.ad.model.AdRequestInfo;
import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.model.AdResponseInfo.BidInfo;
import com.dream.sports.ad.util.DeviceIdUtil;
import com.dream.sports.ad.util.JsonUtil;
import com.dream.sports.ad.view.banner.BannerAdListener;
import com.dream.sports.ad.view.interstitial.InterstitialAdListener;
import com.dream.sports.ad.view.splash.SplashAdListener;
import com.dream.sports.ad.view.splash.SplashAdView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import adserver.AdServerStub;

/** The ad SDK: init, the request and its rules, and each ad on the screen that shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdTest {

    /**
     * Set only by tests that use the shared ad server and left null by the others, so stopServer
     * skips it for them.
     */
    private AdServerStub server;

    /**
     * Runs after every test, a failed one too, so a server left running cannot answer the next
     * test's requests.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Runs everything due on the main looper within millis of clock time; idle(0) runs only what
     * is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Matches by prefix, so a path such as /track/els?ad=banner&w=720&h=225&ts= matches whatever
     * timestamp follows it. The waitUntil result is returned for the caller to assert, and server
     * must be set first.
     */
    private boolean received(String hit) throws Exception {
        return TestSupport.waitUntil(() -> server.events().stream().anyMatch(e -> e.startsWith(hit)));
    }

    /**
     * An image counts as shown only when the ImageView holds a BitmapDrawable, so an empty view or
     * a placeholder of another drawable type fails.
     */
    private static boolean pictureShown(Activity activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    /**
     * Takes the next started intent off the activity's queue, so a second call sees the one after
     * it, or null once none are left.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Debug is always off here, so a successful init can be told apart from the defaults, whose
     * debug flag is true.
     */
    private static void init(Application app, String adxId, String appId) {
        SportsMobAds.init(app, new SportsSdkConfig.Builder().adxId(adxId).appId(appId).isDebug(false).build());
    }

    private static BidInfo bid(String json) {
        return JsonUtil.fromJson(json, BidInfo.class);
    }

    /**
     * Four bad calls come first: a null app, a null config, an empty adxId and a null appId. Each
     * must be refused and leave the default ids and debug flag as they were.
     */
    @Test
    public void initRefusesBadInputAndStoresTrimmedIdsDebugFlagAndOaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        init(null, "a", "b");
        SportsMobAds.init(app, null);
        init(app, "", "b");
        init(app, "a", null);
        assertEquals("YOUR_ADX_ID YOUR_APP_ID true", AdConfig.adxId + " " + AdConfig.appId + " " + AdConfig.debugEnabled);
        String[] oaid = new String[1];
        // The OAID the device identifier SDK reports through its callback; the test compares it
        // with what init stores.
        MdidSdkHelper.InitSdk(app, false, (support, supplier) -> oaid[0] = supplier.getOAID());
        // Cleared, so a match below can only come from the init that follows.
        AdConfig.oaid = null;
        // Spaces and the newline around both ids must be trimmed before they are stored.
        init(app, " adx ", " app\n");
        assertEquals("adx app false", AdConfig.adxId + " " + AdConfig.appId + " " + AdConfig.debugEnabled);
        // The OAID reaches AdConfig by callback, perhaps later than init returns, so it is polled
        // for.
        assertTrue(TestSupport.waitUntil(() -> oaid[0].equals(AdConfig.oaid)));
    }

    /**
     * One local HttpServer answers every request with answer[0], which the test swaps between
     * fetches, and keeps each request body. The seven failures the listener collects are checked
     * in order at the end.
     */
    @Test
    public void fetchAdRefusesBusyUninitialisedAndFinishingAndFailsOnBadAnswers() throws Exception {
        // A seat whose bid list is empty, which the loader must report as a failure.
        String[] answer = {"{\"seats\":[{\"bids\":[]}]}"};
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        HttpServer stub = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.createContext("/", exchange -> {
            // The \A delimiter makes next() return the whole body up to the end of input.
            requests.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // The length is in chars, which matches the byte count because every answer here is
            // ASCII.
            exchange.sendResponseHeaders(200, answer[0].length());
            exchange.getResponseBody().write(answer[0].getBytes());
            exchange.close();
        });
        stub.start();
        // The SDK sends its requests to this address, as the request bodies read below show.
        System.setProperty("sports.ad.server", "http://127.0.0.1:" + stub.getAddress().getPort());
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> failures = new ArrayList<>();
        BannerAdListener listener = new BannerAdListener() {
            @Override
            public void onAdFailed(String reason) {
                failures.add(reason);
            }
        };
        // A fresh start on a device that denies the phone state: the id falls back, the request goes out.
        ReflectionHelpers.setStaticField(AdRequestInfo.class, "sReqInfo", null);
        // The cached device id and its file are cleared too, so the id is worked out afresh while
        // phone state is denied, yet did must still be non-empty.
        ReflectionHelpers.setStaticField(DeviceIdUtil.class, "cachedId", null);
        DeviceIdUtil.getIdFile(activity).delete();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        BannerAdLoader loader = new BannerAdLoader(activity, new FrameLayout(activity), "tag1", listener);
        // The second fetch comes while the first is still waiting for its answer, so it fails at
        // once as busy. The first then fails on the empty bids, which fixes the order of the first
        // two reasons.
        loader.fetchAd();
        loader.fetchAd();
        assertTrue(TestSupport.waitUntil(() -> failures.size() == 2));
        // The busy fetch never sent a request, so the only body so far belongs to the first fetch.
        JSONObject request = new JSONObject(requests.get(0));
        assertEquals("tag1", request.getJSONObject("imps").getString("tagId"));
        assertEquals("com.dream.bookkeeping", request.getJSONObject("app").getString("bundle"));
        assertEquals("android", request.getJSONObject("device").getString("os"));
        assertFalse(request.getJSONObject("device").getString("did").isEmpty());
        // Each failure frees the same loader for the next fetch, a bid without a banner too.
        answer[0] = "{\"seats\":[{\"bids\":[{\"native\":{}}]}]}";
        loader.fetchAd();
        assertTrue(TestSupport.waitUntil(() -> failures.size() == 3));
        // Cut-off JSON must fail with a reason of its own, not the one for a well-formed answer
        // that lacks a banner.
        answer[0] = "{\"seats\":[{\"bids\":[{";
        loader.fetchAd();
        assertTrue(TestSupport.waitUntil(() -> failures.size() == 4));
        // Destroyed while its answer waits on the main looper, a loader builds no banner.
        answer[0] = "{\"seats\":[{\"bids\":[{\"target\":\"t\",\"banner\":{\"url\":\"http://127.0.0.1:9/b.png\"},\"native\":{}}]}]}";
        FrameLayout container = new FrameLayout(activity);
        BannerAdLoader destroyed = new BannerAdLoader(activity, container, "tag1", listener);
        destroyed.fetchAd();
        // Sleeps off the main thread, at most 500 times 20 ms, until the answer has been posted to
        // the main looper. This way onDestroy falls between the posting and the running.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        destroyed.onDestroy();
        // Runs the posted answer after the loader is destroyed. It must add no view and no
        // failure, since the final list has no entry for this loader.
        idle(0);
        assertEquals(0, container.getChildCount());
        stub.stop(0);
        // The server behind this address is gone, so the fetch fails in the request itself and
        // gives the fifth reason.
        System.setProperty("sports.ad.server", "http://127.0.0.1:9");
        loader.fetchAd();
        assertTrue(TestSupport.waitUntil(() -> failures.size() == 5));
        // With no adxId the fetch fails at once, without a request. The id is restored before the
        // next call, so that call fails only on the finished activity.
        AdConfig.adxId = null;
        loader.fetchAd();
        AdConfig.adxId = "adx";
        activity.finish();
        loader.fetchAd();
        // One reason per cause, in the order they were triggered: busy, empty bids, a bid without
        // a banner, truncated JSON, a failed request, the null adxId and the finished activity.
        assertEquals(Arrays.asList("当前广告加载完毕才能进行下一次请求", "广告数据不准确", "广告数据不准确", "处理异常", "请求失败",
                "广告init数据失效", "广告填充窗体不存在或者窗体已被回收"), failures);
    }

    @Test
    public void availabilityRulesPerAdTypeAndFirstBidAfterPruning() {
        // The banner, interstitial and splash checks each add one letter per bid. The native
        // checks then add one letter per asset list, and a dash marks each check that failed.
        StringBuilder types = new StringBuilder();
        // With target and image url the bid passes all three (BIS). Without a target it passes
        // none (---). With target and only a videoUrl only the splash accepts it (--S).
        for (String json : new String[] {"{'target':'t','banner':{'url':'u'}}", "{'banner':{'url':'u','videoUrl':'v'}}",
                "{'target':'t','banner':{'videoUrl':'v'}}"}) {
            BidInfo bid = bid(json);
            types.append(bid.isBannerAvailable() ? "B" : "-").append(bid.isInterstitialAvailable() ? "I" : "-")
                    .append(bid.isSplashAvailable() ? "S " : "- ");
        }
        // A null asset is skipped, so title plus image passes, and so do a title and a video with
        // a cover. A video without a cover fails, and so does an empty title text, which gives
        // NN--.
        for (String assets : new String[] {"null,{'title':{'text':'a'}},{'img':{'url':'i'}}",
                "{'title':{'text':'a'},'video':{'url':'v','cover':{'url':'c'}}}", "{'title':{'text':'a'},'video':{'url':'v'}}",
                "{'title':{'text':''}},{'img':{'url':'i'}}"}) {
            types.append(bid("{'nativef':{'assets':[" + assets + "]}}").isNativeAvailable() ? "N" : "-");
        }
        assertEquals("BIS --- --S NN--", types.toString());

        // Null seats and null bids are pruned: two seats remain, the first still with null bids,
        // the second with bids a and b. bidInfo is the first bid left.
        AdResponseInfo resp = JsonUtil.fromJson("{'seats':[null,null,{'bids':null},"
                + "{'bids':[null,null,{'target':'a'},null,{'target':'b'}]}]}", AdResponseInfo.class);
        assertTrue(resp.isRespAvailable());
        assertEquals("a", resp.bidInfo.target);
        assertEquals(2, resp.seats.size());
        assertEquals(2, resp.seats.get(1).bids.size());
        // A seat whose only bid is null has nothing left after pruning, so the response is
        // unavailable.
        assertFalse(JsonUtil.fromJson("{'seats':[{'bids':[null]}]}", AdResponseInfo.class).isRespAvailable());
    }

    @Test
    public void splashCountsDownFromFiveOrSkipsAtOnce() throws Exception {
        server = TestSupport.startAdServer();
        AppPrefs.setPrivacyPolicyAccepted(RuntimeEnvironment.getApplication(), true);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash impression reports the whole 720x1280 pixel screen.
        assertTrue(received("/track/els?ad=splash&w=720&h=1280&ts="));
        assertTrue(pictureShown(splash, R.id.splash_image));
        TextView skip = splash.findViewById(R.id.splash_jump);
        // The label counts from 5 down to 1, one second apart, with nothing started. After the
        // fifth second it reads 0 and MainActivity has been started.
        for (int second = 5; second > 0; second--) {
            assertEquals("跳过 " + second, skip.getText().toString());
            assertNull(started(splash));
            idle(1000);
        }
        assertEquals("跳过 0", skip.getText().toString());
        assertEquals(MainActivity.class.getName(), started(splash));

        // On the second splash, tapping skip starts MainActivity without waiting for the
        // countdown.
        SplashActivity again = Robolectric.setupActivity(SplashActivity.class);
        assertTrue(TestSupport.waitUntil(() -> again.findViewById(R.id.splash_jump) != null && again.findViewById(R.id.splash_jump).isShown()));
        TestSupport.tap(again.findViewById(R.id.splash_jump));
        idle(0);
        assertEquals(MainActivity.class.getName(), started(again));

        // The video variant has no countdown: its label shows the layout's own word once skipMinTime has played.
        Activity host = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        // The video is registered as longer than the time the test lets play, so playback never
        // ends before the label check.
        TestSupport.registerVideo("http://127.0.0.1:9/splash.mp4", 10000);
        SplashAdView video = new SplashAdView();
        video.onApplyAdView(host, bid("{banner:{videoUrl:'http://127.0.0.1:9/splash.mp4',skip:1,skipMinTime:2}}"), container, null, null, null);
        idle(0);
        // The video view is given its surface before any playback time passes; 3000 ms then passes
        // the skipMinTime of 2.
        TestSupport.giveSurface(container.findViewById(R.id.splash_video));
        idle(3000);
        TextView label = container.findViewById(R.id.splash_jump);
        assertTrue(TestSupport.waitUntil(label::isShown));
        assertEquals("跳过", label.getText().toString());
        // Releases the player, which is held outside any activity lifecycle here.
        video.onDestroyAdView();
    }

    /** Unanswered, the splash fails at the fetch delay clamped to 3000..5000 ms, and a late answer adds nothing. */
    @Test
    public void splashTimesOutOnceAtTheClampedFetchDelay() throws Exception {
        // The socket accepts nothing until the test calls accept, so each request waits
        // unanswered. The one-second accept timeout bounds the wait when no request is pending.
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(1000);
            System.setProperty("sports.ad.server", "http://127.0.0.1:" + silent.getLocalPort());
            Activity activity = Robolectric.setupActivity(Activity.class);
            // Each pair is the fetch delay passed in and the timeout expected: 2000 rises to 3000,
            // 4000 stays as it is, and 8000 falls to 5000.
            for (int[] delay : new int[][] {{2000, 3000}, {4000, 4000}, {8000, 5000}}) {
                List<String> calls = new ArrayList<>();
                new SplashAdLoader(activity, new FrameLayout(activity), null, "scubcmz", new SplashAdListener() {
                    @Override
                    public void onAdFailed(String reason) {
                        calls.add(reason);
                    }
                }, delay[0]);
                // One millisecond before the clamped delay nothing has failed; at the delay
                // exactly one failure has come.
                idle(delay[1] - 1);
                assertEquals(0, calls.size());
                idle(1);
                assertEquals(1, calls.size());
                // Answers the waiting request late. If the timeout already closed it, accept or
                // write throws and the test goes on.
                try (Socket late = silent.accept()) {
                    late.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes());
                } catch (IOException cancelled) {
                    // the timeout cancelled the request before it was answered
                }
                // Gives the late answer time to come back off the main thread, then runs whatever
                // it posted. The list must still hold only the single timeout reason.
                Thread.sleep(300);
                idle(6000);
                assertEquals(Collections.singletonList("广告加载超时"), calls);
            }
        }
    }

    @Test
    public void bannerFillsWidthAndOpensLandingPageOnTap() throws Exception {
        server = TestSupport.startAdServer();
        BookkeepingActivity activity = Robolectric.setupActivity(BookkeepingActivity.class);
        // The impression reports the banner at full screen width. Its height keeps the image's
        // aspect ratio: 200 × 720 / 640 = 225.
        assertTrue(received("/track/els?ad=banner&w=720&h=225&ts="));
        View banner = activity.findViewById(R.id.banner_image);
        assertTrue(pictureShown(activity, R.id.banner_image));
        assertEquals("720x225", banner.getWidth() + "x" + banner.getHeight()); // 640x200 at 720 wide
        // The tap on the container must report its x coordinate in the click event. The landing
        // URL then carries the size, both coordinates with decimals, and a timestamp.
        TestSupport.tap(activity.findViewById(R.id.feed_ad_container));
        assertTrue(received("/track/cls?ad=banner&x=12."));
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdGroundActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getStringExtra("adGroundUrl"), landing.getStringExtra("adGroundUrl")
                .matches(server.baseUrl() + "/landing/banner\\?w=720&h=225&x=12\\.\\d+&y=34\\.\\d+&ts=\\d+"));
    }

    @Test
    public void interstitialCoversContentClicksAndCloses() throws Exception {
        server = TestSupport.startAdServer();
        // The accountBook extra opens the screen that shows an interstitial on start.
        BookCategoryActivity activity = Robolectric.buildActivity(BookCategoryActivity.class,
                new Intent().putExtra("accountBook", true)).setup().get();
        // The impression reports the ad at 600x900.
        assertTrue(received("/track/els?ad=interstitial&w=600&h=900"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        View ad = activity.findViewById(R.id.interstitial_parent);
        View screen = content.getChildAt(0);
        // The ad is the last child of the content frame, so it draws over the screen, and it takes
        // the screen's full size.
        assertSame(ad, content.getChildAt(content.getChildCount() - 1));
        assertEquals(screen.getWidth() + "x" + screen.getHeight(), ad.getWidth() + "x" + ad.getHeight());
        assertTrue(pictureShown(activity, R.id.interstitial_image));
        TestSupport.tap(activity.findViewById(R.id.interstitial_image));
        assertTrue(received("/track/cls?ad=interstitial"));
        assertEquals(AdGroundActivity.class.getName(), started(activity));
        // Closing removes the ad's whole view tree from the screen.
        TestSupport.tap(activity.findViewById(R.id.interstitial_close));
        assertNull(activity.findViewById(R.id.interstitial_parent));
        // The app gives no listener; one that does is told of the close.
        StringBuilder calls = new StringBuilder();
        // A second interstitial whose listener records its calls. The test waits for present
        // before tapping close, so the recorded order is fixed.
        new InterstitialAdLoader(activity, "sd0hk7r", new InterstitialAdListener() {
            @Override
            public void onAdPresent() {
                calls.append("present ");
            }

            @Override
            public void onAdClose() {
                calls.append("close");
            }
        }).fetchAd();
        assertTrue(TestSupport.waitUntil(() -> calls.length() > 0));
        TestSupport.tap(activity.findViewById(R.id.interstitial_close));
        assertEquals("present close", calls.toString());
        assertNull(activity.findViewById(R.id.interstitial_parent));
    }

    /** MineFragment times the ad by System.currentTimeMillis, faked only in instrumented packages. */
    @Test
    @Config(instrumentedPackages = "com.dream.bookkeeping.ui.mine")
    public void minePageShowsNativeAdAndLoadsAgainOnlyAfter15sOrAfterClose() throws Exception {
        server = TestSupport.startAdServer();
        idle(16000); // the fake wall clock starts near 0, a device's long past 15 s
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The bills tab is first and the mine tab second in tabContainer.
        View bills = main.tabContainer.getChildAt(0);
        View mine = main.tabContainer.getChildAt(1);
        mine.performClick();
        // The native ad reports its size as 666x374.
        assertTrue(received("/track/els?ad=native&w=666&h=374"));
        ViewGroup container = main.findViewById(R.id.ad_container);
        assertEquals(Arrays.asList("记账好帮手", "关闭", "每一笔收支都清清楚楚"), TestSupport.texts(container));
        assertTrue(pictureShown(main, R.id.native_image));
        View shown = container.getChildAt(0);
        // The ad loaded after 14 s away is still the same view, since less than 15 s has passed.
        bills.performClick();
        idle(14000);
        mine.performClick();
        assertSame(shown, container.getChildAt(0));
        // At 15.5 s since the load a new view replaces the old one, and the second impression
        // reaches the server.
        bills.performClick();
        idle(1500);
        mine.performClick();
        assertNotSame(shown, container.getChildAt(0));
        assertTrue(TestSupport.waitUntil(() -> server.events().size() == 2));
        // Closing empties the container. The next visit loads again at once, without waiting 15 s,
        // which the third event shows.
        TestSupport.tap(main.findViewById(R.id.native_close));
        assertEquals(0, container.getChildCount());
        bills.performClick();
        mine.performClick();
        assertTrue(TestSupport.waitUntil(() -> server.events().size() == 3));
    }

    /** The answer comes while the mine page is left and no frame runs; back on it, one ad settles. */
    @Test
    public void mineAdAnsweredWhileLeftSettlesOnReturn() throws Exception {
        server = TestSupport.startAdServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Opens the mine page; idle(0) runs the posted work that starts the ad fetch.
        main.tabContainer.getChildAt(1).performClick();
        idle(0);
        ShadowChoreographer.setPaused(true); // frames wait for the clock, as a stopped window's do
        // Pause then stop, the order the platform uses when the app goes to the background.
        controller.pause().stop();
        ViewGroup container = main.findViewById(R.id.ad_container);
        assertTrue(TestSupport.waitUntil(() -> container.getChildCount() == 1)); // the placeholder
        // Back to the foreground in the platform's order: restart, start, then resume.
        controller.restart().start().resume();
        // Each poll advances the clock 100 ms so that the paused frames run, until the ad's text
        // appears.
        assertTrue(TestSupport.waitUntil(() -> {
            idle(100);
            return TestSupport.texts(container).contains("记账好帮手");
        }));
        View shown = container.getChildAt(0);
        // A further second changes nothing: one child, the same view, and no layout still pending.
        // So the ad is neither added twice nor laid out over and over.
        idle(1000);
        assertEquals(1, container.getChildCount());
        assertSame(shown, container.getChildAt(0));
        assertFalse(main.getWindow().getDecorView().isLayoutRequested());
    }
}
