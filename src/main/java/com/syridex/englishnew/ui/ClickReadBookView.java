/*
 * Shows a zoomable page image with clickable track regions, whose corners are stored as fractions
 * of the image and mapped to screen rects whenever the zoom transform or image bounds change. A
 * single tap is hit-tested against those mapped rects, posts an IntPair of page and track, and
 * hands the track to onTrackClick. onTrackClick either highlights the current track at once or
 * slides the highlight from the old rect to the new one with an ObjectAnimator that drives
 * setRectPosition. Once the highlight lands, it posts IntSize for type 1 or IntRange for type 2.
 * The flags selected and animating, plus currentIndex, decide what onDraw paints.
 */
package com.syridex.englishnew.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.facebook.samples.zoomable.DoubleTapGestureListener;
import com.facebook.samples.zoomable.ZoomableDraweeView;
import com.syridex.rx.EventBus;
import android.animation.AnimatorListenerAdapter;
import com.syridex.englishnew.bean.ClickReadBookData;
import com.syridex.englishnew.bookindex.pairs.IntPair;
import com.syridex.englishnew.bookindex.pairs.IntRange;
import com.syridex.englishnew.bookindex.pairs.IntSize;
import com.syridex.englishnew.storage.ViewUtils;
import com.syridex.zuoyehe.R;

import java.util.ArrayList;
import java.util.List;

public class ClickReadBookView extends ZoomableDraweeView {
    /**
     * One decelerating interpolator is shared by all instances for the highlight slide.
     */
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Corner radius in pixels, used for both the show-all outlines and the highlight.
     */
    private static final float CORNER_RADIUS = 6f;

    /**
     * When true, onDraw outlines every track rect with a 4px black stroke.
     */
    private boolean showAll = false;
    private List<ClickReadBookData.TrackInfo> trackInfos;
    private int pageIndex;

    private Paint strokePaint;
    private Paint fillPaint;

    private ObjectAnimator animator;
    /**
     * selected paints the highlight on currentIndex, and animating paints it on animRect instead;
     * onAnimationEnd swaps one flag for the other.
     */
    private boolean selected;
    private boolean animating;
    /**
     * Starts at 0, so the first click on any other track slides the highlight out from track 0's
     * rect.
     */
    private int currentIndex;
    private RectF startRect;
    private RectF endRect;
    private RectF animRect;

    private class SingleTapListener extends DoubleTapGestureListener {
        public SingleTapListener(ClickReadBookView view) {
            super(view);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps during a highlight slide return false without posting anything.
            if (animating) return false;
            if (trackInfos == null) return false;
            int i = 0;
            // The first rect that contains the tap wins, and its list position is posted together
            // with pageIndex.
            for (ClickReadBookData.TrackInfo item: trackInfos) {
                if (ViewUtils.contains(e.getX(), e.getY(), item.rectF)) {
                    EventBus.getInstance().post(new IntPair(pageIndex, i));
                    // Type 1 makes onTrackClick post IntSize once the highlight is in place.
                    ClickReadBookView.this.onTrackClick(i, 1);
                    return true;
                }
                i ++;
            }
            return false;
        }
    }

    public ClickReadBookView(Context context) {
        super(context);
        // animRect is created before anything can call setRectPosition, which writes into it
        // rather than allocating.
        animRect = new RectF();
        init();
    }

    public ClickReadBookView(Context context, AttributeSet attr) {
        super(context, attr);
        animRect = new RectF();
        init();
    }

    public ClickReadBookView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        animRect = new RectF();
        init();
    }

    private void init() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);

        fillPaint = new Paint();
        fillPaint.setStrokeWidth(2);
        fillPaint.setColor(getResources().getColor(R.color.diandu_select_text));

        setTapListener(new SingleTapListener(ClickReadBookView.this));
    }

    /**
     * A null or empty list becomes an empty ArrayList, so the draw, mapping and hit-test loops run
     * zero times. A non-empty list is mapped at once with the current transform, so taps hit the
     * right places before any zoom.
     */
    public void setData(int pageIndex, List<ClickReadBookData.TrackInfo> list) {
        this.pageIndex = pageIndex;
        if (list != null && list.size() > 0) {
            trackInfos = list;
            final Matrix transform = mZoomableController.getTransform();
            updateTrackRects(transform);
        }
        else {
            trackInfos = new ArrayList<>();
        }
    }

    @Override
    protected void updateZoomableControllerBounds() {
        // New controller bounds change where the image sits, so the track rects are remapped
        // against the current transform.
        super.updateZoomableControllerBounds();
        final Matrix transform = mZoomableController.getTransform();
        updateTrackRects(transform);
    }

    @Override
    protected void onTransformChanged(Matrix transform) {
        // Rects are remapped before the superclass handles the new transform.
        updateTrackRects(transform);
        super.onTransformChanged(transform);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showAll) {
            strokePaint.setStrokeWidth(4);
            for (ClickReadBookData.TrackInfo item: trackInfos) {
                canvas.drawRoundRect(item.rectF, CORNER_RADIUS, CORNER_RADIUS, strokePaint);
            }
        }
        if (selected) {
            drawHighlight(canvas, trackInfos.get(currentIndex).rectF);
        }
        if (animating && animRect != null) {
            drawHighlight(canvas, animRect);
        }
    }

    public void setShowAllKuang(boolean show) {
        showAll = show;
        invalidate();
    }

    public List<ClickReadBookData.TrackInfo> getTrackInfos() {
        return trackInfos;
    }

    /**
     * Listeners are removed before cancel, because cancelling an Android animator also calls
     * onAnimationEnd. Without this, the cancelled slide would still move currentIndex and post an
     * event.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        animating = false;
        if (selected) {
            selected = false;
        }
        invalidate();
    }

    /**
     * With animRect null, onDraw skips the animated highlight.
     */
    public void clearRects() {
        animRect = null;
        startRect = null;
        endRect = null;
    }

    public void reset() {
        animating = false;
        selected = false;
        invalidate();
    }

    /**
     * Clicking the track that is already current highlights it and posts at once. Any other index
     * slides the highlight for 300 ms and posts at the end. A type other than 1 or 2 posts
     * nothing. For example, with currentIndex 0 and index 3, the slide runs from track 0's rect to
     * track 3's, and then currentIndex becomes 3.
     */
    public void onTrackClick(final int index, final int type) {
        if (currentIndex == index) {
            selected = true;
            invalidate();
            if (type == 1) {
                EventBus.getInstance().post(new IntSize(pageIndex, index));
            }
            else if (type == 2) {
                EventBus.getInstance().post(new IntRange(pageIndex, index));
            }
        }
        else {
            // These are the live rectF objects, so a zoom during the slide also moves the slide's
            // endpoints.
            startRect = trackInfos.get(currentIndex).rectF;
            endRect = trackInfos.get(index).rectF;

            selected = false;
            animating = true;
            // Animates the highlight from the current track to the new one via setRectPosition
            animator = ObjectAnimator.ofFloat(this, "rectPosition", 0f, 1f);
            animator.setInterpolator(INTERPOLATOR);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    currentIndex = index;
                    animating = false;
                    selected = true;
                    invalidate();
                    if (type == 1) {
                        EventBus.getInstance().post(new IntSize(pageIndex, index));
                    }
                    else if (type == 2) {
                        EventBus.getInstance().post(new IntRange(pageIndex, index));
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Each edge is interpolated linearly. At offset 0.5, with a start left of 100 and an end left
     * of 300, the left edge is 200.
     */
    public void setRectPosition(float offset) {
        if (startRect == null || endRect == null) return;

        float l = startRect.left + (endRect.left - startRect.left) * offset;
        float t = startRect.top + (endRect.top - startRect.top) * offset;
        float r = startRect.right + (endRect.right - startRect.right) * offset;
        float b = startRect.bottom + (endRect.bottom - startRect.bottom) * offset;
        animRect.set(l, t, r, b);
        invalidate();
    }

    /**
     * Draws with one paint in two passes: a half-alpha fill, then an opaque 2px outline over the
     * same rounded rect.
     */
    private void drawHighlight(Canvas canvas, RectF rect) {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(128);
        canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, fillPaint);

        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setAlpha(255);
        canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, fillPaint);
    }

    // Maps the normalized track coordinates onto the currently displayed image
    private void updateTrackRects(Matrix transform) {
        // Only translation and scale are read, so any skew or rotation in the matrix is ignored.
        float[] matrix = new float[9];
        transform.getValues(matrix);
        float tx = matrix[Matrix.MTRANS_X];
        float ty = matrix[Matrix.MTRANS_Y];
        float sx = matrix[Matrix.MSCALE_X];
        float sy = matrix[Matrix.MSCALE_Y];

        float iw = mImageBounds.width() * sx;
        float ih = mImageBounds.height() * sy;
        // The image's on-screen origin is its bounds offset scaled and then translated. With
        // bounds left 0, width 1000, sx 0.5 and tx 20, a track_left of 0.2 maps to 20 + 0.2 * 500
        // = 120.
        float ix = tx + mImageBounds.left * sx;
        float iy = ty + mImageBounds.top * sy;

        for (ClickReadBookData.TrackInfo item: trackInfos) {
            float l = ix + item.track_left * iw;
            float t = iy + item.track_top * ih;
            float r = ix + item.track_right * iw;
            float b = iy + item.track_bottom * ih;
            item.rectF.set(l, t, r, b);
        }
    }
}
