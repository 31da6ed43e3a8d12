/*
 * Steps one VideoPlayer with a VideoController attached through a whole session. The scheduled
 * ShadowMediaPlayer events fire as play() advances the main looper. The test covers start, pause,
 * a 500 ms buffer underrun, the controls' auto-hide, completion, and a replay into a scheduled
 * error. It then covers release back to idle, two play() calls before a surface exists, and a data
 * source that throws when set.
 */
package com.dream.sports.ad;

import static com.dream.bookkeeping.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.sports.ad.player.VideoController;
import com.dream.sports.ad.player.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import java.time.Duration;

/** VideoPlayer's states as MediaPlayer reports them, and what VideoController shows. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Advances virtual time on the main looper, where the shadow player progresses and fires its
     * scheduled events.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The resource id the button's drawable was created from, so the play and pause icons can be
     * compared by id.
     */
    private static int icon(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playerAndControllerFollowWhatMediaPlayerReports() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayer player = new VideoPlayer(host);
        VideoController controller = new VideoController(host);
        player.setController(controller);
        host.setContentView(player);
        View cover = controller.findViewById(R.id.video_cover);
        View loading = controller.findViewById(R.id.video_loading);
        View button = controller.findViewById(R.id.video_start_pause);
        TextView replay = controller.findViewById(R.id.video_replay_text);
        String url = "http://127.0.0.1:9/clip.mp4";
        // A 6000 ms clip that stalls for 500 ms once playback reaches 1000 ms.
        registerVideo(url, 6000).scheduleBufferUnderrunAtOffset(1000, 500);

        player.play(url);
        giveSurface(player);
        // The loading view shows from play() until the clip has prepared and started on the
        // surface.
        assertTrue(loading.isShown());
        assertFalse(cover.isShown());
        play(150);
        assertTrue(player.isPlaying());
        assertFalse(loading.isShown());
        assertEquals(R.drawable.video_state_pause, icon(button));
        button.performClick();
        assertTrue(player.isPaused());
        assertEquals(R.drawable.video_state_play, icon(button));
        // The position does not move while paused, so the underrun at 1000 ms still lies ahead
        // after the resume.
        play(3000);
        assertTrue(button.isShown()); // paused, the hide timer leaves it
        button.performClick();
        assertTrue(player.isPlaying());
        play(1000);
        assertTrue(player.isBufferingPlaying());
        assertTrue(loading.isShown());
        // After the 500 ms stall ends, the player goes from buffering back to playing.
        play(500);
        assertTrue(player.isPlaying());
        play(3000);
        assertFalse(button.isShown()); // hidden by the timer: the next tap on the video shows it
        controller.performClick();
        assertTrue(button.isShown());
        // About 4150 ms of clip have played before this step, so 3000 ms more passes the 6000 ms
        // end, setting progress to 100 and the replay text.
        play(3000);
        assertTrue(player.isCompleted());
        assertEquals("重新播放", replay.getText().toString());
        assertEquals(100, ((ProgressBar) controller.findViewById(R.id.video_progress)).getProgress());

        // Registering the URL again replaces the clip the replay gets: 3000 ms long, with an error
        // 500 ms in.
        registerVideo(url, 3000).scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        replay.performClick();
        assertFalse(replay.isShown());
        assertTrue(loading.isShown());
        play(1000);
        assertTrue(player.isError());
        assertEquals("加载失败", replay.getText().toString());
        player.release();
        // After release the player is idle and the cover shows again.
        assertTrue(player.isIdle());
        assertTrue(cover.isShown());

        player.play(url);
        player.play(url); // again before the surface has come: both wait for it
        giveSurface(player);
        play(150);
        assertTrue(player.isPlaying());
        String gone = "http://127.0.0.1:9/gone.mp4";
        // addException makes setting this data source throw, so play() reaches the error state at
        // once, without advancing the looper.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("gone"));
        player.play(gone);
        assertTrue(player.isError());
        assertEquals("加载失败", replay.getText().toString());
    }
}
