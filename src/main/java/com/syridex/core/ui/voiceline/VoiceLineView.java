/*
 * Draws a sine wave around the view's vertical middle whose height follows the last volume set;
 * each setVolume redraws it.
 */
package com.syridex.core.ui.voiceline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wave across the view whose height follows the speaker's volume (0 to 30).
 */
public class VoiceLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int volume;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        paint.setStrokeWidth(4);
    }

    public void setVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        // Volume is capped at 30: on a 100 px tall view, volume 15 gives an amplitude of 25 and
        // volume 30 gives the full half-height of 50.
        float amplitude = middle * Math.min(volume, 30) / 30f;
        float lastX = 0;
        float lastY = middle;
        // Joins 4 px segments starting at x 0; one period of the wave is 2π times 12, about 75 px.
        for (int x = 4; x <= getWidth(); x += 4) {
            float y = middle + amplitude * (float) Math.sin(x / 12.0);
            canvas.drawLine(lastX, lastY, x, y, paint);
            lastX = x;
            lastY = y;
        }
    }
}
