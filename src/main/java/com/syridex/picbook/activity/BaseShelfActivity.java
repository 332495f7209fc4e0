/*
 * Builds the shared book shelf screen: a side list of level icons, a grid of books and
 * swipe-to-refresh. onCreate inflates the layout, restores the chosen level index, wires the
 * views, then asks the subclass for books. Subclasses must fill levels in setupContent, which runs
 * before the level adapter is built over that list, and fetch books in loadBooks, which reads
 * selectedIndex. Tapping a different level enlarges its icon, scrolls the grid to the top and
 * reloads, and a pull-to-refresh reloads the same level. selectedIndex is shared by the adapter,
 * the click handler and subclasses, and survives recreation through the saved state bundle.
 */
package com.syridex.picbook.activity;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syridex.core.adapter.BaseRecyclerAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.util.ActivityHelper;
import com.syridex.picbook.R;

import java.util.ArrayList;

/**
 * Implements the refresh and click listeners itself, so initViews can pass this to the swipe
 * layout and to both title buttons.
 */
public abstract class BaseShelfActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    protected View background;
    protected ListView levelList;
    protected RecyclerView bookList;

    protected ImageView titleImage;
    protected SwipeRefreshLayout swipeRefresh;

    protected BaseRecyclerAdapter levelAdapter;
    /**
     * Icon currently drawn at 1.3x scale, kept so highlightLevel can shrink it back when another
     * level is chosen.
     */
    protected View selectedLevelView;
    /**
     * Index into levels of the chosen level; it starts at 0, so a fresh screen opens on the first
     * level.
     */
    protected int selectedIndex;
    protected ArrayList<String> levels;
    /**
     * Column count shared by the grid layout manager and the spacing decoration, so both use the
     * same value.
     */
    protected int spanCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only after setContentLayout. selectedIndex must be restored before initViews
        // highlights it and loadBooks reads it. loadBooks runs inside the subclass's
        // super.onCreate, before the subclass's own onCreate body.
        setContentLayout(R.layout.pb_activity_book_shelf);
        if (savedInstanceState != null) {
            // Uses the same "index" key that onSaveInstanceState writes.
            selectedIndex = savedInstanceState.getInt("index");
        }
        initSpanCount();
        initViews();
        loadBooks();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", selectedIndex);
    }

    private void initSpanCount() {
        spanCount = 4;
    }

    private void initViews() {
        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.btn_tips).setOnClickListener(this);
        background = findView(R.id.rl_bg);
        titleImage = (ImageView) findView(R.id.title);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.refresh_blue, R.color.refresh_green,
                R.color.refresh_yellow, R.color.refresh_red);
        swipeRefresh.setOnRefreshListener(this);

        bookList = (RecyclerView) findView(R.id.book_list);
        bookList.setLayoutManager(new GridLayoutManager(this, spanCount));
        bookList.addItemDecoration(new GridSpacingDecoration(spanCount));

        levelList = (ListView) findView(R.id.level_list);
        // setupContent must assign levels here, because the adapter below is built over that list.
        setupContent();
        levelAdapter = new BaseRecyclerAdapter<String>(levels) {
            @Override
            public int getLayoutId(int position) {
                return R.layout.pb_list_item_level;
            }

            @Override
            public void convert(ViewHolder holder, String item, int position, ViewGroup parent) {
                ImageView imageView = ((ImageView) holder.findView(R.id.iv_level));
                // Every row is rebound on notifyDataSetChanged, so each row either takes the
                // highlight or undoes it; a recycled view would otherwise keep a stale 1.3x scale.
                if (selectedIndex == position) {
                    highlightLevel(imageView);
                    imageView.setSelected(true);
                } else {
                    // highlightLevel skips a view equal to selectedLevelView, so without this
                    // reset a recycled icon set back to 1x here and later bound to the selected
                    // row would stay small.
                    if (imageView == selectedLevelView) selectedLevelView = null;
                    imageView.setScaleX(1f);
                    imageView.setScaleY(1f);
                    imageView.setSelected(false);
                }
                imageView.setImageResource(getLevelIconRes(item));
            }
        };
        levelList.setAdapter(levelAdapter);
        levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current level again does nothing, so no duplicate request is sent.
                if (selectedIndex != position) {
                    bookList.scrollToPosition(0);
                    selectedIndex = position;
                    // The row's tag is cast to the adapter's ViewHolder, giving the tapped icon
                    // for an immediate highlight before the rows are rebound.
                    ViewHolder holder = (ViewHolder) view.getTag();
                    highlightLevel(holder.findView(R.id.iv_level));
                    loadBooks();
                    // Rebinds all rows so the previously selected row goes through the unselected
                    // branch of convert.
                    levelAdapter.notifyDataSetChanged();
                }
            }
        });

        // 在特定宿主应用中隐藏返回按钮
        if (getPackageName().contains("qupeiyin") || getPackageName().contains("zuoyebang")) {
            // INVISIBLE rather than GONE, so the button's space in the layout is kept.
            findView(R.id.btn_back).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_tips) {
            ActivityHelper.showTips(this);
        }
    }

    /**
     * Scales the given icon to 1.3x and returns the previous one to 1x; passing the view that is
     * already highlighted does nothing. Example: tapping row 2 while row 0 is enlarged sets row 0
     * to 1.0 and row 2 to 1.3.
     */
    protected void highlightLevel(View imageView) {
        if (imageView != selectedLevelView) {
            if (selectedLevelView != null) {
                selectedLevelView.setScaleX(1f);
                selectedLevelView.setScaleY(1f);
            }
            imageView.setScaleX(1.3f);
            imageView.setScaleY(1.3f);
            selectedLevelView = imageView;
        }
    }

    /**
     * Called from onCreate, after a level tap and on refresh; an implementation must stop the
     * spinner started by onRefresh, since nothing in this class turns it off.
     */
    public abstract void loadBooks();

    /**
     * Runs inside initViews after the title and background views are found and before the level
     * adapter is created; it must set levels.
     */
    public abstract void setupContent();

    /**
     * Maps one entry of levels to the icon drawn in its row.
     */
    @DrawableRes
    public abstract int getLevelIconRes(String level);

    @Override
    public void onRefresh() {
        loadBooks();
    }
}
