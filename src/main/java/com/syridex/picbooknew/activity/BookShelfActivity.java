/*
 * Shows a three-column grid of books for the grade level picked by a tab and opens a tapped book
 * in BookDetailActivity in read mode. Tab titles and grade levels are two string arrays matched by
 * index, so the selected tab position chooses the grade_level request parameter. Each tab
 * selection calls loadBooks, whose callback passes the list to onBooksLoaded; that creates
 * BookAdapter once and later only swaps its list. A full-screen tips dialog appears on the first
 * resume and whenever help is tapped.
 */
package com.syridex.picbooknew.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.syridex.common.prefs.PrefsHelper;
import com.syridex.common.util.DensityUtil;
import com.syridex.common.util.ResourceUtil;
import com.syridex.core.analytics.Analytics;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.picbook.bean.JZBooks;
import com.syridex.picbooknew.R;
import com.syridex.picbooknew.adapter.BookAdapter;
import com.syridex.rx.ApiCallback;

import java.util.ArrayList;

public class BookShelfActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private static final int SPAN_COUNT = 3;

	private TabLayout tabLayout;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private BookAdapter adapter;
	private ArrayList<JZBooks.JZBook> books;
	private String[] tabTitles;
	private String[] gradeLevels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pb_activity_book_shelf_new);
		tabTitles = getResources().getStringArray(R.array.tabs);
		// gradeLevels is indexed by the selected tab position, so it needs at least as many
		// entries as tabTitles.
		gradeLevels = getResources().getStringArray(R.array.grade_level);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// show the tips dialog only the first time this screen is opened
		if (!PrefsHelper.getInstance().getBoolean(getClass().getSimpleName(), false)) {
			showTipsDialog();
			// The flag is keyed by this class's simple name and written right after showing, so
			// the dialog counts as seen even if closed at once.
			PrefsHelper.getInstance().putBoolean(getClass().getSimpleName(), true);
		}
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_help).setOnClickListener(this);
		tabLayout = (TabLayout) findViewById(R.id.tablayout);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		for (int i = 0; i < tabTitles.length; i++) {
			tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
		}
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setSelectedTabIndicatorHeight(0);
		tabLayout.setTabTextColors(ResourceUtil.getColor(R.color.tabTextColorNormal), ResourceUtil.getColor(R.color.tabTextColorSelected));
		// The listener is added after the tabs, so TabLayout's automatic selection of the first
		// tab does not trigger a load; the explicit loadBooks call at the end covers it.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				loadBooks();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		refreshLayout.setColorSchemeResources(R.color.refresh_blue, R.color.refresh_green, R.color.refresh_yellow,
				R.color.refresh_red);
		refreshLayout.setOnRefreshListener(this);
		// Disabled, so the swipe gesture never starts a refresh; onBooksLoaded still clears any
		// refreshing indicator.
		refreshLayout.setEnabled(false);
		recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
		recyclerView.addItemDecoration(new GridSpacingDecoration(SPAN_COUNT));
		// The first tab is selected by default, so this first request uses gradeLevels[0].
		loadBooks();
	}

	private void loadBooks() {
		// Results may come from the cache. The response passes through the callback's own
		// onSuccess before reaching onBooksLoaded.
		ApiRequest.create(1, ApiUrls.bookUrl)
				.setCache(true)
				.setType(new TypeToken<JZBooks>() {
				}.getType())
				.addParams("action", "app_index", "grade_level", gradeLevels[tabLayout.getSelectedTabPosition()])
				.execute(new ApiCallback<JZBooks>() {
					@Override
					public void onSuccess(JZBooks data) {
						handleBooks(data);
					}

					public void handleBooks(JZBooks data) {
						super.onSuccess(data);
						BookShelfActivity.this.onBooksLoaded(data);
					}
				});
	}

	private void onBooksLoaded(JZBooks data) {
		// A null result leaves the shown list and the refresh indicator untouched.
		if (data != null) {
			refreshLayout.setRefreshing(false);
			books = data.books;
			showBooks();
		}
	}

	private void showBooks() {
		// The click listener reads the books field at click time, so after setBooks it opens the
		// book from the newest list.
		if (adapter == null) {
			adapter = new BookAdapter(books);
			adapter.setOnItemClickListener(new BookAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					Analytics.onEvent(BookShelfActivity.this, "guidedreading_book");
					openBookDetail(BookDetailActivity.MODE_READ, books.get(position).id);
				}
			});
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setBooks(books);
		}
	}

	private void openBookDetail(int type, String bookId) {
		Intent intent = new Intent(this, BookDetailActivity.class);
		// The "book" and "type" keys are the ones BookDetailActivity reads in initData and
		// onCreate.
		intent.putExtra("book", bookId);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		} else if (view.getId() == R.id.btn_help) {
			showTipsDialog();
		}
	}

	private void showTipsDialog() {
		// The layout is set on the window after show(), replacing the dialog's default content.
		// Its size is forced to the full screen through both setLayout and the attributes taken
		// from DensityUtil.
		final Dialog dialog = new AlertDialog.Builder(this, R.style.Dialog_FullScreen).create();
		View view = ResourceUtil.getInflater().inflate(R.layout.dialog_dub_tips, null);
		view.findViewById(com.syridex.core.R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.width = DensityUtil.screenWidth;
		lp.height = DensityUtil.screenHeight;
		dialog.getWindow().setAttributes(lp);
		window.setContentView(view);
		// Taps outside do not dismiss it; the close button does.
		dialog.setCanceledOnTouchOutside(false);
	}
}
