/*
 * Checks the textbook shelf. It has a downloaded list (rv_download_book_list) and a recommended
 * list (rv_book_list) made of a "more" row plus every book not on the device. The tests cover
 * deletion, and opening a book either straight from its unpacked folder or after checking and
 * unpacking its zip. putOnShelf(id, unpacked) places a book before the screen opens. openShelf()
 * waits until the recommended list has more than its "more" row laid out. startedScreen() waits
 * for a started activity, because a zip is checked and unpacked some time after the click.
 */
package com.syridex;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syridex.englishnew.activity.BookListActivity;
import com.syridex.englishnew.activity.BookShelfListActivity;
import com.syridex.englishnew.activity.ClickReadBookActivity;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.englishnew.storage.BookFileStore;
import com.syridex.zuoyehe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TextbookShelfTest extends AppTest {

    private static BookShelfListActivity openShelf() {
        BookShelfListActivity shelf = open(BookShelfListActivity.class, null);
        RecyclerView recommended = shelf.findViewById(R.id.rv_book_list);
        waitFor(() -> recommended.getAdapter().getItemCount() > 1 && recommended.getChildCount() > 1);
        return shelf;
    }

    /**
     * Rows without tv_info, such as the "more" row, are skipped, so only book titles are
     * collected.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView info = list.getChildAt(i).findViewById(R.id.tv_info);
            if (info != null) titles.add(info.getText().toString());
        }
        return titles;
    }

    private static String startedScreen(BookShelfListActivity shelf) {
        waitFor(() -> shadowOf(shelf).peekNextStartedActivity() != null);
        return shadowOf(shelf).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void emptyShelfOpensTheBookListAndCloses() {
        BookShelfListActivity shelf = open(BookShelfListActivity.class, null);
        // With nothing on the device, the shelf starts BookListActivity and finishes itself.
        waitFor(shelf::isFinishing);
        Intent next = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void shelfRecommendsTheBooksNotOnItAndMoreOpensTheList() throws Exception {
        putOnShelf(2, true);
        // slow storage: the books on the device arrive after the shelf's first layout
        CompletableFuture<Void> laidOut = new CompletableFuture<>();
        // Every Rx task is wrapped, and any task run off the main thread blocks until laidOut
        // completes, so the device's books can only arrive after open() returns.
        RxJavaPlugins.setScheduleHandler(task -> () -> {
            if (Looper.myLooper() != Looper.getMainLooper()) laidOut.join();
            task.run();
        });
        BookShelfListActivity shelf;
        try {
            shelf = open(BookShelfListActivity.class, null);
        } finally {
            laidOut.complete(null);
            RxJavaPlugins.setScheduleHandler(null);
        }
        RecyclerView recommended = shelf.findViewById(R.id.rv_book_list);
        waitFor(() -> recommended.getChildCount() > 1);
        RecyclerView downloaded = shelf.findViewById(R.id.rv_download_book_list);
        assertEquals(1, downloaded.getChildCount());
        // the "more" row, then every book but the one on the shelf
        assertEquals(1 + 12, recommended.getAdapter().getItemCount());
        assertTrue(titles(recommended).contains("三年级上册\n人教版"));
        // Book 2 is the third-grade second-term book named in the delete dialog below, so it must
        // be left out of the recommendations.
        assertFalse(titles(recommended).contains("三年级下册\n人教版"));

        recommended.getChildAt(0).findViewById(R.id.iv_more).performClick();
        assertEquals(BookListActivity.class.getName(), startedScreen(shelf));
    }

    @Test
    public void deleteAsksThenRemovesTheFolderAndTheRow() throws Exception {
        putOnShelf(2, true);
        BookShelfListActivity shelf = openShelf();
        RecyclerView downloaded = shelf.findViewById(R.id.rv_download_book_list);
        downloaded.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("确定要删除课本\"三年级下册\"吗？", question.getText().toString());
        // The folder path is taken before confirming, while book 2 is still on the shelf.
        File folder = new File(BookFileStore.getInstance().getBookDir("2"));
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_sure).performClick();
        // Confirming deletes the folder, empties the list and closes the dialog.
        assertFalse(folder.exists());
        assertEquals(0, downloaded.getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDownloadedBookIsCheckedUnpackedAndOpened() throws Exception {
        // False places only the downloaded zip, so opening the book must check and unpack it
        // first.
        BookListData.BookBean book = putOnShelf(1, false);
        BookShelfListActivity shelf = openShelf();
        RecyclerView downloaded = shelf.findViewById(R.id.rv_download_book_list);
        downloaded.getChildAt(0).performClick();
        assertEquals(ClickReadBookActivity.class.getName(), startedScreen(shelf));
        String folder = BookFileStore.getInstance().getDirectory("1", book.getDownload_url());
        assertTrue(new File(folder, "book.json").exists());
        // Once the zip is unpacked, it is removed.
        assertFalse(new File(BookFileStore.getInstance().getFilePath("1", book.getDownload_url())).exists());
    }

    @Test
    public void anUnpackedBookOpensAtOnce() throws Exception {
        BookListData.BookBean book = putOnShelf(1, true);
        BookShelfListActivity shelf = openShelf();
        RecyclerView downloaded = shelf.findViewById(R.id.rv_download_book_list);
        downloaded.getChildAt(0).performClick();
        // An unpacked book starts its reader during the click itself, with no wait, passing its
        // folder and its id.
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookFileStore.getInstance().getDirectory("1", book.getDownload_url()),
                reader.getStringExtra("folderPath"));
        // the reader hands the book on to the assessment, which names its recordings by it
        assertEquals("1", reader.getStringExtra("book"));
    }

    @Test
    public void aFileWithTheWrongMd5OpensNothing() throws Exception {
        BookListData.BookBean book = putOnShelf(1, false);
        File zip = new File(BookFileStore.getInstance().getFilePath("1", book.getDownload_url()));
        // Replacing the zip's bytes makes its MD5 differ from the book's.
        Files.write(zip.toPath(), "not the book".getBytes("UTF-8"));
        BookShelfListActivity shelf = openShelf();
        RecyclerView downloaded = shelf.findViewById(R.id.rv_download_book_list);
        downloaded.getChildAt(0).performClick();
        // One real second gives the check time to finish; then no screen must have started, and
        // the zip must still be there.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(shelf).getNextStartedActivity());
        assertTrue(zip.exists());
    }
}
