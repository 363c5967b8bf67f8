package com.github.jlmd.animatedcircleloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AnimatedCircleLoadingView library: a ring that fills with the percent, blue
 * while running (f), green when done (h), red when failed (g).
 */
public class AnimatedCircleLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int percent;

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
    }

    public void f() {
        show(0, Color.BLUE);
    }

    public void setPercent(int percent) {
        show(percent, paint.getColor());
    }

    public void g() {
        show(100, Color.RED);
    }

    public void h() {
        show(100, Color.GREEN);
    }

    private void show(int percent, int color) {
        this.percent = percent;
        paint.setColor(color);
        invalidate();
    }

    /**
     * This stub draws only a still arc, while the library animates its loading circle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f - 12;
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        canvas.drawArc(x - r, y - r, x + r, y + r, -90, 3.6f * percent, false, paint);
    }
}
