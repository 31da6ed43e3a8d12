package com.dream.bookkeeping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServerStub;

/** What several tests share: the ad server stand-in, waiting on other threads, screen texts. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in on a free local port and points the SDK at it. */
    public static AdServerStub startAdServer() throws Exception {
        AdServerStub server = AdServerStub.start(0);
        System.setProperty("sports.ad.server", server.baseUrl());
        return server;
    }

    /**
     * Runs the main looper until the condition holds: network replies, Glide and the app's own
     * threads post their results to it. Gives up after about ten seconds.
     */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** A finger's press and lift on the view, as the touch listeners of the ads receive it. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static void collectTexts(View root, List<String> texts) {
        if (!root.isShown()) {
            return;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
