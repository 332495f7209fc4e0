/*
 * Gives RecyclerView grid cells equal gutters: each cell gets a 5 dp bottom gap, and its left and
 * right insets are split so every column ends up the same width.
 */
package com.syridex.picbook.activity;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syridex.common.util.DensityUtil;

/**
 * Grid spacing decoration.
 */
class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;

    public GridSpacingDecoration(int spanCount) {
        this.spanCount = spanCount;
        spacing = DensityUtil.dp2px(5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int column = parent.getChildAdapterPosition(view) % spanCount;
        outRect.set(0, 0, 0, spacing);
        // Example with spacing 20 px and 4 columns: column 0 gets left 20 and right 5, column 1
        // gets 15 and 10, and column 3 gets 5 and 20, so neighbouring insets always add up to 20
        // and every cell loses 25.
        outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
        outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
    }
}
