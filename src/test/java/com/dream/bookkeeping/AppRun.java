/*
 * Launches the app from its launcher intent with the local ad server running and lets one second
 * of main-looper time pass. It then captures the window and each dialog still showing. show prints
 * a view's texts and draws the view into a PNG under target/screens, and dialogs are numbered in
 * the order ShadowDialog lists them.
 */
package com.dream.bookkeeping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import adserver.AdServerStub;

/**
 * The README's run command: starts the app as the launcher does, with the ad server stand-in on
 * this machine, and shows what the screen shows (texts printed, PNGs under target/screens).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        AdServerStub server = TestSupport.startAdServer();
        // The launcher intent names the activity class, which is loaded by name, so the run starts
        // whatever activity the manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs the timers and posted work due within the first second before anything is captured.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File dir = new File("target/screens");
        dir.mkdirs();
        show("screen", activity.getWindow().getDecorView(), dir);
        int n = 0;
        // Only dialogs still showing are captured. n counts just those, so the file names stay
        // consecutive.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                show("dialog" + (++n), dialog.getWindow().getDecorView(), dir);
            }
        }
        server.stop();
    }

    private static void show(String name, View view, File dir) throws Exception {
        System.out.println("== " + name + ": " + String.join(" | ", TestSupport.texts(view)));
        // Math.max(1, …) keeps a view that has not been laid out from giving createBitmap a zero
        // size, which it rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + new File(dir, name + ".png"));
    }
}
