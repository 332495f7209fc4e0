package com.syridex;

import com.syridex.common.util.FileMd5Util;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.englishnew.storage.BookFileStore;
import com.syridex.network.DownloadManager;
import com.syridex.network.DownloadUtils;
import com.syridex.network.model.DownloadProgress;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.edu.zafu.coreprogress.listener.impl.UIProgressListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the downloads rest on: where a book's files go, the MD5 check, the resume offset, and
 * DownloadUtils' calls against the stand-in server.
 */
public class DownloadRulesTest extends AppTest {
    private final BookFileStore store = BookFileStore.getInstance();

    @Test
    public void aBookIsOnTheShelfOnlyOnceItsDownloadIsComplete() throws Exception {
        BookListData.BookBean book = serverBook(2);
        String url = book.getDownload_url();
        assertEquals(store.getBookDir("2") + FileMd5Util.md5(url) + ".zip", store.getFilePath("2", url));
        assertFalse(store.hasFiles("2", url));

        store.saveInfo(book);
        assertTrue(store.loadBooks().isEmpty());
        assertTrue(store.completeDownload("2"));
        assertEquals(book, store.loadBooks().get(0));

        Files.write(new File(store.getDirectory("2", url), "book.json").toPath(), new byte[]{1});
        assertTrue(store.hasFiles("2", url));
        assertTrue(store.deleteBook("2"));
        assertTrue(store.loadBooks().isEmpty());
    }

    @Test
    public void md5IsHexOfTheBytesAndNullForNoFile() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileMd5Util.md5("abc"));
        File file = new File(store.getBookDir("9"), "abc");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileMd5Util.getFileMd5(file.getPath()));
        assertNull(FileMd5Util.getFileMd5(new File(store.getBookDir("9"), "none").getPath()));
    }

    @Test
    public void aShortFileIsResumedAndAFullOneStartedAgain() throws Exception {
        File file = new File(store.getBookDir("9"), "part.zip");
        Files.write(file.toPath(), new byte[40]);
        DownloadProgress info = new DownloadProgress("http://127.0.0.1/none");
        info.setFilePath(file.getPath());
        info.setContentLength(100);
        new Resolver().resolve(info);
        assertEquals(40, info.getDownloadedLength());
        assertTrue(info.append);

        info.setContentLength(40);
        new Resolver().resolve(info);
        assertEquals(0, info.getDownloadedLength());
        assertFalse(info.append);
        assertFalse(file.exists());
    }

    /** Reaches the manager's offset rule as its subclasses do. */
    private static class Resolver extends DownloadManager {
        void resolve(DownloadProgress info) {
            resolveOffset(info);
        }
    }

    @Test
    public void downloadUtilsFetchesWholeWithProgressOrFromAnOffset() throws Exception {
        String url = serverBook(2).getDownload_url();
        long length = DownloadUtils.fetchContentLength(url);
        assertTrue(length > 0);

        List<Long> progress = new ArrayList<>();
        List<Long> received = new ArrayList<>();
        Callback sink = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                received.add((long) response.body().bytes().length);
            }
        };
        DownloadUtils.createCall(url, new UIProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                if (done) progress.add(bytesRead);
            }
        }, sink);
        waitFor(() -> !progress.isEmpty());
        assertEquals(length, (long) progress.get(0));

        File part = new File(store.getBookDir("9"), "part.zip");
        Files.write(part.toPath(), new byte[100]);
        DownloadUtils.DownloadInfo info = new DownloadUtils.DownloadInfo(url, part.getPath());
        info.contentLength = length;
        DownloadUtils.createRangeCall(info, null, sink);
        waitFor(() -> received.size() == 2);
        assertEquals(length, (long) received.get(0));
        assertEquals(length - 100, (long) received.get(1));
    }
}
