/*
 * Shows books grouped by grade. Each tab stands for one grade level, and choosing a tab requests
 * that grade's book list and shows it in a three-column RecyclerView grid. The first load creates
 * the adapter, and later loads replace its list. Tapping a book opens BookDetailActivity in auto
 * mode with the book's id. Swipe-to-refresh is styled but kept disabled.
 */
package com.syridex.picbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.syridex.common.util.DensityUtil;
import com.syridex.common.util.ResourceUtil;
import com.syridex.rx.ApiCallback;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.picbook.R;
import com.syridex.picbook.adapter.BookListAdapter;
import com.syridex.picbook.bean.JZBooks;

import java.util.ArrayList;

public class BookShelfActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

    private static final int GRID_SPAN_COUNT = 3;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TabLayout tabLayout;

    private ArrayList<JZBooks.JZBook> books;
    /**
     * tabTitles and gradeLevels are parallel arrays. The selected tab's index picks the grade
     * level sent to the server, so gradeLevels needs at least as many entries as there are tabs.
     */
    private String[] tabTitles;
    private String[] gradeLevels;

    private BookListAdapter bookAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pb_activity_book_shelf_new);

        tabTitles = getResources().getStringArray(R.array.tabs);
        gradeLevels = getResources().getStringArray(R.array.grade_level);

        initViews();
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        // initialize tablayout
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(ResourceUtil.getColor(R.color.tabTextColor),
                ResourceUtil.getColor(R.color.tabTextColor));
        tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dp2px(4));
        tabLayout.setSelectedTabIndicatorColor(ResourceUtil.getColor(R.color.tabIndicatorColor));
        // Only a new selection reloads; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadBooksForSelectedTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // initialize refresh layout
        refreshLayout.setColorSchemeResources(R.color.refresh_blue, R.color.refresh_green,
                R.color.refresh_yellow, R.color.refresh_red);
        refreshLayout.setOnRefreshListener(this);
        // Disabled, so the swipe gesture never reaches onRefresh.
        refreshLayout.setEnabled(false);

        // initialize recyclerview
        recyclerView.setLayoutManager(new GridLayoutManager(this, GRID_SPAN_COUNT));
        recyclerView.addItemDecoration(new GridSpacingDecoration(GRID_SPAN_COUNT));

        // The listener is added after the tabs, so no selection event fires for the first tab, and
        // the first list is loaded here instead.
        loadBooksForSelectedTab();
    }

    private void loadBooksForSelectedTab() {
        // Requests the app_index list for one grade level, so selecting tab 2 sends
        // gradeLevels[2]. Caching is turned on for this request.
        ApiRequest.create(1, ApiUrls.bookUrl)
                .setCache(true)
                .setType(new TypeToken<JZBooks>() {
                }.getType())
                .addParams("action", "app_index", "grade_level", gradeLevels[tabLayout.getSelectedTabPosition()])
                .execute(new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        JZBooks jzBooks = (JZBooks) result;
                        super.onSuccess(jzBooks);
                        showBooks(jzBooks);
                    }
                });
    }

    private void showBooks(JZBooks result) {
        // A null result is ignored and leaves the current list and the refresh indicator
        // unchanged.
        if (result != null) {
            refreshLayout.setRefreshing(false);
            books = result.books;
            updateAdapter();
        }
    }

    private void updateAdapter() {
        // The click listener reads the books field at tap time, so after later loads a position
        // maps into the newest list.
        if (bookAdapter == null) {
            bookAdapter = new BookListAdapter(books);
            bookAdapter.setOnItemClickListener(new BookListAdapter.BookListItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            openDetail(BookDetailActivity.TYPE_AUTO, books.get(position).id);
                        }
                    });

            recyclerView.setAdapter(bookAdapter);
        } else {
            bookAdapter.setBooks(books);
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Passes the book id under "book" and the mode under "type", the two extras BookDetailActivity
     * reads.
     */
    private void openDetail(int type, String bookId) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("book", bookId);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
