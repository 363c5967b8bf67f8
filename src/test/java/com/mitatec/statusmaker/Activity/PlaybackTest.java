/*
 * Checks playback against Robolectric's simulated media player and main looper clock. Play starts
 * at the range start and toggles to pause, the position label follows a timer, and playback stops
 * at the range end chosen on the range bar, even when play starts long after the range was set.
 */
package com.mitatec.statusmaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.mitatec.statusmaker.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * The icon is identified by the resource id Robolectric records for the drawable.
     */
    private static int shownIcon(AudioEditActivity editor) {
        return shadowOf(editor.playButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playButtonPlaysFromTheRangeStartAndPauses() throws InterruptedException {
        AudioEditActivity editor = Editor.open("/sdcard/Music/clip.wav", 10000);
        editor.playButton.performClick();
        assertTrue(editor.player.isPlaying());
        assertEquals(0, editor.player.getCurrentPosition());
        assertEquals(R.drawable.ic_pause_circle_outline, shownIcon(editor));
        // Two simulated seconds bring the player to 2000 ms, which the label must report as 00:02;
        // up to 30 waits of 100 ms give the timer thread time to post.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // The position timer ticks once a second on its own thread, and posts to the main looper.
        for (int i = 0; i < 30 && !"00:02".contentEquals(editor.positionText.getText()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("00:02", editor.positionText.getText().toString());

        editor.playButton.performClick();
        assertFalse(editor.player.isPlaying());
        assertEquals(R.drawable.ic_play_audio, shownIcon(editor));
    }

    @Test
    public void rangeBarSetsTheRangeAndPlaybackStopsAtItsEnd() {
        AudioEditActivity editor = Editor.open("/sdcard/Music/clip.wav", 185050);
        // A tap at the middle gives index 50, equally far from the pins at 0 and 100; the tie
        // moves the left pin. The start becomes 50 percent of 185050 ms, 92525 ms, shown as 01:32,
        // and the end stays at 185050 ms, 03:05.
        Editor.touch(editor.seekBar, editor.seekBar.getWidth() * 0.5f, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals("01:32", editor.startText.getText().toString());
        assertEquals("03:05", editor.endText.getText().toString());

        editor.playButton.performClick();
        ShadowLooper.idleMainLooper();
        // The player must jump to about 92500 ms, the range start; 50 ms of tolerance covers
        // rounding.
        assertEquals(92500, editor.player.getCurrentPosition(), 50);
        // The range is about 92.5 s long, so the player is still playing after 92.4 s and must
        // have stopped 100 ms later.
        ShadowLooper.idleMainLooper(92400, TimeUnit.MILLISECONDS);
        assertTrue(editor.player.isPlaying());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(editor.player.isPlaying());
        assertEquals(R.drawable.ic_play_audio, shownIcon(editor));

        // A play started long after the range was chosen still stops at its end, 02:28.
        Editor.touch(editor.seekBar, editor.seekBar.getWidth() * 0.8f, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // Index 80 is 30 from the left pin at 50 and 20 from the right pin at 100, so the right
        // pin moves and the end becomes 80 percent of 185050. The minute of idling before play
        // must not shorten the timed stop.
        ShadowLooper.idleMainLooper(60000, TimeUnit.MILLISECONDS);
        editor.playButton.performClick();
        ShadowLooper.idleMainLooper(55400, TimeUnit.MILLISECONDS);
        assertTrue(editor.player.isPlaying());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(editor.player.isPlaying());
    }
}
