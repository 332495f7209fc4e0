/*
 * Shows the Disney book shelf with paged loading. loadBooks shows a bundled JSON list at once,
 * then requests page 1 from the server; the endless scroll listener requests further pages while
 * the last response reports has_more. Every result goes through onBooksLoaded, which stores it in
 * booksResponse and posts a delayed message; the handler then replaces or extends books depending
 * on the page number and rebinds the adapter. onResume plays an intro sound and shows tips once,
 * and imports a pending book on an I/O thread, while onPause and onDestroy stop and release the
 * sound and drop pending messages.
 */
package com.syridex.picbook.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.syridex.common.prefs.PrefsHelper;
import com.syridex.common.util.BookImporter;
import com.syridex.rx.ApiCallback;
import com.syridex.rx.EventBus;
import com.syridex.rx.event.RequestEndEvent;
import com.syridex.rx.event.RequestStartEvent;
import com.syridex.core.listener.EndlessScrollListener;
import com.syridex.core.sound.SoundManager;
import com.syridex.core.util.ActivityHelper;
import com.syridex.core.util.JsonLoader;
import com.syridex.core.util.SoundSession;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.picbook.R;
import com.syridex.picbook.adapter.DsnBookAdapter;
import com.syridex.picbook.config.LevelCatalog;
import com.syridex.picbook.bean.DSNBooks;
import com.syridex.picbook.ui.DsnBookView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class DSN_BookShelfActivity extends BaseShelfActivity {
    /**
     * Latest response; the handler takes its books when the message runs, not when the message was
     * posted.
     */
    private DSNBooks booksResponse;
    /**
     * Page 1 replaces this with the response's own list object, and later pages are appended to
     * that object.
     */
    private ArrayList<DSNBooks.DSNBook> books;
    private EndlessScrollListener scrollListener;
    private DsnBookAdapter bookAdapter;

    private final String soundPath = "sound/FantasyLand.mp3";
    /**
     * Session key for this screen's sound; it is started in onResume, stopped in onPause and
     * released in onDestroy.
     */
    private final String resourceKey = SoundSession.create(2);
    private final int refreshWhat = 1;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the activity, and handleMessage runs there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                // arg1 is the page number: later pages are appended
                if (msg.arg1 > 1) {
                    // Example: page 1 with 20 books followed by page 2 with 20 books leaves 40 in
                    // the list.
                    books.addAll(booksResponse.books);
                } else {
                    books = booksResponse.books;
                }
                swipeRefresh.setRefreshing(false);
                updateBookAdapter();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already called loadBooks while scrollListener was still null,
        // hence the null check in loadBooks.
        super.onCreate(savedInstanceState);
        titleImage.setImageResource(R.drawable.tx_disneyland_zh);
        background.setBackgroundResource(R.drawable.dsn_bookshelf_bg);

        scrollListener = new EndlessScrollListener((GridLayoutManager) bookList.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // booksResponse stays null until either the bundled list or a server reply has
                // been non-null.
                if (booksResponse == null) {
                    // 尚无数据时重新加载
                    loadBooks();
                } else if (booksResponse.has_more) {
                    // The response's p value is passed unchanged as the next page to request, and
                    // onBooksLoaded records it as the page for the append decision.
                    loadPage(booksResponse.p);
                }
            }
        };
        bookList.addOnScrollListener(scrollListener);
    }

    @Override
    public void loadBooks() {
        if (scrollListener != null) {
            // Skipped during the first call from the base onCreate, when the listener does not
            // exist yet.
            scrollListener.reset();
        }
        // The same bundled file is used for every level; a server page 1 arriving within 200 ms
        // replaces it before it is ever bound.
        onBooksLoaded(JsonLoader.load("interface/data_dsn_list.txt", DSNBooks.class), 1);
        loadPage(1);
    }

    private void loadPage(final int page) {
        // Sends the selected level as category_id and the page as p, with caching enabled on the
        // request.
        ApiRequest.create(this, 1, ApiUrls.bookUrl)
                .setCache(true)
                .setType(new TypeToken<DSNBooks>() {
                }.getType())
                .addParams("action", "disney_book_list",
                        "category_id", levels.get(selectedIndex),
                        "p", String.valueOf(page))
                .execute(new ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleBooks((DSNBooks) response);
                    }

                    public void handleBooks(DSNBooks response) {
                        super.onSuccess(response);
                        onBooksLoaded(response, page);
                    }
                });
    }

    private void onBooksLoaded(DSNBooks response, int page) {
        if (response != null) {
            booksResponse = response;
            // Only the newest result within 200 ms is applied: an earlier pending message is
            // dropped, and the handler reads booksResponse, which now holds this response.
            messageHandler.removeMessages(refreshWhat);
            Message msg = messageHandler.obtainMessage(refreshWhat);
            msg.arg1 = page;
            messageHandler.sendMessageDelayed(msg, 200);
        }
    }

    @Override
    public void setupContent() {
        levels = LevelCatalog.dsnLevels;
    }

    @Override
    public int getLevelIconRes(String level) {
        return LevelCatalog.dsnIconRes(level);
    }

    private void updateBookAdapter() {
        if (bookAdapter == null) {
            bookAdapter = new DsnBookAdapter(books);
            bookList.setAdapter(bookAdapter);
        } else {
            bookAdapter.setBooks(books);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pref key is the class's simple name, so the intro sound and tips appear only on the
        // first visit to this shelf.
        if (!PrefsHelper.getInstance().getBoolean(getClass().getSimpleName(), false)) {
            SoundManager.getInstance().play(soundPath, false);
            ActivityHelper.showTips(this);
            PrefsHelper.getInstance().putBoolean(getClass().getSimpleName(), true);
        }
        SoundSession.start(resourceKey);

        // Runs on an I/O thread. A book path saved in prefs is imported and cleared only if the
        // import returns without throwing, and RequestEndEvent is posted on every path, matching
        // the start event.
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> emitter) throws Exception {
                EventBus.getInstance().post(new RequestStartEvent());
                String bookPath = PrefsHelper.getInstance().getString("book_path", "");
                if (TextUtils.isEmpty(bookPath)) {
                    EventBus.getInstance().post(new RequestEndEvent());
                } else {
                    try {
                        BookImporter.importBook(bookPath, true);
                        PrefsHelper.getInstance().putString("book_path", "");
                    } finally {
                        EventBus.getInstance().post(new RequestEndEvent());
                    }
                }
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiCallback<Object>());
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.getInstance().stop(soundPath);
        SoundSession.stop(resourceKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each grid child is cast to DsnBookView, so the adapter must create only that view type.
        recycleBookViews();
        SoundManager.getInstance().release(soundPath);
        SoundSession.release(resourceKey);
        // Drops a pending rebind so the handler does not touch the adapter after destruction.
        messageHandler.removeMessages(refreshWhat);
    }

    private void recycleBookViews() {
        for (int i = bookList.getChildCount() - 1; i >= 0; i--) {
            DsnBookView view = (DsnBookView) bookList.getChildAt(i);
            view.recycle();
        }
    }
}
