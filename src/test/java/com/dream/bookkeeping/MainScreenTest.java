/*
 * Robolectric tests of MainActivity's bottom tabs, its "+" button and the two-press Back exit.
 * They also check that recreation during the bill list load leaves a single tab and no RxJava
 * error, and that the agreement and version pages open from the mine tab. Screens are read with
 * TestSupport.texts, which lists only shown TextViews, so a tab counts as visible only when it is
 * shown. Back timing runs on the main looper's fake clock, which the instrumented package also
 * reads through System.currentTimeMillis.
 */
package com.dream.bookkeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dream.bookkeeping.ui.main.BookkeepingActivity;
import com.dream.bookkeeping.ui.main.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The main screen's tabs, "+" and double Back; the agreement and version pages. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dream.bookkeeping") // the app's System.currentTimeMillis() follows the fake clock
public class MainScreenTest {

    @Test
    public void tabsAddAndDoubleBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = main.findViewById(R.id.content_container);
        ViewGroup tabs = main.findViewById(R.id.main_tab_container);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The bill tab is the first one shown.
        assertTrue(TestSupport.texts(content).contains("查看收入"));
        tabs.getChildAt(1).performClick();
        looper.idle();
        // The mine tab shows its five entries and nothing from the bill tab.
        assertEquals(Arrays.asList("账本管理", "支出分类", "收入分类", "用户协议", "版本信息"), TestSupport.texts(content));
        tabs.getChildAt(0).performClick();
        looper.idle();
        assertTrue(TestSupport.texts(content).contains("查看收入"));
        assertFalse(TestSupport.texts(content).contains("账本管理"));
        main.findViewById(R.id.to_add_bill).performClick();
        // "+" opens the record screen.
        assertEquals(BookkeepingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        looper.idleFor(Duration.ofSeconds(2)); // the fake clock starts near 0, the "last Back" of a fresh screen
        back(main);
        // The first press only shows a toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2001 ms after the last press counts as a new first press: another toast, and no exit.
        looper.idleFor(Duration.ofMillis(2001));
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // 1999 ms after the previous press is inside the window, so the screen finishes.
        looper.idleFor(Duration.ofMillis(1999));
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreatedScreenShowsOneTabAndDropsTheOldLoad() throws Exception {
        // Errors RxJava cannot deliver, such as one from a load whose subscriber is gone, collect
        // here.
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add); // where a device would end the app
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) controller.get().findViewById(R.id.main_tab_container)).getChildAt(1).performClick();
        controller.recreate(); // a rotation while the bill list still loads
        View content = controller.get().findViewById(R.id.content_container);
        // Waits until the recreated screen's loading dialog has closed.
        assertTrue(TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // Reset before asserting so the handler does not stay set after this test, even if an
        // assertion fails.
        RxJavaPlugins.reset();
        assertEquals(Collections.emptyList(), crashes);
        // The recreated screen shows only the bill tab, not the mine tab as well.
        assertTrue(TestSupport.texts(content).contains("查看收入"));
        assertFalse(TestSupport.texts(content).contains("账本管理"));
        ((ViewGroup) controller.get().findViewById(R.id.main_tab_container)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("账本管理", "支出分类", "收入分类", "用户协议", "版本信息"), TestSupport.texts(content));
    }

    private static void back(Activity activity) {
        // Key down then up, as a key press delivers it; the toast and finish happen on the main
        // looper.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreementAndVersionPages() throws Exception {
        MainActivity main = TestSupport.mineTab();
        // The path is relative to the working directory, the module root when tests run.
        String agreement = new String(Files.readAllBytes(Paths.get("src/main/assets/agreement.txt")), StandardCharsets.UTF_8);
        Activity page = TestSupport.tapAndStart(main, R.id.serviceAgreement);
        // The page shows the asset's whole text as one block.
        assertEquals(Arrays.asList("返回", "用户协议", agreement), TestSupport.texts(page.getWindow().getDecorView()));
        page = TestSupport.tapAndStart(main, R.id.appVersion);
        assertEquals(Arrays.asList("返回", "版本信息", "版本号 1.0.0"), TestSupport.texts(page.getWindow().getDecorView()));
    }
}
