/*
 * Centred row of three star images whose first N show gold, set through setGold. The stars start
 * all grey.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syridex.picbook.R;

/**
 * The three stars of a finished reading; the ones earned are gold.
 */
public class BookFinishUi extends LinearLayout {
    private final ImageView[] stars = new ImageView[3];

    public BookFinishUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < stars.length; i++) {
            stars[i] = new ImageView(context);
            addView(stars[i]);
        }
        setGold(0);
    }

    public void setGold(int count) {
        for (int i = 0; i < stars.length; i++) {
            // Star i is gold when i < count: count 2 gives gold, gold, grey. Zero or less leaves
            // all stars grey, and three or more makes all gold.
            stars[i].setImageResource(i < count ? R.drawable.pb_star_gold : R.drawable.pb_star_grey);
        }
    }
}
