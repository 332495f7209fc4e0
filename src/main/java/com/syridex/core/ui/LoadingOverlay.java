/*
 * Shows a centered progress spinner over an activity's content. The spinner is added to the
 * content frame on its first show; after that, show and hide only change its visibility.
 */
package com.syridex.core.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner over a screen's content while it loads.
 */
public class LoadingOverlay {
    private final Activity activity;
    private View view;

    public LoadingOverlay(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (view == null) {
            // Built on the first show rather than in the constructor, which runs while the
            // activity itself is still being constructed.
            view = new ProgressBar(activity);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (view != null) {
            // Before any show there is no view, so hide does nothing.
            view.setVisibility(View.GONE);
        }
    }
}
