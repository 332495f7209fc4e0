/*
 * Base activity for book-list screens that handles download, cancel and rebind events while the
 * screen is resumed, and runs downloads through the shared DownloadManager, which is keyed by
 * download URL. Each download gets a DownloadCallback that holds a BookBean and its list position.
 * The callback writes download_status and download_progress into that bean and redraws the row
 * only if it is visible. A downloaded file is accepted only when its MD5 matches download_md5; it
 * is then moved into the book's directory, and openBook passes that directory to
 * ClickReadBookActivity. Subclasses must set layoutManager, bookAdapter and both lists before
 * events arrive.
 */
package com.syridex.englishnew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.syridex.rx.ApiCallback;
import com.syridex.common.util.FileMd5Util;
import com.syridex.core.util.FileUtils;
import com.syridex.core.util.NetworkUtils;
import com.syridex.englishnew.adapter.BookListAdapter;
import com.syridex.englishnew.adapter.DownloadedBookAdapter;
import com.syridex.englishnew.bean.BookListData.BookBean;
import com.syridex.englishnew.bookindex.DownloadBookEvent;
import com.syridex.englishnew.bookindex.CancelDownloadEvent;
import com.syridex.englishnew.bookindex.BindDownloadEvent;
import com.syridex.englishnew.dialog.NoticeDialog;
import com.syridex.englishnew.storage.BookFileStore;
import com.syridex.englishnew.storage.DownloadManager;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.network.model.DownloadProgress;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class BaseBookActivity extends com.syridex.corenew.base.BaseActivity {
    /**
     * Books whose files are stored locally; markDownloaded appends to the end of this list.
     */
    protected List<BookBean> downloadedBooks;
    /**
     * Books not yet downloaded; markDownloaded removes entries from it by id.
     */
    protected List<BookBean> undownloadedBooks;
    /**
     * Gives refreshItem the visible position range, so it must be attached to the list that
     * bookAdapter fills.
     */
    protected LinearLayoutManager layoutManager;
    protected BookListAdapter bookAdapter;
    /**
     * Optional second adapter; markDownloaded refreshes it only when it is set.
     */
    protected DownloadedBookAdapter itemAdapter;
    // local cache
    protected BookFileStore bookStorage;
    /**
     * Shared manager whose isDownloading, bindListener, cancel and getBook calls are all keyed by
     * the book's download URL.
     */
    protected DownloadManager downloadManager;
    // download notice
    protected Dialog noticeDialog;
    
    /**
     * Only positions from findFirstVisibleItemPosition() to findLastVisibleItemPosition(), inclusive, are redrawn. Any
     * other position is ignored and picks up its state on its next bind.
     */
    protected void refreshItem(int position) {
        // With rows 3 through 8 on screen, position 5 is redrawn and position 10 is skipped.
        if (layoutManager.findFirstVisibleItemPosition() <= position
                && layoutManager.findLastVisibleItemPosition() >= position) {
            bookAdapter.updateItemProgress(position, layoutManager);
        }
    }

    /**
     * List.remove matches by BookBean.equals, which compares ids only, so a different instance
     * with the same id is also removed.
     */
    protected void markDownloaded(BookBean bean) {
        // move to downloaded book list;
        bookStorage.completeDownload(String.valueOf(bean.getId()));
        // The removal happens before the add, so the book ends up at the end of downloadedBooks
        // and is not left in both lists.
        undownloadedBooks.remove(bean);
        downloadedBooks.add(bean);
        bean.download_status = BookBean.STATUS_DOWNLOADED;
        // Both adapters are refreshed in full because the book's row moves from one list to the
        // other.
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
        bookAdapter.notifyDataSetChanged();
    }

    @Override
    protected void beforeSetContent() {
        super.beforeSetContent();
        // Both singletons are fetched before subscribing because every handler below uses them.
        downloadManager = DownloadManager.getInstance();
        bookStorage = BookFileStore.getInstance();
        subscribe(DownloadBookEvent.class, new Consumer<DownloadBookEvent>() {
            @Override
            public void accept(@NonNull final DownloadBookEvent event) throws Exception {
                // Events that arrive while the screen is not resumed are dropped, not queued.
                if (resumed) {
                    // A book with no download URL cannot be fetched, so a "data error, cannot
                    // download" toast is shown instead.
                    if (TextUtils.isEmpty(event.book.getDownload_url())) {
                        Toast.makeText(getApplicationContext(), "数据错误，无法下载",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // On Wi-Fi the download starts at once. Otherwise it starts only when the user
                    // taps confirm on a "using mobile data, continue?" prompt; cancel just closes
                    // the prompt.
                    if (NetworkUtils.isWifi()) {
                        startDownload(event);
                    } else {
                        noticeDialog = new NoticeDialog(BaseBookActivity.this,
                                "当前使用的是数据流量，确定要继续下载吗？", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startDownload(event);
                                    }
                                });
                        noticeDialog.show();
                    }
                }
            }
        });

        subscribe(CancelDownloadEvent.class, new Consumer<CancelDownloadEvent>() {
            @Override
            public void accept(@NonNull CancelDownloadEvent event) throws Exception {
                if (resumed) {
                    BookBean bean = event.book;
                    // The cancel goes through the URL, then the bean is reset to idle and its row
                    // is redrawn.
                    downloadManager.cancel(bean.getDownload_url());
                    bean.download_status = BookBean.STATUS_IDLE;
                    refreshItem(event.index);
                }
            }
        });

        subscribe(BindDownloadEvent.class, new Consumer<BindDownloadEvent>() {
            @Override
            public void accept(@NonNull BindDownloadEvent event) throws Exception {
                if (resumed) {
                    BookBean bean = event.book;
                    // A new listener carrying the event's current index is attached only while the
                    // URL is still downloading, so progress lands on the row that now shows the
                    // book.
                    if (downloadManager.isDownloading(bean.getDownload_url())) {
                        downloadManager.bindListener(bean.getDownload_url(),
                                new DownloadCallback(bean, event.index));
                    }
                }
            }
        });
    }

    private void startDownload(DownloadBookEvent event) {
        BookBean bean = event.book;
        // The info is saved and the status set before the row is redrawn, so the row already shows
        // the downloading state.
        bookStorage.saveInfo(bean);
        bean.download_status = BookBean.STATUS_DOWNLOADING;
        refreshItem(event.index);
        // When the URL is already downloading, only a listener is attached, so a second transfer
        // of the same file never starts.
        if (downloadManager.isDownloading(bean.getDownload_url())) {
            downloadManager.bindListener(bean.getDownload_url(),
                    new DownloadCallback(bean, event.index));
        } else {
            String path = bookStorage.getFilePath(String.valueOf(bean.getId()),
                    bean.getDownload_url());
            // The server request is sent only when no file exists yet at the target path.
            if (!new File(path).exists())
                downloadBook(bean.getId());
            downloadManager.download(bean, path, new DownloadCallback(bean,
                    event.index));
        }
    }

    protected void downloadBook(int id) {
        // Sends action=download_book with the book id to ApiUrls.bookUrl; the response goes to a
        // plain ApiCallback and the result is not used here.
        ApiRequest.create(this, 2, ApiUrls.bookUrl)
                .addParams("action", "download_book", "id",
                        String.valueOf(id)).execute(new ApiCallback());
    }

    /**
     * Opens the book at once if its files are in place. Otherwise it checks the downloaded file
     * off the main thread, moves it into place on a match, and then opens the book. No message is
     * shown when the check fails.
     */
    protected void checkBookFile(final BookBean bookBean) {
        if (bookStorage.hasFiles(String.valueOf(bookBean.getId()),
                bookBean.getDownload_url())) {
            openBook(bookBean);
        } else {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                    boolean success = false;
                    File file = new File(bookStorage.getFilePath(
                            String.valueOf(bookBean.getId()),
                            bookBean.getDownload_url()));
                    // A missing or zero-length file fails without being hashed.
                    if (file.exists() && file.length() > 0) {
                        String checksum = FileMd5Util.getFileMd5(file
                                .getAbsolutePath());
                        // A null checksum, or one that differs from download_md5 (compared with
                        // String.equals, so case counts), fails.
                        success = checksum != null
                                && checksum
                                        .equals(bookBean.getDownload_md5());
                        if (success) {
                            FileUtils.moveFile(
                                    file,
                                    bookStorage.getDirectory(
                                            String.valueOf(bookBean.getId()),
                                            bookBean.getDownload_url()));
                            emitter.onNext(true);
                            return;
                        }
                    }
                    emitter.onNext(false);
                }
            }).compose(bindUntilEvent(ActivityEvent.DESTROY)) 
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean succeeded) throws Exception {
                            if (succeeded)
                                openBook(bookBean);
                        }
                     });
        }
    }

    /**
     * Passes the book's storage directory as "folderPath" and its id, as a string, as "book".
     */
    protected void openBook(BookBean bean) {
        Intent intent = new Intent(getApplicationContext(),
                ClickReadBookActivity.class);
        intent.putExtra("folderPath", bookStorage.getDirectory(
                String.valueOf(bean.getId()), bean.getDownload_url()));
        intent.putExtra("book", String.valueOf(bean.getId()));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissDialog receives noticeDialog even when no prompt was ever created, in which case
        // the field is null.
        dismissDialog(noticeDialog);
    }

    /**
     * For each book still downloading, swaps in the manager's own BookBean so the row shows the
     * instance that callbacks update. Example: in [A, B, C] with B downloading, the B at index 1
     * is removed and the manager's B is inserted at index 1. The size never changes, so the loop
     * bound stays valid.
     */
    protected void replaceWithLocal(List<BookBean> list) {
        // swap in the manager's instances of books that are still downloading
        int size = list.size();
        BookBean ele;
        for (int i = 0; i < size; i++) {
            ele = list.get(i);
            if (downloadManager.isDownloading(ele.getDownload_url())) {
                list.remove(ele);
                list.add(i, downloadManager.getBook(ele.getDownload_url()));
            }
        }
    }

    /**
     * Listener for one download. It updates its bean in place and redraws the row at the position
     * captured when it was bound.
     */
    private class DownloadCallback implements
            DownloadManager.DownloadListener {
        private BookBean bean;
        private int position;

        public DownloadCallback(BookBean bean, int position) {
            this.bean = bean;
            this.position = position;
        }

        @Override
        public void onProgress(DownloadProgress progress) {
            // The multiply runs before the divide, so 512 of 2048 bytes gives 51200 / 2048 = 25,
            // not 0.
            int percentage = (int) (progress.getDownloadedLength() * 100L / progress
                    .getContentLength());
            // The row is redrawn only when the whole percentage changes, not on every progress
            // report.
            if (bean.download_progress != percentage) {
                bean.download_progress = percentage;
                refreshItem(position);
            }
        }

        @Override
        public void onStart() {
            // Hashes the finished file on an io thread and moves it into the book directory on a
            // match. Back on the main thread, the book is marked downloaded, or a "download
            // failed, please retry" toast is shown and the bean returns to idle.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) {
                    boolean success = false;
                    File file = new File(bookStorage.getFilePath(
                            String.valueOf(bean.getId()), bean.getDownload_url()));
                    if (file.exists() && file.length() > 0) {
                        String checksum = FileMd5Util.getFileMd5(file
                                .getAbsolutePath());
                        success = checksum != null
                                && checksum.equals(bean.getDownload_md5());
                        if (success) {
                            try {
                                FileUtils.moveFile(
                                        file,
                                        bookStorage.getDirectory(
                                                String.valueOf(bean.getId()),
                                                bean.getDownload_url()));
                            } catch (IOException e) {
                                // A failed move counts as a failed download even though the
                                // checksum matched.
                                e.printStackTrace();
                                success = false;
                            }
                        }
                        emitter.onNext(success);
                    } else {
                        emitter.onNext(false);
                    }
                }
            }).compose(bindUntilEvent(ActivityEvent.DESTROY)) 
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean succeeded) throws Exception {
                    if (succeeded) {
                        markDownloaded(bean);
                    } else {
                        Toast.makeText(getApplicationContext(), "下载失败,请重试!", Toast.LENGTH_SHORT)
                                .show();
                        bean.download_status = BookBean.STATUS_IDLE;
                    }
                    // The row is redrawn in both outcomes, so it never stays in the downloading
                    // state.
                    refreshItem(position);
                }
            });            
        }

        @Override
        public void onFinish() {
            // Resets the bean to idle and redraws its row.
            bean.download_status = BookBean.STATUS_IDLE;
            refreshItem(position);
        }
    }
}
