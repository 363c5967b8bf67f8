package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the ad service's banner, which is not rebuilt here: a plain grey box. */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub only draws a grey box and never shows ads, while the real AdView shows an ad
        // once loadAd is called on it.
        setBackgroundColor(Color.LTGRAY);
    }
}
