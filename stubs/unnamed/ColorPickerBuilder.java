package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

/**
 * Stand-in for the colour-picker library: a dialog offering density colours, the initial one
 * first and the others around the hue wheel. A tap selects a colour; the positive button hands
 * the selected one on.
 */
public class ColorPickerBuilder {
    private final Context context;
    private String title;
    private int selectedColor;
    private int density;
    private ColorChangeListener changeListener;
    private String positiveText;
    private ColorSelectListener selectListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerBuilder with(Context context) {
        return new ColorPickerBuilder(context);
    }

    /**
     * This setter and the others return nothing, so calls cannot be chained. The library's dialog
     * builder returns itself from each of them.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void initialColor(int color) {
        selectedColor = color;
    }

    /** Only the flower wheel is asked for; the stand-in offers its colours as a grid. */
    public void wheelType(ColorPickerStyle.WheelType wheelType) {
    }

    public void density(int density) {
        this.density = density;
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        changeListener = listener;
    }

    public void setPositiveButton(String text, ColorSelectListener listener) {
        positiveText = text;
        selectListener = listener;
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public AlertDialog build() {
        final Integer[] colors = new Integer[density];
        final GridLayout grid = new GridLayout(context);
        grid.setColumnCount(6);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < density; i++) {
            colors[i] = i == 0 ? selectedColor : Color.HSVToColor(new float[]{360f * (i - 1) / (density - 1), 1, 1});
            View swatch = new View(context);
            swatch.setBackgroundColor(colors[i]);
            swatch.setAlpha(i == 0 ? 1 : .4f);
            final int color = colors[i];
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < grid.getChildCount(); j++) {
                        grid.getChildAt(j).setAlpha(grid.getChildAt(j) == view ? 1 : .4f);
                    }
                    selectedColor = color;
                    changeListener.onColorChanged(color);
                }
            });
            grid.addView(swatch, size, size);
        }
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(grid)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectListener.onColorSelected(dialog, selectedColor, colors);
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }
}
