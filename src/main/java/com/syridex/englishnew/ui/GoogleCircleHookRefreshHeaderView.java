/*
 * A pull-to-refresh header for SwipeToLoadLayout that drives a GoogleCircleProgressView found by
 * id googleProgress. While pulled, it fades in and rotates in proportion to the drag distance. It
 * spins while refreshing, shrinks away on completion, and has its alpha and scale restored on
 * reset. Header height and final offset come from dimension resources read in the constructor.
 */
package com.syridex.englishnew.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.syridex.zuoyehe.R;

public class GoogleCircleHookRefreshHeaderView extends FrameLayout implements SwipeRefreshTrigger, SwipeTrigger {
    private GoogleCircleProgressView progressView;

    private int headerHeight;
    private int finalOffset;

    public GoogleCircleHookRefreshHeaderView(Context context) {
        this(context, null);
    }

    public GoogleCircleHookRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleCircleHookRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        headerHeight = context.getResources().getDimensionPixelOffset(R.dimen.refresh_header_height_google);
        finalOffset = context.getResources().getDimensionPixelOffset(R.dimen.refresh_final_offset_google);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = (GoogleCircleProgressView) findViewById(R.id.googleProgress);
        progressView.setColorSchemeResources(R.color.google_blue, R.color.google_red, R.color.google_yellow, R.color.google_green);
        progressView.setTrim(0, 0.75f);
    }

    @Override
    public void onRefresh() {
        progressView.start();
    }

    @Override
    public void onPrepare() {
        progressView.setTrim(0, 0.75f);
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // Alpha grows with the pull: y = 60 with headerHeight 120 gives 0.5, and y equal to
        // headerHeight gives full opacity.
        float percent = y / (float) headerHeight;
        ViewCompat.setAlpha(progressView, percent);
        if (!isComplete) {
            // Rotation is measured against finalOffset and stops changing once the refresh
            // completes.
            progressView.setProgressRotation(y / (float) finalOffset);
        }
    }

    @Override
    public void onRelease() {

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onComplete() {
        // The property animator starts by itself and scales the view to zero over 300 ms; onReset
        // brings the scale back to 1.
        progressView.animate().scaleX(0).scaleY(0).setDuration(300);
    }

    @Override
    public void onReset() {
        // After stopping, three values are set back to 1.0f, so the next pull does not start from
        // the state left by onMove and onComplete.
        progressView.stop();
        ViewCompat.setAlpha(progressView, 1.0f);
        ViewCompat.setScaleX(progressView, 1.0f);
        ViewCompat.setScaleY(progressView, 1.0f);
    }
}
