/*
 * Calls onLoadMore when a downward scroll brings the last visible grid item within THRESHOLD of
 * the end, then does not ask again until the item count has grown.
 */
package com.syridex.core.listener;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for more once the grid is scrolled near its end, and again only after the items grew.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /** How many items from the end the next page is asked for. */
    private static final int THRESHOLD = 4;

    private final GridLayoutManager layoutManager;
    private int lastTotal;
    private boolean loading;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // A count above the last one seen means the page arrived; if a load adds nothing, loading
        // stays true until reset.
        if (loading && total > lastTotal) {
            loading = false;
        }
        lastTotal = total;
        // With 20 items, reaching position 16 or beyond triggers a load; dy > 0 ignores upward
        // scrolls and layout passes.
        if (!loading && dy > 0 && layoutManager.findLastVisibleItemPosition() >= total - THRESHOLD) {
            loading = true;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();

    /**
     * The list starts again from its first page.
     */
    public void reset() {
        // Call this when the list is cleared for a fresh first page, or a pending load would stay
        // stuck on the smaller count.
        lastTotal = 0;
        loading = false;
    }
}
