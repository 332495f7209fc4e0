/*
 * Draws a circular progress arc by making a CircularProgressDrawable the view's image. Colours,
 * trim, rotation and start or stop calls are passed straight through to that drawable.
 */
package com.syridex.englishnew.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The spinning arc of the pull-to-refresh header and load-more footer.
 */
public class GoogleCircleProgressView extends ImageView {
    private final CircularProgressDrawable drawable;

    public GoogleCircleProgressView(Context context) {
        this(context, null);
    }

    public GoogleCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created before setImageDrawable, so every setter below acts on the drawable that is
        // being shown.
        drawable = new CircularProgressDrawable(context);
        drawable.setStyle(CircularProgressDrawable.DEFAULT);
        setImageDrawable(drawable);
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            // Resource ids are turned into colour values here, because the drawable takes colours
            // and not ids.
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        drawable.setColorSchemeColors(colors);
    }

    public void setTrim(float start, float end) {
        // Both values are fractions of the circle from 0 to 1: setTrim(0f, 0.75f) draws three
        // quarters of the ring.
        drawable.setStartEndTrim(start, end);
    }

    public void setProgressRotation(float rotation) {
        drawable.setProgressRotation(rotation);
    }

    public void start() {
        drawable.start();
    }

    public void stop() {
        drawable.stop();
    }
}
