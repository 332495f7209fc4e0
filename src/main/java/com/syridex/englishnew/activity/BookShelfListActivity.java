/*
 * Shows a shelf of downloaded books above a list of recommended books that are not yet downloaded.
 * On start, a background check looks for book folders. If there are none, the full book list is
 * opened and this page closes; otherwise the downloaded books are loaded and their ids are sent
 * off to fetch recommendations. downloadedBooks feeds the shelf adapter and undownloadedBooks
 * feeds the recommendation adapter, and both lists are filled in place. Later resumes reload the
 * shelf from storage, and deleting a book asks for confirmation first.
 */
package com.syridex.englishnew.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syridex.common.util.DensityUtil;
import com.syridex.common.util.ResourceUtil;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.rx.ApiCallback;
import com.syridex.core.analytics.Analytics;
import com.syridex.englishnew.adapter.BookListAdapter;
import com.syridex.englishnew.adapter.DownloadedBookAdapter;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.englishnew.bookindex.MoreBooksEvent;
import com.syridex.englishnew.dialog.NoticeDialog;
import com.syridex.englishnew.ui.FullyLinearLayoutManager;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookShelfListActivity extends BaseBookActivity implements View.OnClickListener,
									 DownloadedBookAdapter.DownloadedBookListener{

	private RecyclerView recommendList;
	/**
	 * False until the first onResume, so that resume does not repeat the load started in
	 * beforeSetContent.
	 */
	private boolean hasResumed;

	@Override
	protected void beforeSetContent() {
		super.beforeSetContent();
		// Created before initData, which hands these same list objects to the two adapters.
		downloadedBooks = new ArrayList<>();
		undownloadedBooks = new ArrayList<>();
		// Loads recommendations only when book files exist. Otherwise checkBooks has already
		// opened the book list and closed this page.
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
				emitter.onNext(checkBooks());
			}
		}).compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(@NonNull Boolean aBoolean) throws Exception {
						if (aBoolean) {
							// Runs on the main thread, only after checkBooks has found book
							// folders.
							downloadedBooks.addAll(bookStorage.loadBooks());
							itemAdapter.notifyDataSetChanged();
							loadRecommendBooks();
						}
					}
				});
		// A MoreBooksEvent opens the full book list.
		subscribe(MoreBooksEvent.class, new Consumer<MoreBooksEvent>() {
			@Override
			public void accept(@NonNull MoreBooksEvent event) throws Exception {
				openBookList();
			}
		});

	}

	private void openBookList() {
		startActivity(new Intent(getApplicationContext(), BookListActivity.class));
	}

	private boolean checkBooks() {
		File[] books = bookStorage.listDirs();
		// A null folder listing and an empty one both count as no books.
		boolean haveBooks = !(books == null || books.length == 0);
		// the books themselves are added to the shelf's list on the main thread
		if (!haveBooks) {
			// no downloaded books: open the book list instead
			openBookList();
			closePage();
		}
		return haveBooks;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only on later resumes, such as returning from another page.
		if (hasResumed) {
			reloadBooks();
			itemAdapter.notifyDataSetChanged();
		}
		hasResumed = true;
	}

	private void reloadBooks() {
		Observable.create(new ObservableOnSubscribe<List<BookListData.BookBean>>() {
			@Override
			public void subscribe(@NonNull ObservableEmitter<List<BookListData.BookBean>> emitter) throws Exception {
				emitter.onNext(bookStorage.loadBooks());
			}
		}).compose(this.<List<BookListData.BookBean>>bindUntilEvent(ActivityEvent.DESTROY))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<List<BookListData.BookBean>>() {
					@Override
					public void accept(@NonNull List<BookListData.BookBean> bookBeen) throws Exception {
						// The shelf list is cleared and refilled in place because itemAdapter
						// holds this exact list object.
						downloadedBooks.clear();
						downloadedBooks.addAll(bookStorage.loadBooks());
						itemAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	protected void initData() {
		RecyclerView list = findView(R.id.rv_download_book_list);
		list.addItemDecoration(new ListDividerDecoration(DensityUtil.dp2px(6), 0));
		list.setLayoutManager(new FullyLinearLayoutManager(getApplicationContext()));
		list.setNestedScrollingEnabled(false);
		itemAdapter = new DownloadedBookAdapter(downloadedBooks);
		itemAdapter.setListener(this);
		list.setAdapter(itemAdapter);

		recommendList = findView(R.id.rv_book_list);
		recommendList.addItemDecoration(new ListDividerDecoration(DensityUtil.dp2px(6), ResourceUtil.getColor(R.color.book_list_back_blue)));
		layoutManager = new FullyLinearLayoutManager(getApplicationContext());
		recommendList.setLayoutManager(layoutManager);
		recommendList.setNestedScrollingEnabled(false);
		bookAdapter = new BookListAdapter(this, undownloadedBooks, true);
		recommendList.setAdapter(bookAdapter);
		// The back button stays hidden unless the starting intent sets extra_boolean to true.
		if (getIntent().getBooleanExtra("extra_boolean", false)) {
			View backButton = findView(R.id.iv_back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bookshelf_list;
	}

	private void loadRecommendBooks() {
		// Joins the shelf ids with commas, so ids 12 and 7 give 12,7, which is sent as the book
		// parameter.
		StringBuilder books = new StringBuilder();
		boolean isFirst = true;
		for (BookListData.BookBean item : downloadedBooks) {
			if (!isFirst) {
				books.append(",");
			}
			books.append(item.getId());
			isFirst = false;
		}
		String params = books.toString();
		ApiRequest.create(this, 1, ApiUrls.bookUrl)
				.setType(new TypeToken<BookListData>() {}.getType())
				.addParams("action", "recommend_click_reading_books", "book", params)
				.execute(new ApiCallback<BookListData>() {
					@Override
					public void onSuccess(BookListData bookListData) {
						super.onSuccess(bookListData);
						// Shelf books are removed by BookBean equality before the rest is appended
						// to the recommendations.
						bookListData.getBook_list().removeAll(downloadedBooks);
						replaceWithLocal(bookListData.getBook_list());
						undownloadedBooks.addAll(bookListData.getBook_list());
						if (bookAdapter != null) {
							bookAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void onDeleteClick(int position) {
		Analytics.onEvent(this, "easyreading_delete");
		// The book is captured now, so the confirm action deletes this item even if the list
		// changes while the dialog is open.
		final BookListData.BookBean book = downloadedBooks.get(position);
		noticeDialog = new NoticeDialog(this, "确定要删除课本\"" + book.getItem_name() + "\"吗？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shelf entry is removed only when storage reports a successful delete; the
				// list is redrawn and the dialog dismissed either way.
				if (bookStorage.deleteBook(String.valueOf(book.getId()))) {
					downloadedBooks.remove(book);
				}
				itemAdapter.notifyDataSetChanged();
				dismissDialog(noticeDialog);
			}
		});
		noticeDialog.show();
	}

	@Override
	public void onItemClick(int position) {
		Analytics.onEvent(this, "easyreading_bookenter");
		// A tapped shelf book is opened through the inherited checkBookFile.
		checkBookFile(downloadedBooks.get(position));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and only when the intent asked
		// for it.
		if (R.id.iv_back == v.getId()) {
			onBackPressed();
		}
	}

}
