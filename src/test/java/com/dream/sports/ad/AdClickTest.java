/*
 * Drives ad clicks end to end under Robolectric against an AdServerStub that each test instance
 * starts and stopServer stops. Each test loads an ad into a fresh activity's content frame and
 * waits until the server has logged the ad's els event. It then taps the ad and checks the intents
 * recorded by the shadow application and the tracking paths the server received. install registers
 * a demo-package activity with an intent filter, so a launcher lookup, a market link or a
 * custom-scheme deep link can resolve only after the test chooses to install it.
 */
package com.dream.sports.ad;

import static com.dream.bookkeeping.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dream.sports.ad.loader.NativeAdLoader;
import com.dream.sports.ad.loader.SplashAdLoader;
import com.dream.sports.ad.service.DownLoadService;
import com.dream.sports.ad.view.nativef.NativeAdListener;
import com.dream.sports.ad.view.splash.SplashAdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import adserver.AdServerStub;

/** A touch on an ad opens its landing page, its app by deep link, or downloads its .apk. */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AdServerStub server;
    /**
     * Both loaders take this frame as the ad's parent and its context, cast to Activity, as their
     * host, and tap() targets the frame itself.
     */
    private final ViewGroup content = Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);

    /**
     * JUnit builds a new instance for every test, so each test gets its own server.
     */
    public AdClickTest() throws Exception {
        server = startAdServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Installs the demo app with an activity taking the action, category and scheme given. */
    private void install(String activity, String action, String category, String scheme) {
        // The package name is fixed, so every activity a test installs lands in the same
        // com.example.demo package that the broadcast and deep links below name.
        ComponentName component = new ComponentName("com.example.demo", activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // A null scheme leaves a filter with no data scheme, which the launcher lookup uses; the
        // market and custom-scheme filters pass one.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private void waitShown(String ad) throws Exception {
        assertTrue(waitUntil(() -> {
            // Each poll advances the main looper by 100 ms, so callbacks the loaders schedule get
            // to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Matches any logged event containing the ad's els path, for example els?ad=native.
            return server.events().toString().contains("els?ad=" + ad);
        }));
    }

    @Test
    public void downloadBidFetchesTheApkThroughTheTwoStepJsonAndInstallsIt() throws Exception {
        new NativeAdLoader((Activity) content.getContext(), content, "scucczu", new NativeAdListener()).fetchAd();
        waitShown("native");
        tap(content);
        // The tap only records the service's start intent, so the test builds DownLoadService from
        // that intent itself and runs onStartCommand.
        Robolectric.buildService(DownLoadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // A one-slot array lets the lambda keep the intent it polled, since a lambda cannot assign
        // a local variable.
        Intent[] install = new Intent[1];
        assertTrue(waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        Uri apk = install[0].getData();
        assertEquals("com.dream.bookkeeping.sports.provider", apk.getAuthority());
        // The file named by the URI's last path segment must already hold bytes in the app's
        // sportDownloads external directory.
        assertTrue(new File(app.getExternalFilesDir("sportDownloads"), apk.getLastPathSegment()).length() > 0);

        install("com.example.demo.Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        // Only after the activity is installed does the package-added broadcast lead to the demo
        // package's launcher activity; idle() delivers the broadcast on the main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demo")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.demo.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // All five reports for click1 must arrive; containsAll ignores their order and any other
        // events.
        assertTrue(waitUntil(() -> server.events().containsAll(Arrays.asList("/track/sdls?ad=native&click=click1",
                "/track/edls?ad=native&click=click1", "/track/sils?ad=native&click=click1",
                "/track/eils?ad=native&click=click1", "/track/ials?ad=native&click=click1"))));
    }

    @Test
    public void landingPageOpensInAdGroundUnlessTheDeepLinkResolves() throws Exception {
        // Unlike the native test there is no fetchAd call: constructing the splash loader is
        // enough for the ad to appear.
        new SplashAdLoader((Activity) content.getContext(), content, null, "scubcmz", new SplashAdListener());
        waitShown("splash");
        tap(content);
        Intent landing = shadowOf(app).getNextStartedActivity();
        String url = landing.getStringExtra("adGroundUrl");
        // The URL must end with ts set to 1 followed by twelve digits, and with tap coordinates
        // whose integer parts are 12 and 34. The URL itself is the assertion message.
        assertTrue(url, url.matches(".*/landing/splash\\?ts=1\\d{12}&x=12\\.\\d+&y=34\\.\\d+"));

        // The recorded intent is handed to a real AdGroundActivity; the first child of its
        // ad_container must be the WebView.
        Activity ground = Robolectric.buildActivity(AdGroundActivity.class, landing).setup().get();
        WebView web = (WebView) ((ViewGroup) ground.findViewById(R.id.ad_container)).getChildAt(0);
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());
        // An http link returns false, so the WebView loads it in place.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/landing2"));
        page.pushEntryToHistory(url);
        page.pushEntryToHistory(server.baseUrl() + "/landing2");
        // With two entries in history, back goes to the previous page rather than finishing the
        // screen.
        ground.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(url, web.getUrl());
        install("com.example.demo.Market", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        // Once the demo package handles market:, the client overrides the load and starts that
        // activity instead.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.demo"));
        assertEquals("market", shadowOf(app).getNextStartedActivity().getScheme());

        install("com.example.demo.Promo", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "bookkeepingdemo");
        // A second tap on the same ad now opens the deep link instead of the landing page, because
        // the custom scheme resolves.
        tap(content);
        assertEquals("bookkeepingdemo://promo/splash", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(waitUntil(() -> server.events().toString().contains("/track/dcls?ad=splash")));
    }
}
