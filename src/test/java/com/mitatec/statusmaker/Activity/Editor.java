/*
 * Test helpers that drive AudioEditActivity through Robolectric. open registers a clip's length
 * with the shadow media player and builds the activity through its whole lifecycle. answer and
 * touch send user input to dialogs and views. run, seconds and png reach the real machine for
 * ffmpeg, ffprobe and image files, and shown polls until an asynchronous image load reaches a
 * view. MediaStoreStandIn shares its static fields with the tests: a test sets path before a query
 * and reads inserted after an insert.
 */
package com.mitatec.statusmaker.Activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the editor as Android does, and touches its views as a user would. */
public class Editor {

    /** Opens the editor on a clip made known to Robolectric's MediaPlayer, with its length in ms. */
    public static AudioEditActivity open(String path, int durationMs) {
        // Without this registration the shadow player has no media info for the path and cannot
        // prepare it. The second MediaInfo argument is the preparation delay; at 0 the player is
        // ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The duration goes in as a string extra, so 125000 is passed as "125000".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioEditActivity.class)
                .putExtra("path", path).putExtra("duration", "" + durationMs);
        // setup runs create, start, postCreate, resume and visible. The returned activity
        // therefore has its views in place, and any toast or finish triggered during creation has
        // already happened.
        return Robolectric.buildActivity(AudioEditActivity.class, intent).setup().get();
    }

    /** Clicks the view of the latest dialog that shows the text. */
    public static void answer(String text) {
        // Searches the window tree of the most recent dialog. A caller must do this only after the
        // dialog is shown; otherwise an older dialog is searched, or the null dialog throws.
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * string exactly; buttons match too, since Button extends TextView.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A touch at (x, y) on the view: each action in turn. */
    public static void touch(View view, float x, float y, int... actions) {
        for (int action : actions) {
            // Each event uses the current uptime as both its down time and its event time, so a
            // DOWN followed by an UP is seen as an instant tap; the meta state is 0.
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /** Runs a program of the machine's, such as ffmpeg, and gives what it printed. */
    public static String run(String... command) throws Exception {
        // stderr is merged into stdout so a failure message ends up in the assertion text. All
        // output is read before waitFor, so a full pipe cannot block the process.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Decoded with the platform charset and trimmed, which drops ffprobe's trailing newline.
        String output = new String(process.getInputStream().readAllBytes()).trim();
        if (process.waitFor() != 0) {
            throw new AssertionError(output);
        }
        return output;
    }

    /** The length of an audio or video file in seconds, as ffprobe tells it. */
    public static double seconds(String path) throws Exception {
        // With csv=p=0 only the bare duration value is printed, for example 4.000000, so it parses
        // directly; -v error keeps warnings out of that output.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path));
    }

    /** A real red PNG file of that size. */
    public static File png(int width, int height) throws IOException {
        // createTempFile gives a unique name on each call, so several pictures in one test don't
        // clash.
        File file = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picture that Glide shows in the view, once it has loaded it off the main thread. */
    public static Bitmap shown(ImageView view) throws InterruptedException {
        // Up to 500 tries of 10 ms each, about five seconds; idling the main looper lets the
        // posted load result reach the view. If the result never arrives, the cast or getBitmap
        // below fails.
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Stands in for the device's media store: every URI has one row, its DATA column a path; an
     * insert is kept.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * These fields are static because Robolectric creates the provider instance itself, so a
         * test cannot reach that instance.
         */
        public static String path;
        public static ContentValues inserted;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection and selection: every query gives one row with a single
            // DATA column holding path, which is null if path is unset.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the latest insert's values are kept, and the URI passed in is returned as-is.
            inserted = values;
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
