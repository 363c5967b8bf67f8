package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Material RangeBar library: a bar with two pins on the indexes 0 to 100. A
 * touch moves the nearer pin to the index under the finger and tells the listener both pins.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int leftIndex = 0;
    private int rightIndex = 100;
    private OnRangeBarChangeListener listener;

    /**
     * The attributes only go to View; the library reads its tick range, pins and colours from
     * them, while this stub keeps 0 to 100.
     */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = Math.max(0, Math.min(100, Math.round(100 * event.getX() / getWidth())));
        if (index < leftIndex || index <= rightIndex && index - leftIndex <= rightIndex - index) {
            leftIndex = index;
        } else {
            rightIndex = index;
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, String.valueOf(leftIndex), String.valueOf(rightIndex));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = getWidth() * leftIndex / 100f;
        float right = getWidth() * rightIndex / 100f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, y - 2, getWidth(), y + 2, paint);
        paint.setColor(Color.rgb(0x00, 0x96, 0x88));
        canvas.drawRect(left, y - 3, right, y + 3, paint);
        canvas.drawCircle(left, y, y / 2, paint);
        canvas.drawCircle(right, y, y / 2, paint);
    }
}
