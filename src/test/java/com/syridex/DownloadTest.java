/*
 * Drives book downloads from the book list. Over Wi-Fi a tap downloads at once, and on mobile data
 * a notice must be confirmed first. A listed book without a url is refused, and the progress ring
 * both shows progress and cancels. A part file is resumed, and a file failing its MD5 check falls
 * back to the idle icon. Each outcome is judged by what BookFileStore.loadBooks lists and by the
 * row's icon, read from its drawable's resource id.
 */
package com.syridex;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syridex.core.ui.RoundProgressBar;
import com.syridex.englishnew.activity.BookListActivity;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.englishnew.storage.BookFileStore;
import com.syridex.zuoyehe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {

    private static View row(BookListActivity list, int position) {
        // Rows come from the RecyclerView's view holders, so the position must be laid out.
        return ((RecyclerView) list.findViewById(R.id.swipe_target)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_download)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A book counts as on the shelf when loadBooks lists its id, so storage, not the screen,
     * proves the download completed.
     */
    private static boolean onShelf(int id) {
        for (BookListData.BookBean book : BookFileStore.getInstance().loadBooks()) {
            if (book.getId() == id) return true;
        }
        return false;
    }

    @Test
    public void overWifiTheDownloadStartsAtOnceAndEndsOnTheShelf() {
        setWifi(true);
        BookListActivity list = BookListTest.openList(10);
        // Counts the server's downloads of book 1 before the tap, so the test can assert exactly
        // one more.
        int downloads = server.downloads(1);
        row(list, 0).findViewById(R.id.iv_download).performClick();
        waitFor(() -> onShelf(1));
        // The red icon is the row's downloaded state.
        waitFor(() -> icon(row(list, 0)) == R.drawable.ic_diandu_red);
        assertEquals(downloads + 1, server.downloads(1));
        // the next time the shelf opens, the book is on it and out of the list
        BookListTest.openList(9);
    }

    @Test
    public void onMobileDataTheDownloadWaitsForTheNotice() {
        setWifi(false);
        BookListActivity list = BookListTest.openList(10);
        row(list, 0).findViewById(R.id.iv_download).performClick();
        // Idles the looper so the notice dialog is shown before its text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("当前使用的是数据流量，确定要继续下载吗？", notice.getText().toString());
        // Nothing reaches the shelf before the notice is confirmed.
        assertFalse(onShelf(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_sure).performClick();
        waitFor(() -> onShelf(1));
    }

    @Test
    public void aListedBookWithoutAUrlCannotBeDownloaded() {
        BookListActivity list = BookListTest.openList(10);
        list.findViewById(R.id.rl_select).performClick();
        ((ListView) list.findViewById(R.id.grade_selector)).performItemClick(null, 6, 6);
        waitFor(() -> BookListTest.count(list) == 3);
        row(list, 2).findViewById(R.id.iv_download).performClick();
        waitFor(() -> "数据错误，无法下载".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theRingShowsProgressAndATapOnItCancels() {
        setWifi(true);
        // Slowing the server by 300 ms keeps the download running long enough to see the ring and
        // tap it.
        server.delayMs = 300;
        BookListActivity list = BookListTest.openList(10);
        row(list, 0).findViewById(R.id.iv_download).performClick();
        RoundProgressBar ring = row(list, 0).findViewById(R.id.progress);
        waitFor(() -> ring.getVisibility() == View.VISIBLE && ring.getProgress() > 0);
        // While the ring shows, the download icon is GONE.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_download).getVisibility());

        ring.performClick();
        waitFor(() -> row(list, 0).findViewById(R.id.iv_download).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_download, icon(row(list, 0)));
        server.delayMs = 0;
        // Waits 1.5 s after the server speeds up, so a download that kept running after the tap
        // would have time to reach the shelf.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(onShelf(1));
    }

    @Test
    public void aPartFileIsResumedFromWhereItStopped() throws Exception {
        BookListData.BookBean book = serverBook(1);
        byte[] zip = new OkHttpClient().newCall(new Request.Builder().url(book.getDownload_url()).build())
                .execute().body().bytes();
        File part = new File(BookFileStore.getInstance().getFilePath("1", book.getDownload_url()));
        // Fetches the zip directly and keeps its first half at the store's path, so the part on
        // disk is a true prefix. The download resumes from it and the book still unpacks, as
        // book.json shows.
        Files.write(part.toPath(), Arrays.copyOf(zip, zip.length / 2));
        setWifi(true);
        BookListActivity list = BookListTest.openList(10);
        row(list, 0).findViewById(R.id.iv_download).performClick();
        waitFor(() -> onShelf(1));
        String folder = BookFileStore.getInstance().getDirectory("1", book.getDownload_url());
        assertTrue(new File(folder, "book.json").exists());
    }

    @Test
    public void aFileWithTheWrongMd5FailsBackToIdle() throws Exception {
        BookListData.BookBean book = serverBook(1);
        File part = new File(BookFileStore.getInstance().getFilePath("1", book.getDownload_url()));
        // The part holds bytes that are not a prefix of the zip, so the file built on them cannot
        // match its MD5. The download then fails with the toast and the row returns to the
        // download icon.
        Files.write(part.toPath(), "a broken start".getBytes("UTF-8"));
        setWifi(true);
        BookListActivity list = BookListTest.openList(10);
        row(list, 0).findViewById(R.id.iv_download).performClick();
        waitFor(() -> "下载失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> icon(row(list, 0)) == R.drawable.ic_download);
        assertFalse(onShelf(1));
    }
}
