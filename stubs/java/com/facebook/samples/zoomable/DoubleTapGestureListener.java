/*
 * Stand-in for the zoomable view of the Fresco samples (com.facebook.samples.zoomable), which no
 * registry serves: written from this app's calls, members the app uses only.
 */
package com.facebook.samples.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A double tap zooms the view in to 2x at the tap, and a second one back out to 1x.
 */
public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ZoomableDraweeView view;

    public DoubleTapGestureListener(ZoomableDraweeView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean zoomed = view.mZoomableController.getScale() > 1f;
        view.zoomBy(zoomed ? 0f : 2f, e.getX(), e.getY());
        return true;
    }
}
