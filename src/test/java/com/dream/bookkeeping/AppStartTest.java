/*
 * Robolectric tests of app start-up. They launch the manifest's launcher activity, or rerun the
 * application's onCreate on the same files, and then check several things: the seeded default book
 * and categories, the privacy dialog's buttons and permission request, the splash ad's countdown
 * and skip, and the timed jump to MainActivity when the ad fails. Seeding runs off the main
 * thread, so most tests first poll the preset-category flag with TestSupport.waitUntil. startAgain
 * joins the threads a rerun starts, so checks made after it see the finished work.
 */
package com.dream.bookkeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.bookkeeping.db.CategoryDao;
import com.dream.bookkeeping.db.DatabaseHelper;
import com.dream.bookkeeping.model.CategoryInfo;
import com.dream.bookkeeping.prefs.AppPrefs;
import com.dream.bookkeeping.ui.main.MainActivity;
import com.dream.bookkeeping.ui.mine.AgreementActivity;
import com.dream.bookkeeping.ui.splash.SplashActivity;
import com.dream.bookkeeping.util.AccountBookStore;
import com.dream.sports.ad.config.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import adserver.AdServerStub;

/** Start-up, then the splash with its privacy dialog and splash ad. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dream.bookkeeping") // the app's System.currentTimeMillis() follows the fake clock
public class AppStartTest {

    /**
     * The application Robolectric built for this test; AppPrefs and AccountBookStore read and
     * write the files of this instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity the manifest names as launcher. */
    private SplashActivity launch() {
        // Resolving the launch intent through the package manager checks the manifest itself, so
        // the test fails if another activity becomes the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives create, start and resume and makes the window visible, so dialogs shown
        // during those steps can already be reached through ShadowDialog.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static String started(SplashActivity splash) {
        // Each call removes one queued start intent, so a later call sees only what was started
        // after this one; null means nothing new was started.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchStoresDefaultsAgreesAndShowsSplashAd() throws Exception {
        // Started before launch so the property points the SDK here instead of the unreachable
        // address TestMyApplication sets.
        AdServerStub server = TestSupport.startAdServer();
        SplashActivity splash = launch();
        // The counts below only mean anything once the background seed has set this flag.
        TestSupport.waitUntil(() -> AppPrefs.isDefaultCategoryAdded(app));
        assertEquals(Collections.singletonList("一本账"), AccountBookStore.loadAccountBooks(app));
        // Six expense presets (false) and three income presets (true).
        assertEquals(6, CategoryDao.queryCategories(false).size());
        assertEquals(3, CategoryDao.queryCategories(true).size());
        assertEquals("YOUR_ADX_ID", AdConfig.adxId);

        // On a first launch the accepted flag is unset, so the privacy dialog is up.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // btn_view opens the agreement page and leaves the dialog showing.
        privacy.findViewById(R.id.btn_view).performClick();
        assertEquals(AgreementActivity.class.getName(), started(splash));
        // btn_btn opens a second dialog on top; getLatestDialog now returns that one.
        privacy.findViewById(R.id.btn_btn).performClick();
        Dialog option = ShadowDialog.getLatestDialog();
        // Cancelling the second dialog returns to the privacy dialog instead of leaving the
        // splash.
        option.findViewById(R.id.btn_can).performClick();
        assertFalse(option.isShowing());
        assertTrue(privacy.isShowing());

        // Accepting stores the flag and moves on to the phone-state permission request.
        privacy.findViewById(R.id.btn_ok).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(AppPrefs.isPrivacyPolicyAccepted(app));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        // Drops the permission screen's intent so the later started() calls see only activities
        // the app itself starts.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        // A new int array is all zeros, which is PERMISSION_GRANTED for every permission, so this
        // answers the request as granted.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // Polls for up to about ten seconds until the ad has loaded from the server and its skip
        // label is on screen.
        assertTrue(TestSupport.waitUntil(() -> {
            View skip = splash.findViewById(com.dream.sports.ad.R.id.splash_jump);
            return skip != null && skip.isShown();
        }));
        TextView skip = splash.findViewById(com.dream.sports.ad.R.id.splash_jump);
        assertNotNull(((ImageView) splash.findViewById(com.dream.sports.ad.R.id.splash_image)).getDrawable());
        // Running the posted first tick shows the full count of 5.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("跳过 5", skip.getText().toString());
        // One second on the fake clock lowers the label from 5 to 4, so the countdown steps in
        // whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 4", skip.getText().toString());
        // Nothing opens while the countdown is still running.
        assertNull(started(splash));
        // A dispatched touch sequence rather than performClick, so the label's touch handling is
        // exercised.
        TestSupport.tap(skip);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), started(splash));
        // The splash finishes after opening MainActivity, so Back does not return to it.
        assertTrue(splash.isFinishing());
        server.stop();
    }

    @Test
    public void declineThenCloseFinishesSplash() {
        SplashActivity splash = launch();
        // With nothing accepted, btn_btn opens the second dialog, and btn_close on it ends the
        // splash.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertTrue(splash.isFinishing());
    }

    /** The next start, on the same files; returns once its threads have ended. */
    private void startAgain() throws InterruptedException {
        // Snapshot of the live threads, so only threads started by this onCreate are joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        app.onCreate();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                // Waits at most five seconds per new thread; one still running after that is left
                // alone, and the checks may then see partial work.
                thread.join(5000);
            }
        }
    }

    @Test
    public void secondStartAddsNoBookNorCategory() throws Exception {
        TestSupport.waitUntil(() -> AppPrefs.isDefaultCategoryAdded(app));
        startAgain();
        // The seed is guarded by its flag, so a second start still leaves one book and does not
        // double the counts to 12 and 6.
        assertEquals(Collections.singletonList("一本账"), AccountBookStore.loadAccountBooks(app));
        assertEquals(6, CategoryDao.queryCategories(false).size());
        assertEquals(3, CategoryDao.queryCategories(true).size());
    }

    @Test
    public void failedSeedIsTriedAgainNextStart() throws Exception {
        TestSupport.waitUntil(() -> AppPrefs.isDefaultCategoryAdded(app));
        // Without its table the next seed fails.
        DatabaseHelper.instance.getWritableDatabase().execSQL("DROP TABLE " + DatabaseHelper.CATEGORY_LIST_TABLE);
        // Clears the flag so the next start tries to seed again.
        AppPrefs.setDefaultCategoryAdded(app, false);
        startAgain();
        // A failed seed leaves the flag false, so it is tried again on the following start.
        assertFalse(AppPrefs.isDefaultCategoryAdded(app));
        // Rebuilds the schema through the helper's onCreate, giving an empty category table.
        DatabaseHelper.instance.onCreate(DatabaseHelper.instance.getWritableDatabase());
        startAgain();
        assertTrue(AppPrefs.isDefaultCategoryAdded(app));
        // The retry fills the empty table once: 3 income presets, not 6.
        assertEquals(3, CategoryDao.queryCategories(true).size());
    }

    @Test
    public void oneThreadWritesWhileAnotherReads() throws Exception {
        TestSupport.waitUntil(() -> AppPrefs.isDefaultCategoryAdded(app));
        List<CategoryInfo> income = CategoryDao.queryCategories(true);
        // The writer inserts the 3 income categories 100 times over.
        Thread writer = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                CategoryDao.insertAll(income);
            }
        });
        writer.start();
        // Every read made during the writes must see exactly the 6 expense rows and must not
        // throw.
        while (writer.isAlive()) {
            assertEquals(6, CategoryDao.queryCategories(false).size());
        }
        // 3 presets + 100 × 3 inserted = 303.
        assertEquals(303, CategoryDao.queryCategories(true).size());
    }

    @Test
    public void laterLaunchSkipsDialogAndOnFailureOpensMainAfter1500ms() throws Exception {
        // Marking the policy as accepted before launch means no privacy dialog opens.
        AppPrefs.setPrivacyPolicyAccepted(app, true);
        // Read on the uptime clock, the same clock getNextScheduledTaskTime uses below, so the two
        // compare directly.
        long begin = SystemClock.uptimeMillis();
        SplashActivity splash = launch();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The ad server is unreachable; once the failure is in, the jump comes before the 5 s timeout.
        assertTrue(TestSupport.waitUntil(() -> looper.getNextScheduledTaskTime().toMillis() < begin + 5000));
        // Idles to 1 ms before the 1500 ms mark counted from begin; for example, with 40 ms
        // already gone it idles 1459 ms.
        looper.idleFor(Duration.ofMillis(begin + 1499 - SystemClock.uptimeMillis()));
        assertNull(started(splash));
        // 500 ms more reaches 1999 ms after begin, past 1500 ms, so MainActivity has been started
        // by now.
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }
}
