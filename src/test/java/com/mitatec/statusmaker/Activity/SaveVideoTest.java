/*
 * Runs the save path end to end with FFmpeg. Confirming Convert writes a temporary picture and
 * blocks a second request. On success the editor finishes into MainActivity, a trim broadcast
 * carries a true status, and a timestamped MP4 of the chosen range is written and inserted into
 * the media store. Failures must close the static loading dialog, and progress parsing must turn
 * an FFmpeg time into a percentage of the range.
 */
package com.mitatec.statusmaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mitatec.statusmaker.AppConstants;
import com.mitatec.statusmaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.FfmpegHelper;

@RunWith(RobolectricTestRunner.class)
public class SaveVideoTest {

    /** Lets FFmpeg work and the main looper run until the editor finishes, a minute at most. */
    private static void awaitFinish(AudioEditActivity editor) throws InterruptedException {
        // 600 rounds of 100 ms make the one-minute limit, and each round idles the main looper so
        // callbacks posted by the conversion run. On a timeout it returns quietly and leaves the
        // asserts that follow to fail.
        for (int i = 0; i < 600 && !editor.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pictureAndChosenRangeBecomeAVideo() throws Exception {
        File wav = File.createTempFile("clip", ".wav");
        // lavfi's sine source makes a 4 s tone, so ffmpeg must be installed on the machine.
        Editor.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=duration=4", wav.getPath());
        // Registering under MediaStore.AUTHORITY sends the editor's media store insert to
        // MediaStoreStandIn, where the test reads inserted.
        Robolectric.setupContentProvider(Editor.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        AudioEditActivity editor = Editor.open(wav.getPath(), 4000);
        // A DOWN alone is enough, since the range bar acts on every touch event. Index 25 is
        // nearer the left pin, so the range becomes 1000 to 4000 ms, three seconds.
        Editor.touch(editor.seekBar, editor.seekBar.getWidth() * 0.25f, 0, MotionEvent.ACTION_DOWN);
        final List<Intent> broadcasts = new ArrayList<>();
        // The receiver is registered before saving so it catches the trim broadcast sent when the
        // conversion completes.
        LocalBroadcastManager.getInstance(editor).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("trim"));

        shadowOf(editor).clickMenuItem(R.id.menu_save);
        Editor.answer("Convert");
        File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.APP_FOLDER);
        // The picture must already exist and be non-empty right after Convert, before the
        // conversion has finished.
        assertTrue(new File(folder, ".sys/temp.jpg").length() > 0);
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertEquals("Please wait... Your previous request is on progress", ShadowToast.getTextOfLatestToast());

        awaitFinish(editor);
        Intent main = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(AppConstants.EXTRA_CONVERTED, false));
        assertTrue(broadcasts.get(0).getBooleanExtra("status", false));
        // Takes the first file in the Audio folder, so that folder should hold only this run's
        // video.
        File video = new File(folder, "Audio").listFiles()[0];
        assertTrue(video.getName().matches("WCP_AUDIO_\\d{14}\\.mp4"));
        // Three seconds, the 1000 to 4000 ms range, within 0.2 s.
        assertEquals(3.0, Editor.seconds(video.getPath()), 0.2);
        assertEquals(video.getPath(), Editor.MediaStoreStandIn.inserted.getAsString(MediaStore.Video.Media.DATA));
    }

    @Test
    public void conversionThatFailsClosesTheLoadingDialog() throws Exception {
        // A missing input file makes the conversion fail. The loading dialog must be showing after
        // Convert and closed once the wait ends.
        AudioEditActivity editor = Editor.open("/sdcard/Music/missing.wav", 4000);
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        Editor.answer("Convert");
        assertTrue(AudioEditActivity.loadingDialog.isShowing());
        awaitFinish(editor);
        assertFalse(AudioEditActivity.loadingDialog.isShowing());

        // A device where FFmpeg can't run.
        FfmpegHelper ffmpeg = FfmpegHelper.getInstance(editor);
        // The helper's private supported field is set by reflection and restored in finally, so
        // later use of this helper object is not affected.
        ReflectionHelpers.setField(ffmpeg, "supported", false);
        try {
            editor = Editor.open("/sdcard/Music/missing.wav", 4000);
            shadowOf(editor).clickMenuItem(R.id.menu_save);
            Editor.answer("Convert");
            assertEquals("FFmpeg Does not support on your device.", ShadowToast.getTextOfLatestToast());
            assertFalse(AudioEditActivity.loadingDialog.isShowing());
        } finally {
            ReflectionHelpers.setField(ffmpeg, "supported", true);
        }
    }

    @Test
    public void progressIsTheTimeOfASpeedLineInPercentOfTheRange() {
        // The activity is only constructed, with no lifecycle calls, which is enough to call
        // parseSpeedTime.
        AudioEditActivity editor = Robolectric.buildActivity(AudioEditActivity.class).get();
        String line = "frame=  50 fps=0.0 q=10.0 size=  35kB time=00:00:12.50 bitrate= 143.2kbits/s";
        // time=00:00:12.50 is 12500 ms, 41.67 percent of 30000, truncated to 41. A line without
        // speed= gives 0, and so does one whose time is N/A.
        assertEquals(41, editor.parseSpeedTime(line + " speed=73.1x", 30000));
        assertEquals(0, editor.parseSpeedTime(line, 30000));
        assertEquals(0, editor.parseSpeedTime("size=N/A time=N/A bitrate=N/A speed=N/A", 30000));
    }
}
