package unnamed;

import android.content.DialogInterface;

/** Part of the colour-picker stand-in in stubs/: the positive button was pressed. */
public interface ColorSelectListener {
    void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
