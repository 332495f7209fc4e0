/*
 * Shows the guided reading shelf with a pop-up book menu. loadBooks shows a bundled list first
 * when the first level is selected, then requests the selected level from the server; each result
 * passes through onBooksLoaded, which stores it and posts a delayed message, so only the last
 * result within 200 ms is bound to the grid. A grid tap opens the detail screen in auto mode, and
 * the menu listener methods open it in auto or manual mode. Event bus subscriptions made in
 * setupContent refresh the menu when books or levels change and are disposed in onDestroy, while
 * sound follows the activity lifecycle.
 */
package com.syridex.picbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.syridex.common.prefs.PrefsHelper;
import com.syridex.rx.ApiCallback;
import com.syridex.rx.EventBus;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.ToastUtil;
import com.syridex.core.sound.SoundManager;
import com.syridex.core.util.ActivityHelper;
import com.syridex.core.util.JsonLoader;
import com.syridex.core.util.SoundSession;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.picbook.R;
import com.syridex.picbook.adapter.BookGridAdapter;
import com.syridex.picbook.config.LevelCatalog;
import com.syridex.picbook.bean.JZBooks;
import com.syridex.picbook.event.BooksChangedEvent;
import com.syridex.picbook.event.LevelChangedEvent;
import com.syridex.picbook.ui.BookMenuUi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class JZ_BookShelfActivity extends BaseShelfActivity implements BookMenuUi.MenuListener {
    private BookMenuUi bookMenu;

    private ArrayList<JZBooks.JZBook> books;
    private BookGridAdapter bookAdapter;

    /**
     * Both are created in setupContent and kept so onDestroy can unsubscribe them.
     */
    private Disposable bookSubscription;
    private Disposable levelSubscription;

    private final String soundPath = "sound/GuidedReading.mp3";
    private final String resourceKey = SoundSession.create(1);
    private final int refreshWhat = 1;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                bindBooks();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup happens in the base onCreate, which calls setupContent and then loadBooks.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupContent() {
        // setupContent runs inside the base initViews after titleImage and background are found,
        // so they can be set here.
        bookMenu = (BookMenuUi) findView(R.id.book_menu);
        bookMenu.setMenuListener(this);
        titleImage.setImageResource(R.drawable.tx_guidedreading_zh);
        background.setBackgroundResource(R.drawable.jz_bookshelf_bg);

        // Must be set here, before the base class builds the level adapter over it.
        levels = LevelCatalog.jzLevels;

        // A books change refreshes both the menu state and its contents; a level change refreshes
        // only the state.
        bookSubscription = EventBus.getInstance().toObservable(BooksChangedEvent.class)
                .subscribe(new Consumer<BooksChangedEvent>() {
                    @Override
                    public void accept(BooksChangedEvent event) throws Exception {
                        if (bookMenu != null) {
                            bookMenu.refreshState();
                            bookMenu.refreshMenu();
                        }
                    }
                });
        levelSubscription = EventBus.getInstance().toObservable(LevelChangedEvent.class)
                .subscribe(new Consumer<LevelChangedEvent>() {
                    @Override
                    public void accept(LevelChangedEvent event) throws Exception {
                        if (bookMenu != null) {
                            bookMenu.refreshState();
                        }
                    }
                });
    }

    @Override
    public int getLevelIconRes(String level) {
        return LevelCatalog.jzIconRes(level);
    }

    @Override
    public void loadBooks() {
        // The bundled list exists only for the first level, so other levels keep the previous grid
        // until the server answers.
        if (selectedIndex == 0) {
            onBooksLoaded(JsonLoader.load("interface/data_jiazhou_list.txt", JZBooks.class));
        }
        // Sends the selected level string and a fixed cat of 1, with caching enabled.
        ApiRequest.create(this, 1, ApiUrls.bookUrl)
                .setCache(true)
                .setType(new TypeToken<JZBooks>() {
                }.getType())
                .addParams("action", "app_index",
                        "level", levels.get(selectedIndex),
                        "cat", "1")
                .execute(new ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleBooks((JZBooks) response);
                    }

                    public void handleBooks(JZBooks response) {
                        super.onSuccess(response);
                        onBooksLoaded(response);
                    }
                });
    }

    private void onBooksLoaded(JZBooks response) {
        if (response != null) {
            // Stops the refresh spinner on any non-null result, including the bundled list.
            swipeRefresh.setRefreshing(false);
            books = response.books;
            // If the bundled list and a quick server reply both arrive within 200 ms, only one
            // bind runs, and by then books holds the later list.
            messageHandler.removeMessages(refreshWhat);
            messageHandler.sendEmptyMessageDelayed(refreshWhat, 200);
        }
    }

    private void bindBooks() {
        // The adapter and its click listener are created on the first bind; later binds only hand
        // over the new list.
        if (bookAdapter == null) {
            bookAdapter = new BookGridAdapter(books);
            bookAdapter.setOnItemClickListener(new BookGridAdapter.BookGridItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Analytics.onEvent(JZ_BookShelfActivity.this, "island_guidedreading_book");
                    // Reads the current books field, which is the same list last given to the
                    // adapter. Grid taps use TYPE_AUTO, as onAutoReadClick does.
                    openBookDetail(BookDetailActivity.TYPE_AUTO,
                            books.get(position).id);
                }
            });
            bookList.setAdapter(bookAdapter);
        } else {
            bookAdapter.setBooks(books);
        }
    }

    @Override
    public void hideMenu() {
        bookMenu.setVisibility(View.GONE);
    }

    @Override
    public void onAutoReadClick(String bookId) {
        openBookDetail(BookDetailActivity.TYPE_AUTO, bookId);
    }

    @Override
    public void onManualReadClick(String bookId) {
        openBookDetail(BookDetailActivity.TYPE_MANUAL, bookId);
    }

    @Override
    public void onGameClick(String bookId) {
        // Game mode only shows a toast and opens no screen.
        ToastUtil.show("暂未开发游戏功能");
    }

    /**
     * Shared by grid taps and both menu read actions; only the mode value differs.
     */
    private void openBookDetail(int mode, String bookId) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("book", bookId);
        intent.putExtra("type", mode);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keyed by class name, so this shelf and the Disney shelf track their first visits
        // separately.
        if (!PrefsHelper.getInstance().getBoolean(getClass().getSimpleName(), false)) {
            SoundManager.getInstance().play(soundPath, false);
            ActivityHelper.showTips(this);
            PrefsHelper.getInstance().putBoolean(getClass().getSimpleName(), true);
        }
        SoundSession.start(resourceKey);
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
        EventBus.unsubscribe(bookSubscription);
        EventBus.unsubscribe(levelSubscription);
        SoundManager.getInstance().release(soundPath);
        SoundSession.release(resourceKey);
        // Drops a pending bind so the handler does not touch the adapter after destruction.
        messageHandler.removeMessages(refreshWhat);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open book menu and leaves the screen only when the menu is hidden.
        if (bookMenu.getVisibility() == View.VISIBLE) {
            bookMenu.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
