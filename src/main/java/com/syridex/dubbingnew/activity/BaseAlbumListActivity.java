/*
 * Lays out a two-column album grid with a spacing decoration and wires the back and my-dub
 * buttons. Fetching and drawing are left to subclasses through loadData, loadPage and updateList.
 * In onCreate the views are set up, loadData runs from initViews, and then page 1 is requested.
 * Subclasses hand each answer to onItemsLoaded, which merges it into items and calls updateList.
 * The SoundManager player is paused whenever the screen leaves the foreground.
 */
package com.syridex.dubbingnew.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;

import com.syridex.core.activity.BaseActivity;
import com.syridex.core.sound.SoundManager;
import com.syridex.dubbingnew.R;
import com.syridex.common.util.DensityUtil;

import java.util.ArrayList;

/**
 * Base screen for a two-column album grid. Subclasses load data and redraw the list. This class
 * holds the list, the back and my-dub buttons, and background-music cleanup.
 */
public abstract class BaseAlbumListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected Animation inAnimation, outAnimation;

    /**
     * The track stopped through SoundManager when the activity is destroyed.
     */
    private final String bgmPath = "sound/DubListBGM.mp3";

    /**
     * Raw list shared with the subclasses' adapters; onItemsLoaded may replace it with the list it
     * is given.
     */
    public ArrayList items = new ArrayList();

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_album_list);
        initViews();
        // initViews has already called loadData by the time page 1 is requested. Page 1 replaces
        // items rather than appending to them.
        loadPage(1);
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_blue, R.color.refresh_green, R.color.refresh_yellow, R.color.refresh_red);
        refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh is switched off, and onRefresh does nothing.
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) findView(R.id.list);
        // Two columns; SpacingDecoration below gets the same count, so its column maths matches
        // the grid.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(2));

        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.btn_mydub).setOnClickListener(this);

        // Subclasses create their adapter here, after the list and its layout manager exist.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
    }

    public abstract void loadData();

    public abstract void loadPage(int index);

    /**
     * A page of 1 or lower replaces the list with the given one, and higher pages append to it.
     * Once a null list has been stored, later calls do nothing.
     */
    public void onItemsLoaded(ArrayList items, int page) {
        if (this.items != null) {
            if (page > 1) {
                // Example: items holds 20 albums and page 2 brings 20 more, so the list now holds
                // 40 and updateList redraws it.
                this.items.addAll(items);
            } else {
                // The caller's list itself becomes the activity's list, so later pages are
                // appended to that same object.
                this.items = items;
            }
            // Stops any refresh spinner, whether the page replaced the list or extended it.
            refreshLayout.setRefreshing(false);
            updateList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen only pauses the player. The background track is stopped by path only
        // when the activity is destroyed.
        SoundManager.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance().stop(bgmPath);
    }

    public abstract void updateList();

    @Override
    public void onClick(View view) {
        // Back only finishes this screen; my-dub opens MyDubbingActivity on top of it.
        if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == R.id.btn_mydub) {
            startActivity(new Intent(this, MyDubbingActivity.class));
        }
    }

    /**
     * Spaces a grid whose items each take one span, working out the column from the adapter
     * position.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;

        public SpacingDecoration(int spanCount) {
            this.spanCount = spanCount;
            // Converted from dp once, when the decoration is built.
            spacing = DensityUtil.dp2px(10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Item 5 in a two-column grid lands in column 1.
            int column = parent.getChildAdapterPosition(view) % spanCount;
            // Every item gets a dp(10) gap below it.
            outRect.set(0, 0, 0, spacing);
            // split the horizontal spacing evenly between the columns
            outRect.left = spacing - column * spacing / spanCount;
            // With spacing 30px and two columns, column 0 gets left 30 and right 15, and column 1
            // gets left 15 and right 30. Both outer edges and the middle gap come to 30.
            outRect.right = (column + 1) * spacing / spanCount;
        }
    }
}
