/*
 * A load-more footer for SwipeToLoadLayout that drives a GoogleCircleProgressView found by id
 * googleProgress. During a drag it fades in and rotates the arc in step with the drag distance. It
 * spins while loading, and on reset it stops and becomes fully opaque again. Footer height and
 * final offset come from dimension resources read in the constructor.
 */
package com.syridex.englishnew.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.syridex.zuoyehe.R;

public class GoogleCircleHookLoadMoreFooterView extends FrameLayout implements SwipeLoadMoreTrigger, SwipeTrigger {
    private GoogleCircleProgressView progressView;

    private int footerHeight;
    private int finalOffset;

    public GoogleCircleHookLoadMoreFooterView(Context context) {
        this(context, null);
    }

    public GoogleCircleHookLoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleCircleHookLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        footerHeight = context.getResources().getDimensionPixelOffset(R.dimen.load_more_footer_height_google);
        finalOffset = context.getResources().getDimensionPixelOffset(R.dimen.load_more_final_offset_google);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = (GoogleCircleProgressView) findViewById(R.id.googleProgress);
        progressView.setColorSchemeResources(R.color.google_blue, R.color.google_red, R.color.google_yellow, R.color.google_green);
        // Trimming from 0 to 0.75 shows three quarters of the arc; onPrepare sets this again
        // before each pull.
        progressView.setTrim(0, 0.75f);
    }

    @Override
    public void onLoadMore() {
        progressView.start();
    }

    @Override
    public void onPrepare() {
        progressView.setTrim(0, 0.75f);
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // Negating y means a negative y gives a positive alpha: y = -60 with footerHeight 120
        // gives 0.5.
        float percent = -y / (float) footerHeight;
        ViewCompat.setAlpha(progressView, percent);
        // Rotation follows the drag only until the load completes.
        if (!isComplete) {
            progressView.setProgressRotation(-y / (float) finalOffset);
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {
        progressView.stop();
        ViewCompat.setAlpha(progressView, 1.0f);
    }
}
