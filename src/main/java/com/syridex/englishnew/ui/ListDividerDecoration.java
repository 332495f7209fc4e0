/*
 * Leaves space pixels below every list item and paints those gaps in spaceColor, from the list's
 * left padding to its right padding. Painting covers each visible child except the last one on
 * screen.
 */
package com.syridex.englishnew.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    int space;
    private Paint dividerPaint;

    public ListDividerDecoration(int space, int spaceColor) {
        this.space = space;
        dividerPaint = new Paint();
        dividerPaint.setColor(spaceColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the bottom offset, the last one included, but onDraw never paints the
        // gap under the last visible child.
        outRect.set(0, 0, 0, space);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // With zero or one visible child, the loop does not run.
        for (int i = 0; i < childCount-1; i++) {
            View childView = parent.getChildAt(i);
            // getBottom excludes the decoration offset, so each rect fills exactly the reserved
            // gap below the child.
            int top = childView.getBottom();
            int bottom = top + space;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }
}
