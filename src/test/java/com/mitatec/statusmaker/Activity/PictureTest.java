/*
 * Exercises the picture side of the editor. Text tags are added through a dialog, refused when
 * blank, dragged and removed. The background takes a colour from a picker or an image returned by
 * a picker intent, the centre photo is read from a content URI, and a reset asks for confirmation.
 * Children of mainLayout are counted relative to the count right after opening, since new tags
 * come after the views already there.
 */
package com.mitatec.statusmaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatec.statusmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    /**
     * The tap goes through dispatchTouchEvent as a DOWN and then an UP, so handlers that act on
     * the touch release run; performClick would skip them.
     */
    private static Dialog addText(AudioEditActivity editor, String text) {
        shadowOf(editor).clickMenuItem(R.id.menu_add_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_tag)).setText(text);
        Editor.touch(dialog.findViewById(R.id.gb_add_tag), 1, 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // The dialog is returned so a caller can check that it is still open after a refused
        // entry.
        return dialog;
    }

    private static int backgroundColor(View view) {
        // Throws ClassCastException if the view's background is not a plain colour.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void textTagsAreAddedRefusedDraggedAndRemoved() {
        AudioEditActivity editor = Editor.open("/sdcard/Music/clip.wav", 10000);
        int pictureViews = editor.mainLayout.getChildCount();
        addText(editor, "Hello");
        // The surrounding spaces must be trimmed, as the check on the tag left at the end shows.
        addText(editor, " World ");
        assertEquals(pictureViews + 2, editor.mainLayout.getChildCount());
        // Tags are appended in the order they were added, so the first child after the original
        // views is the Hello tag.
        View tag = editor.mainLayout.getChildAt(pictureViews);
        assertEquals("Hello", ((TextView) tag.findViewById(R.id.tv_tag_view)).getText().toString());

        // Text that is only spaces counts as empty: a toast appears, the dialog stays open and no
        // child is added.
        Dialog dialog = addText(editor, "   ");
        assertEquals("Please Enter Some Text First", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(pictureViews + 2, editor.mainLayout.getChildCount());

        View text = tag.findViewById(R.id.tv_tag_view);
        // A drag of 50 px down, from y 100 to y 150, must leave the tag's top margin at 50.
        Editor.touch(text, 0, 100, MotionEvent.ACTION_DOWN);
        Editor.touch(text, 0, 150, MotionEvent.ACTION_MOVE);
        assertEquals(50, ((RelativeLayout.LayoutParams) tag.getLayoutParams()).topMargin);
        // A move that would carry the tag past the screen height is ignored, so the margin stays
        // at 50 instead of following the finger.
        Editor.touch(text, 0, 100 + editor.screenHeight, MotionEvent.ACTION_MOVE);
        assertEquals(50, ((RelativeLayout.LayoutParams) tag.getLayoutParams()).topMargin);

        // Removing the first tag leaves the second tag, World, as the only added child, now at the
        // same index.
        tag.findViewById(R.id.iv_remove_tag).performClick();
        assertEquals(pictureViews + 1, editor.mainLayout.getChildCount());
        View left = editor.mainLayout.getChildAt(pictureViews);
        assertEquals("World", ((TextView) left.findViewById(R.id.tv_tag_view)).getText().toString());
    }

    @Test
    public void backgroundTakesAPickedColourOrImage() throws Exception {
        AudioEditActivity editor = Editor.open("/sdcard/Music/clip.wav", 10000);
        shadowOf(editor).clickMenuItem(R.id.menu_change_background);
        Editor.answer("Select Color");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fourth child of the picker's view serves as the swatch; its background colour is
        // what the editor's background must take after OK.
        View swatch = ((ViewGroup) shadowOf(picker).getView()).getChildAt(3);
        swatch.performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the OK button posted before the colours are compared.
        ShadowLooper.idleMainLooper();
        assertEquals(backgroundColor(swatch), backgroundColor(editor.bgChangeImage));

        shadowOf(editor).clickMenuItem(R.id.menu_change_background);
        Editor.answer("Select Image");
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(202, request.requestCode);
        assertEquals("image/*", ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri image = Uri.fromFile(Editor.png(7, 5));
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        Bitmap shown = Editor.shown(editor.bgChangeImage);
        // The 7 by 5 image must be scaled to the view's own size, so the shown bitmap is exactly
        // as wide and as high as the view.
        assertEquals(editor.bgChangeImage.getWidth(), shown.getWidth());
        assertEquals(editor.bgChangeImage.getHeight(), shown.getHeight());
    }

    @Test
    public void centerPhotoTakesAnImageFromTheMediaStore() throws Exception {
        AudioEditActivity editor = Editor.open("/sdcard/Music/clip.wav", 10000);
        shadowOf(editor).clickMenuItem(R.id.menu_change_center_photo);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The centre photo uses request code 201, apart from the background's 202, so each result
        // reaches its own handler.
        assertEquals(201, request.requestCode);
        Robolectric.setupContentProvider(Editor.MediaStoreStandIn.class, "media.standin");
        Editor.MediaStoreStandIn.path = Editor.png(9, 4).getPath();
        Uri image = Uri.parse("content://media.standin/images/3");
        // The content URI resolves through the provider to the red PNG's path, so a red first
        // pixel shows that the file behind the URI was loaded.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(Color.RED, Editor.shown(editor.circleImage).getPixel(0, 0));
    }

    @Test
    public void resetRestoresTheDefaultPictureOnYesOnly() {
        AudioEditActivity editor = Editor.open("/sdcard/Music/clip.wav", 10000);
        // Both pictures get values different from their defaults so that a reset can be observed.
        editor.bgChangeImage.setBackgroundColor(Color.RED);
        editor.circleImage.setImageBitmap(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        shadowOf(editor).clickMenuItem(R.id.menu_reset);
        Editor.answer("No");
        assertEquals(Color.RED, backgroundColor(editor.bgChangeImage));
        assertEquals(3, ((BitmapDrawable) editor.circleImage.getDrawable()).getBitmap().getWidth());

        shadowOf(editor).clickMenuItem(R.id.menu_reset);
        Editor.answer("Yes");
        // Yes must clear the background to transparent and restore both drawables from their
        // resources, checked through the resource ids Robolectric records.
        assertEquals(Color.TRANSPARENT, backgroundColor(editor.bgChangeImage));
        assertEquals(R.drawable.center_image, shadowOf(editor.bgImage.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.large_icon, shadowOf(editor.circleImage.getDrawable()).getCreatedFromResId());
    }
}
