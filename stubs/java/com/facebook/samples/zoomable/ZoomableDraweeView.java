/*
 * Stand-in for the zoomable view of the Fresco samples (com.facebook.samples.zoomable), which no
 * registry serves: written from this app's calls, members the app uses only.
 */
package com.facebook.samples.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;

/**
 * A Drawee image, fitted into the view, that pinches to zoom (1x to 3x) and pans while zoomed.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {
    static final float MAX_SCALE = 3f;

    /**
     * The zoom and pan applied to the fitted image.
     */
    public static class ZoomableController {
        final Matrix transform = new Matrix();

        public Matrix getTransform() {
            return transform;
        }

        float getScale() {
            float[] values = new float[9];
            transform.getValues(values);
            return values[Matrix.MSCALE_X];
        }
    }

    protected final ZoomableController mZoomableController = new ZoomableController();
    /**
     * The fitted image in view coordinates, before zoom and pan.
     */
    protected final RectF mImageBounds = new RectF();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener();

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return tapListener.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mZoomableController.getScale() <= 1f) return false;
                // The pan here follows the finger with no bound, so a zoomed image can be dragged
                // out of the view; the Fresco sample's default zoomable controller instead limits
                // the translation so that the zoomed image keeps filling the view.
                mZoomableController.transform.postTranslate(-dx, -dy);
                onTransformChanged(mZoomableController.transform);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        tapListener = listener;
    }

    public void setIsLongpressEnabled(boolean enabled) {
        gestureDetector.setIsLongpressEnabled(enabled);
    }

    @Override
    public void setController(DraweeController controller) {
        if (controller instanceof AbstractDraweeController) {
            // the image bounds are known once the image is set
            ((AbstractDraweeController) controller).addControllerListener(new BaseControllerListener<Object>() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    updateZoomableControllerBounds();
                }
            });
        }
        super.setController(controller);
    }

    /**
     * Multiplies the zoom by factor around (x, y), within 1x and MAX_SCALE; at 1x the pan is dropped.
     */
    void zoomBy(float factor, float x, float y) {
        float scale = mZoomableController.getScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        if (target == 1f) {
            mZoomableController.transform.reset();
        } else {
            mZoomableController.transform.postScale(target / scale, target / scale, x, y);
        }
        onTransformChanged(mZoomableController.transform);
    }

    protected void updateZoomableControllerBounds() {
        getHierarchy().getActualImageBounds(mImageBounds);
    }

    protected void onTransformChanged(Matrix transform) {
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateZoomableControllerBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // while zoomed the pan is ours, not the pager's
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(mZoomableController.getScale() > 1f);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.concat(mZoomableController.transform);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
