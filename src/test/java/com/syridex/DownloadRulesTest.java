/*
 * Checks the parts the book downloads are built on: BookFileStore's paths and shelf list,
 * FileMd5Util, DownloadManager's resume offset, DownloadUtils' plain and range calls, and the
 * storage DownloadManager facing a server that breaks off. The tests share the store singleton and
 * the book served by serverBook. The last test runs its own HttpServer on a loopback port so it
 * can cut a response short and then answer with an error page. Asynchronous callbacks are awaited
 * with waitFor before anything is asserted.
 */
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
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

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
        // The zip path is the book's directory plus the MD5 of the url, so each book and url pair
        // has one file.
        assertEquals(store.getBookDir("2") + FileMd5Util.md5(url) + ".zip", store.getFilePath("2", url));
        assertFalse(store.hasFiles("2", url));

        store.saveInfo(book);
        // saveInfo alone leaves the shelf empty. Only completeDownload puts the book on it, so a
        // download that never finishes is never listed.
        assertTrue(store.loadBooks().isEmpty());
        assertTrue(store.completeDownload("2"));
        assertEquals(book, store.loadBooks().get(0));

        // A one-byte book.json in the book's unpacked directory is enough for hasFiles to report
        // true.
        Files.write(new File(store.getDirectory("2", url), "book.json").toPath(), new byte[]{1});
        assertTrue(store.hasFiles("2", url));
        assertTrue(store.deleteBook("2"));
        assertTrue(store.loadBooks().isEmpty());
    }

    @Test
    public void md5IsHexOfTheBytesAndNullForNoFile() throws Exception {
        // The string and a file holding its UTF-8 bytes give the same lowercase hex digest, so
        // getFileMd5 hashes the file's content.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileMd5Util.md5("abc"));
        File file = new File(store.getBookDir("9"), "abc");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileMd5Util.getFileMd5(file.getPath()));
        // A path with no file gives null.
        assertNull(FileMd5Util.getFileMd5(new File(store.getBookDir("9"), "none").getPath()));
    }

    @Test
    public void aShortFileIsResumedAndAFullOneStartedAgain() throws Exception {
        File file = new File(store.getBookDir("9"), "part.zip");
        Files.write(file.toPath(), new byte[40]);
        DownloadProgress info = new DownloadProgress("http://127.0.0.1/none");
        info.setFilePath(file.getPath());
        info.setContentLength(100);
        // With 40 bytes on disk out of 100 expected, the download resumes at offset 40 and
        // appends.
        new Resolver().resolve(info);
        assertEquals(40, info.getDownloadedLength());
        assertTrue(info.append);

        // When the file is already as long as the content, it is deleted and the download starts
        // from 0 without appending.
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
        // The reported size must be positive, because it becomes the content length for the range
        // call below.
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
                // Records the body size of each response, and each of the two calls below adds one
                // entry.
                received.add((long) response.body().bytes().length);
            }
        };
        DownloadUtils.createCall(url, new UIProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // Only the final progress callback is kept, with the total number of bytes read.
                if (done) progress.add(bytesRead);
            }
        }, sink);
        waitFor(() -> !progress.isEmpty());
        assertEquals(length, (long) progress.get(0));

        File part = new File(store.getBookDir("9"), "part.zip");
        // A 100-byte part on disk, so the range call should fetch only what comes after it.
        Files.write(part.toPath(), new byte[100]);
        DownloadUtils.DownloadInfo info = new DownloadUtils.DownloadInfo(url, part.getPath());
        info.contentLength = length;
        DownloadUtils.createRangeCall(info, new UIProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                if (done) progress.add(bytesRead);
            }
        }, sink);
        waitFor(() -> received.size() == 2 && progress.size() == 2);
        assertEquals(length, (long) received.get(0));
        // Both the body and the final progress count only the bytes after the offset, length minus
        // 100, not the whole file.
        assertEquals(length - 100, (long) received.get(1));
        assertEquals(length - 100, (long) progress.get(1));
    }

    @Test
    public void aDownloadThatBreaksOffKeepsItsPartAndCanStartAgain() throws Exception {
        AtomicInteger ranges = new AtomicInteger();
        HttpServer endpoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        endpoint.createContext("/", exchange -> {
            // Only requests that carry a Range header take the broken paths; a plain request gets
            // all 100 bytes.
            boolean range = exchange.getRequestHeaders().containsKey("Range");
            // the first range answer breaks off after 10 of 100 bytes, the second is an error page
            boolean error = range && ranges.incrementAndGet() == 2;
            // A response length of 0 makes HttpServer send a chunked body, so the client cannot
            // know in advance that only 10 bytes will come.
            exchange.sendResponseHeaders(error ? 404 : 200, error ? 4 : range ? 0 : 100);
            OutputStream out = exchange.getResponseBody();
            out.write(error ? "gone".getBytes() : new byte[range ? 10 : 100]);
            out.flush();
            // Throwing here leaves the chunked body unfinished, which the client sees as a dropped
            // connection.
            if (range && !error) throw new IOException("the connection drops");
            out.close();
        });
        endpoint.start();
        String url = "http://127.0.0.1:" + endpoint.getAddress().getPort() + "/book.zip";
        File file = new File(store.getBookDir("9"), "book.zip");
        // The callbacks of both runs are recorded in order, and the final assertion requires each
        // run to end in onFinish with no onStart.
        List<String> heard = new ArrayList<>();
        DownloadManager.DownloadListener listener = new DownloadManager.DownloadListener() {
            @Override
            public void onStart() {
                heard.add("done");
            }

            @Override
            public void onProgress(DownloadProgress progress) {
            }

            @Override
            public void onFinish() {
                heard.add("failed");
            }
        };
        com.syridex.englishnew.storage.DownloadManager manager = com.syridex.englishnew.storage.DownloadManager.getInstance();
        manager.download(url, file.getPath(), listener);
        waitFor(() -> heard.size() == 1);
        // The second download starts only after the first has ended, so the two runs meet the
        // first and second Range answers in turn.
        manager.download(url, file.getPath(), listener);
        waitFor(() -> heard.size() == 2);
        endpoint.stop(0);
        assertEquals(Arrays.asList("failed", "failed"), heard);
        // The 10 bytes from the broken answer stay on disk, and the 404 body is not added to the
        // file.
        assertEquals(10, file.length());
        // Neither run leaves the url marked as downloading.
        assertFalse(manager.isDownloading(url));
    }
}
