package com.gummybutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Stand-in for the GummyButton library: a plain button showing its word; its action runs when
 * it is pressed and released.
 */
public class GummyButton extends Button {

    public interface a {
        void a(MotionEvent motionEvent);
    }

    private a action;

    public GummyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAction(a action) {
        this.action = action;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && action != null) {
            action.a(event);
        }
        return super.onTouchEvent(event);
    }
}
