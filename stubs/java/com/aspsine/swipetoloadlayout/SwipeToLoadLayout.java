/*
 * Stand-in for the SwipeToLoadLayout library (com.aspsine.swipetoloadlayout), which no registry serves:
 * written from this app's calls, members the app uses only.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds a header (id swipe_refresh_header), a scrolling target (swipe_target) and a footer
 * (swipe_load_more_footer). Pulling the target down from its top by the header's height refreshes;
 * pulling it up from its end by the footer's height loads more.
 */
public class SwipeToLoadLayout extends ViewGroup {
    private View header;
    private View target;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private final int touchSlop;
    private float downY;
    /**
     * How far the target is pulled: positive down, negative up.
     */
    private int offset;
    private boolean dragging;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = findViewById(id("swipe_refresh_header"));
        target = findViewById(id("swipe_target"));
        footer = findViewById(id("swipe_load_more_footer"));
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * true starts a refresh (when refreshing is enabled and nothing runs); false ends it.
     */
    public void setRefreshing(boolean refresh) {
        if (refresh) {
            if (!refreshEnabled || refreshing || loadingMore) return;
            refreshing = true;
            start(header, height(header));
            ((SwipeRefreshTrigger) header).onRefresh();
            if (refreshListener != null) refreshListener.onRefresh();
        } else if (refreshing) {
            refreshing = false;
            finish(header);
        }
    }

    /**
     * true starts loading more (when it is enabled and nothing runs); false ends it.
     */
    public void setLoadingMore(boolean loadMore) {
        if (loadMore) {
            if (!loadMoreEnabled || refreshing || loadingMore) return;
            loadingMore = true;
            start(footer, -height(footer));
            ((SwipeLoadMoreTrigger) footer).onLoadMore();
            if (loadMoreListener != null) loadMoreListener.onLoadMore();
        } else if (loadingMore) {
            loadingMore = false;
            finish(footer);
        }
    }

    private void start(View trigger, int to) {
        if (!dragging) ((SwipeTrigger) trigger).onPrepare();
        dragging = false;
        // The pull jumps straight to its new offset in one layout pass, with no animation, unlike
        // SwipeToLoadLayout, which scrolls the header or footer into place and back over time.
        moveTo(to, true);
        ((SwipeTrigger) trigger).onRelease();
    }

    private void finish(View trigger) {
        ((SwipeTrigger) trigger).onComplete();
        // The target snaps back to rest at once here; the library animates this return as well.
        moveTo(0, true);
        ((SwipeTrigger) trigger).onReset();
    }

    private static int height(View view) {
        return view == null ? 0 : view.getMeasuredHeight();
    }

    private void moveTo(int y, boolean complete) {
        offset = y;
        View trigger = y > 0 ? header : y < 0 ? footer : null;
        if (trigger instanceof SwipeTrigger) ((SwipeTrigger) trigger).onMove(y, complete, !dragging);
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore || target == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                boolean down = dy > touchSlop && refreshEnabled && !target.canScrollVertically(-1);
                boolean up = dy < -touchSlop && loadMoreEnabled && !target.canScrollVertically(1);
                if (down || up) {
                    dragging = true;
                    ((SwipeTrigger) (down ? header : footer)).onPrepare();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        int dy = (int) (ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // a pull keeps its direction
                moveTo(offset >= 0 ? Math.max(dy, 0) : Math.min(dy, 0), false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset > 0 && offset >= height(header)) {
                    setRefreshing(true);
                } else if (offset < 0 && -offset >= height(footer)) {
                    setLoadingMore(true);
                } else {
                    View trigger = offset > 0 ? header : footer;
                    dragging = false;
                    moveTo(0, true);
                    ((SwipeTrigger) trigger).onReset();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child == target ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom() + offset;
        if (header != null) header.layout(left, top - height(header), right, top);
        if (target != null) target.layout(left, top, right, bottom);
        if (footer != null) footer.layout(left, bottom, right, bottom + height(footer));
    }
}
