/*
 * Checks how AudioEditActivity opens a clip: range labels, a prepared player and the banner for a
 * direct path; refusal for a zero or absent length; a shared content URI resolved through a
 * registered provider; a confirmation before leaving; and two static helpers. Each case builds a
 * fresh activity, and toasts are reset between cases so that the latest toast cannot come from an
 * earlier case.
 */
package com.mitatec.statusmaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.mitatec.statusmaker.R;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OpenClipTest {

    @Test
    public void clipOpensWithItsLengthAndZeroLengthIsRefused() {
        // 125000 ms is 125 s, two minutes five seconds, so the end label reads 02:05 while the
        // full range starts at 00:00.
        AudioEditActivity editor = Editor.open("/sdcard/Music/clip.wav", 125000);
        assertEquals("00:00", editor.startText.getText().toString());
        assertEquals("02:05", editor.endText.getText().toString());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(editor.player).getState());
        assertTrue(editor.findViewById(R.id.adView).isShown());
        assertFalse(editor.isFinishing());

        // A zero length must be refused with a toast, and the activity must finish itself during
        // setup.
        editor = Editor.open("/sdcard/Music/clip.wav", 0);
        assertEquals("This is an unsupported file format", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        ShadowToast.reset();
        // Built with no extras at all, so neither path nor duration is given; this must be handled
        // like a zero length.
        editor = Robolectric.buildActivity(AudioEditActivity.class).setup().get();
        assertEquals("This is an unsupported file format", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void sharedClipOpensThroughTheMediaStore() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Intent share = new Intent(Intent.ACTION_SEND).setType("audio/mpeg");
        // The manifest must make AudioEditActivity the first match for an audio send intent.
        assertEquals(AudioEditActivity.class.getName(),
                context.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name);

        // Content URIs under the authority media.standin now reach MediaStoreStandIn, whose single
        // row gives the temporary mp3 path.
        Robolectric.setupContentProvider(Editor.MediaStoreStandIn.class, "media.standin");
        Editor.MediaStoreStandIn.path = File.createTempFile("song", ".mp3").getPath();
        Uri shared = Uri.parse("content://media.standin/audio/7");
        // The 2000 ms length is registered twice: as retriever metadata keyed by the content URI,
        // and as player info keyed by the file path the provider returns.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, shared), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Editor.MediaStoreStandIn.path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AudioEditActivity editor = Robolectric.buildActivity(AudioEditActivity.class,
                new Intent(share).putExtra(Intent.EXTRA_STREAM, shared)).setup().get();
        // The activity's path must be the provider's DATA value, not the URI.
        assertEquals(Editor.MediaStoreStandIn.path, editor.path);
        assertEquals("00:02", editor.endText.getText().toString());
        assertFalse(editor.isFinishing());

        ShadowToast.reset();
        // Same provider, but no metadata is registered for this URI, so no length is found and the
        // clip is refused.
        Uri noLength = Uri.parse("content://media.standin/audio/8");
        editor = Robolectric.buildActivity(AudioEditActivity.class,
                new Intent(share).putExtra(Intent.EXTRA_STREAM, noLength)).setup().get();
        assertEquals("This is an unsupported file format", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        // Metadata exists, but no provider answers for this authority, so a different toast is
        // expected. showedToast searches every toast shown, not only the latest.
        Uri unknown = Uri.parse("content://nobody/audio/7");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, unknown), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        editor = Robolectric.buildActivity(AudioEditActivity.class,
                new Intent(share).putExtra(Intent.EXTRA_STREAM, unknown)).setup().get();
        assertTrue(ShadowToast.showedToast("File cannot be shared directly."));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void leavingAsksFirstAndYesStopsPlayback() {
        AudioEditActivity editor = Editor.open("/sdcard/Music/clip.wav", 10000);
        // The up button here and the back key below must each ask Yes or No first; No keeps the
        // editor open.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        Editor.answer("No");
        assertFalse(editor.isFinishing());

        editor.playButton.performClick();
        assertTrue(editor.player.isPlaying());
        editor.onBackPressed();
        Editor.answer("Yes");
        assertFalse(editor.player.isPlaying());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void staticHelpersServeOtherCode() {
        // 3725000 ms is 3725 s, which is 62 whole minutes and 5 seconds, so minutes are not folded
        // into hours. 59999 ms reads 00:59, so partial seconds are dropped, not rounded.
        assertEquals("62:05", AudioEditActivity.formatTime(3725000));
        assertEquals("00:59", AudioEditActivity.formatTime(59999));
        // 40 dp gives 40 px because Robolectric's default screen has a density of 1.
        assertEquals(40, AudioEditActivity.dpToPx(RuntimeEnvironment.getApplication(), 40));
    }
}
