/*
 * Adds 6 dp of spacing below each grid item and splits the horizontal spacing by column, so both
 * outer edges get the full spacing and every column loses the same width.
 */
package com.syridex.picbooknew.activity;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syridex.common.util.DensityUtil;

class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    public GridSpacingDecoration(int spanCount) {
        this.spanCount = spanCount;
        this.spacing = DensityUtil.dp2px(6);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // spread the horizontal spacing evenly over the columns
        outRect.set(0, 0, 0, spacing);
        // With 3 columns and 18 px spacing, column 0 gets 18/6, column 1 gets 12/12 and column 2
        // gets 6/18 (left/right). Each gap between columns is then 18 px, and each column gives up
        // 24 px.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
    }
}
