/*
 * Lists online books that are not yet downloaded, pages through them with pull-to-refresh and
 * load-more, and swaps in keyword or grade search results. Downloaded books are first read from
 * bookStorage on a background thread, and only then is a refresh started, so each page can be
 * filtered against them. Paging responses either replace undownloadedBooks (on refresh) or append
 * to it. The adapter reads that list directly. Searches swap in their own results and keep the
 * pre-search list in savedBooks until the keyword field is cleared. Paging is switched off while
 * search or grade results are shown and switched back on when an edit leaves the field blank.
 */
package com.syridex.englishnew.activity;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.syridex.common.util.DensityUtil;
import com.syridex.common.util.ResourceUtil;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.rx.ApiCallback;
import com.syridex.englishnew.adapter.BookListAdapter;
import com.syridex.englishnew.adapter.GradeSelectAdapter;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.englishnew.bookindex.OpenBookEvent;
import com.syridex.englishnew.storage.KeyboardUtils;
import com.syridex.englishnew.ui.ListDividerDecoration;
import com.syridex.zuoyehe.R;

import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookListActivity extends BaseBookActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		OnRefreshListener, OnLoadMoreListener{

	/**
	 * First page number sent as the p parameter; a refresh and the unfiltered grade reload both go
	 * back to it.
	 */
	private final int firstPage = 1;
	private ListView gradeList;
	private ImageView gradeIcon;
	private TextView gradeText;
	private EditText keywordInput;
	private SwipeToLoadLayout swipeLayout;
	private RecyclerView recyclerView;
	private View emptyTips;

	/**
	 * Position picked in the grade list, -1 until the first pick; doSearch and onItemClick treat
	 * position 0 as no grade filter.
	 */
	private int selectedGradeIndex = -1;
	private GradeSelectAdapter gradeAdapter;
	private List<String> grades;
	/**
	 * Page number of the most recent paging request; onLoadMore raises it before the request is
	 * sent.
	 */
	private int page = firstPage;

	/**
	 * Snapshot of the browsed list, taken before the first keyword search; empty means there is
	 * nothing to restore.
	 */
	private List<BookListData.BookBean> savedBooks;

	@Override
	protected void beforeSetContent() {
		super.beforeSetContent();
		// The lists are created here, before initData hands undownloadedBooks to the adapter,
		// which keeps using this same list object, so later code only clears and refills it.
		undownloadedBooks = new ArrayList<>();
		savedBooks = new ArrayList<>();
		grades = Arrays.asList(ResourceUtil.getStringArray(R.array.grades));
		// An OpenBookEvent opens the book it carries through the inherited openBook.
		subscribe(OpenBookEvent.class, new Consumer<OpenBookEvent>() {
			@Override
			public void accept(@NonNull OpenBookEvent event) throws Exception {
				openBook(event.book);
			}
		});
	}

	@Override
	protected void initData() {
		swipeLayout = findView(R.id.swipeToLoadLayout);
		recyclerView = findView(R.id.swipe_target);
		recyclerView.addItemDecoration(new ListDividerDecoration(DensityUtil.dp2px(6), ResourceUtil.getColor(R.color.book_list_back_blue)));
		layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
		// The adapter shares undownloadedBooks, so every change to that list below is followed by
		// notifyDataSetChanged.
		bookAdapter = new BookListAdapter(this, undownloadedBooks);
		recyclerView.setAdapter(bookAdapter);

		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		// When scrolling stops and the canScrollVertically check with direction 1 is false, load-more is started
		// from code rather than by a pull gesture.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// 0: the list has stopped scrolling
				if (0 == newState
						&& !ViewCompat.canScrollVertically(recyclerView, 1)) {
					swipeLayout.setLoadingMore(true);
				}
			}
		});

		keywordInput = findView(R.id.et_keyword);
		keywordInput.addTextChangedListener(this);
		keywordInput.setOnEditorActionListener(this);
		findView(R.id.iv_search).setOnClickListener(this);
		gradeText = findView(R.id.tv_grade);
		gradeIcon = findView(R.id.iv_grade_icon);
		findView(R.id.rl_select).setOnClickListener(this);
		gradeList = findView(R.id.grade_selector);
		gradeList.setOnItemClickListener(this);
		findView(R.id.iv_back).setOnClickListener(this);
		emptyTips = findView(R.id.tv_empty_tips);
	}

	@Override
	protected void afterInitView() {
		super.afterInitView();
		// Loads downloaded books off the main thread; the field is set in the background step, so
		// the emitted list only signals that it is ready.
		Observable.create(new ObservableOnSubscribe<List<BookListData.BookBean>>() {
			@Override
			public void subscribe(@NonNull ObservableEmitter<List<BookListData.BookBean>> emitter) throws Exception {
				downloadedBooks = bookStorage.loadBooks();
				emitter.onNext(downloadedBooks);
			}
		}).compose(this.<List<BookListData.BookBean>>bindUntilEvent(ActivityEvent.DESTROY))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<List<BookListData.BookBean>>() {
					@Override
					public void accept(@NonNull List<BookListData.BookBean> bookBeen) throws Exception {
						// Starting the refresh only here, after downloadedBooks is set, means the
						// first page loadPage receives already has the downloaded books removed.
						swipeLayout.setRefreshing(true);
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_book_list;
	}

	private void loadPage() {
		// Requests one page of all books, with p as the current page. The swipe state at response
		// time decides what happens. A refresh clears the list first. A load-more keeps the list
		// and appends to it, and an empty load-more page stops there without touching the list.
		ApiRequest.create(this, 1, ApiUrls.bookUrl)
				.setType(new TypeToken<BookListData>() {}.getType())
				.addParams("action", "all_click_reading_book", "p", String.valueOf(page))
				.execute(new ApiCallback<BookListData>() {
					@Override
					public void onSuccess(BookListData bookListData) {
						super.onSuccess(bookListData);
						//先清空数据
						if (swipeLayout.isRefreshing()) {
							undownloadedBooks.clear();
							swipeLayout.setRefreshing(false);
						} else if (swipeLayout.isLoadingMore()) {
							swipeLayout.setLoadingMore(false);
							if (bookListData.getBook_list() == null
									|| bookListData.getBook_list().size() == 0) {
								//不做任何操作
								return;
							}
						}
						// Reached on a refresh, or on a load that started without a swipe, whose
						// list is null: the adapter is redrawn so a cleared list shows as empty.
						if (bookListData.getBook_list() == null) {
							bookAdapter.notifyDataSetChanged();
							return;
						}
						emptyTips.setVisibility(View.GONE);
						// Books already on the device are dropped by BookBean equality before the
						// rest is appended.
						bookListData.getBook_list().removeAll(downloadedBooks);
						replaceWithLocal(bookListData.getBook_list());
						undownloadedBooks.addAll(bookListData.getBook_list());
						bookAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Builds the parameters as a flat key, value list; for keyword cat and no grade it is action,
	 * click_reading_book, q, cat. An empty result keeps the current list and only shows the empty
	 * tips.
	 */
	private void searchBooks(String keyword, String grade) {
		KeyboardUtils.hideKeyboard(keywordInput);
		List<String> params = new ArrayList<>();
		params.add("action");
		params.add("click_reading_book");
		if (!TextUtils.isEmpty(keyword)) {
			params.add("q");
			params.add(keyword);
		}
		if (!TextUtils.isEmpty(grade)) {
			params.add("grade");
			params.add(grade);
		}
		// The array is sized to the list, so toArray fills it instead of allocating another one.
		String[] args = new String[params.size()];
		ApiRequest.create(this, 1, ApiUrls.bookUrl)
				.setType(new TypeToken<BookListData>() {}.getType())
				.addParams(params.toArray(args))
				.execute(new ApiCallback<BookListData>() {
					@Override
					public void onSuccess(BookListData bookData) {
						super.onSuccess(bookData);
						if (bookData.getBook_list() == null
								|| bookData.getBook_list().size() == 0) {
							emptyTips.setVisibility(View.VISIBLE);
							return;
						}
						emptyTips.setVisibility(View.GONE);
						// Saves the list shown before the first keyword search replaces it, so
						// afterTextChanged can bring it back. A grade pick without a keyword is a
						// new list to browse, not a search to undo.
						if (savedBooks.isEmpty() && !TextUtils.isEmpty(keyword)) {
							savedBooks.addAll(undownloadedBooks);
						}
						// Unlike a paging response, search results always replace the whole list.
						undownloadedBooks.clear();
						replaceWithLocal(bookData.getBook_list());
						bookData.getBook_list().removeAll(downloadedBooks);
						undownloadedBooks.addAll(bookData.getBook_list());
						bookAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Turns both swipe gestures on or off together; searches and grade picks turn them off, and
	 * afterTextChanged turns them back on.
	 */
	private void setLoadEnabled(boolean enabled) {
		swipeLayout.setLoadMoreEnabled(enabled);
		swipeLayout.setRefreshEnabled(enabled);
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from the first page; loadPage then clears the list because the
		// layout is refreshing.
		page = firstPage;
		loadPage();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, so the response is appended as the next page.
		page++;
		loadPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.iv_search == id) {
			doSearch();
		} else if (R.id.rl_select == id) {
			// The grade selector toggles, so a second tap on the same row hides it.
			if (gradeList.getVisibility() == View.VISIBLE) {
				hideGradeList();
			} else {
				showGradeList();
			}
		} else if(R.id.iv_back == id) {
			onBackPressed();
		}
	}

	private void showGradeList() {
		gradeIcon.setImageResource(R.drawable.diandu_button_down);
		// The adapter is built once and reused; on later openings the stored pick is marked as
		// selected.
		if (gradeAdapter == null) {
			gradeAdapter = new GradeSelectAdapter(grades);
		} else if(selectedGradeIndex >= 0) {
			gradeAdapter.setSelectedPosition(selectedGradeIndex);
		}
		gradeList.setAdapter(gradeAdapter);
		gradeList.setVisibility(View.VISIBLE);
		gradeList.startLayoutAnimation();
	}

	private void hideGradeList() {
		gradeIcon.setImageResource(R.drawable.diandu_button_next);
		gradeList.setVisibility(View.GONE);
	}

	private void doSearch() {
		String keyword = keywordInput.getEditableText().toString().trim();
		// A blank or whitespace-only keyword only shows a toast prompt and starts no request.
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(getApplicationContext(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		} else {
			setLoadEnabled(false);
			// Index 0 and the unset -1 both mean no grade filter.
			String grade = selectedGradeIndex > 0 ? grades.get(selectedGradeIndex) : null;
			searchBooks(keyword, grade);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Fires on every edit that leaves the field blank after trimming. It restores the saved
		// list, if a search saved one, and turns paging back on.
		if (TextUtils.isEmpty(s.toString().trim())) {
			if (!savedBooks.isEmpty()) {
				undownloadedBooks.clear();
				undownloadedBooks.addAll(savedBooks);
				bookAdapter.notifyDataSetChanged();
			}
			savedBooks.clear();
			setLoadEnabled(true);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// Only the keyboard's search action is handled and consumed; other actions return false so
		// the default handling runs.
		if (EditorInfo.IME_ACTION_SEARCH == actionId) {
			doSearch();
			result = true;
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pick is stored even when position 0 clears the filter, so showGradeList marks it the
		// next time the list opens.
		selectedGradeIndex = position;
		hideGradeList();
		String grade = (String) parent.getAdapter().getItem(position);
		gradeText.setText(grade);
		String keyword = keywordInput.getEditableText().toString().trim();
		// There are three cases. With no keyword the grade alone is searched, and position 0 then
		// sends neither q nor grade. With a keyword and a real grade, both are sent. With a
		// keyword and position 0, the branch below ignores the keyword and reloads the unfiltered
		// list from page 1.
		if (TextUtils.isEmpty(keyword) || position > 0) {
			if (TextUtils.isEmpty(keyword)) {
				keyword = null;
			}
			if (position <= 0) {
				grade = null;
			}
			searchBooks(keyword, grade);
		} else {
			page = firstPage;
			undownloadedBooks.clear();
			bookAdapter.notifyDataSetChanged();
			// Neither refreshing nor loading more is active here, so loadPage appends the first
			// page to the list just cleared.
			loadPage();
		}
		// Paging stays off after every grade pick, including the unfiltered reload, until an edit
		// leaves the keyword field blank.
		setLoadEnabled(false);
	}

	@Override
	protected void markDownloaded(BookListData.BookBean item) {
		// Records the finished download in storage under the book id as a string and changes the
		// item's status in place, so its row redraws as downloaded.
		bookStorage.completeDownload(String.valueOf(item.getId()));
		item.download_status = BookListData.BookBean.STATUS_DOWNLOADED;
		bookAdapter.notifyDataSetChanged();
	}
}
