/*
 * A LinearLayoutManager that sizes its RecyclerView to the full content rather than the viewport.
 * onMeasure asks the recycler for a view at every adapter position, and measureChild measures it,
 * writes its margin-inclusive size into tmpSize and recycles it. The sizes are summed along the
 * orientation, and then any EXACTLY spec replaces the computed size.
 */
package com.syridex.englishnew.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Size comes from the children. Along the orientation their sizes are summed, and across it the
 * first child's size is used. The result goes to setMeasuredDimension.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    /**
     * A scratch array reused for every child, with index 0 holding width and index 1 holding
     * height, margins included. If measuring an item throws, the array keeps the previous item's
     * size, and that size is counted again.
     */
    private int[] tmpSize;

    public FullyLinearLayoutManager(Context context) {
        super(context);
        tmpSize = new int[2];
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        tmpSize = new int[2];
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        // With no items the size stays 0 x 0 unless a spec is EXACTLY.
        int totalCount = getItemCount();
        for (int i=0; i< totalCount; i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), tmpSize);

            // horizontal: widths add up, the first child gives the height
            if (getOrientation() == HORIZONTAL) {
                width = width + tmpSize[0];
                if (i == 0) {
                    height = tmpSize[1];
                }
            }
            else {
                height = height + tmpSize[1];
                if (i == 0) {
                    width = tmpSize[0];
                }
            }
        }

        // Only EXACTLY replaces the sum; AT_MOST and UNSPECIFIED fall through and keep it
        // unclamped. For vertical lists with three 50px children, EXACTLY 400 gives 400, and
        // AT_MOST 100 gives 150.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    /**
     * The manager's padding is subtracted through getChildMeasureSpec. Each child is recycled
     * right after measuring, so layout can reuse it.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] tmpDimensions) {
        // Any exception is caught and printed, leaving tmpDimensions unchanged.
        try {
            View child = recycler.getViewForPosition(position);
            if (child != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                child.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                        ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height));
                tmpDimensions[0] = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                tmpDimensions[1] = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

                recycler.recycleView(child);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
