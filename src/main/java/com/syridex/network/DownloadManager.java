/*
 * Downloads a URL to a file with resume support and reports progress to a DownloadListener on the
 * main thread. download() builds an IO-thread chain: skip the URL if a call for it is active,
 * fetch the total length, choose the resume offset from the existing file, then stream the body
 * into the file, emitting progress for every chunk. The calls map, keyed by URL, is the shared
 * record of active downloads that isDownloading, cancel and cancelAll all read. callbacks keeps
 * one subscriber per URL so that a new listener can be attached.
 */
package com.syridex.network;

import com.syridex.core.util.IoUtils;
import com.syridex.lib.http.DeviceUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DownloadManager {

    //根据本地文件长度确定断点位置，本地文件不小于总长度时删除重下
    protected com.syridex.network.model.DownloadProgress resolveOffset(com.syridex.network.model.DownloadProgress info) {
        long downloadLength = 0;
        String filePath = info.getFilePath();
        long contentLength = info.getContentLength();
        File file = new File(filePath);
        long length = file.exists() ? file.length() : 0;
        // Example: contentLength 1000 with a 400-byte file resumes at 400 and leaves append as it
        // is. A file of 1000 bytes or more is deleted and the download restarts at 0, overwriting.
        // When fetchLength returned -1, even an empty or missing file meets the test.
        if (length >= contentLength) {
            file.delete();
            info.append = false;
        } else {
            downloadLength = length;
        }
        info.setDownloadedLength(downloadLength);
        info.setFilePath(filePath);
        return info;
    }

    //自定义的一个下载监听
    public interface DownloadListener {
        void onStart();

        void onProgress(com.syridex.network.model.DownloadProgress progress);

        void onFinish();
    }

    /**
     * A URL is in this map from the start of the stream until the finally block or a cancel
     * removes it. It is written on IO threads and read by callers.
     */
    private ConcurrentHashMap<String, Call> calls = new ConcurrentHashMap<>();
    /**
     * A plain HashMap that bindListener reads. Entries are put by download() and never removed
     * here.
     */
    private HashMap<String, com.syridex.rx.DownloadCallback> callbacks = new HashMap<>();
    private OkHttpClient client;

    public DownloadManager() {
        client = DeviceUtils.getInstance().getClient();
    }

    private class DownloadEmitter implements ObservableOnSubscribe<com.syridex.network.model.DownloadProgress> {
        private com.syridex.network.model.DownloadProgress info;

        public DownloadEmitter(com.syridex.network.model.DownloadProgress info) {
            this.info = info;
        }

        @Override
        public void subscribe(ObservableEmitter<com.syridex.network.model.DownloadProgress> emitter) throws Exception {
            InputStream inputStream = null;
            String url = info.getUrl();
            // For example, start 400 and end 1000 send "bytes=400-1000"; the end is the full
            // length, not the last byte index.
            long start = info.getDownloadedLength();
            long end = info.getContentLength();

            // Emitted first, so the listener sees the starting offset before any bytes arrive.
            emitter.onNext(info);

            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + start + "-" + end)
                    .url(url)
                    .build();
            Call call = client.newCall(request);
            // Registered before the blocking execute, so isDownloading reports true while the
            // request waits.
            calls.put(url, call);
            File file = new File(info.getFilePath());
            FileOutputStream outputStream = null;
            Response response = null;
            try {
                response = call.execute();
                // A non-2xx status throws here; Observable.create passes the exception to the
                // callback as onError.
                if (!response.isSuccessful()) throw new IOException("download failed: " + response.code());
                inputStream = response.body().byteStream();
                // Appends to the file on resume, otherwise truncates it.
                outputStream = new FileOutputStream(file, info.append);
                byte[] buffer = new byte[2048];//缓冲数组2kB
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    // Each read moves the offset by up to 2048 bytes and emits the same info
                    // object again.
                    start += len;
                    info.setDownloadedLength(start);
                    emitter.onNext(info);
                }
                outputStream.flush();
            } finally {
                // Removes the entry only when it still maps to this call, so a newer call for the
                // same URL is kept.
                if (calls.get(url) == call) calls.remove(url);
                if (response != null) response.close();
                IoUtils.closeQuietly(inputStream, outputStream);
            }
            emitter.onComplete();
        }
    }

    public void download(final String url, final String filePath, DownloadListener listener) {
        final com.syridex.rx.DownloadCallback callback = new com.syridex.rx.DownloadCallback(listener);

        // A URL already present in calls gives an empty stream, so the chain completes without a
        // second download starting.
        Observable.just(url).filter(new Predicate() {
            @Override
            public boolean test(@NonNull Object o) throws Exception {
                return isNotDownloading((String) o);
            }

            public boolean isNotDownloading(@NonNull String s) throws Exception {
                return !calls.containsKey(s);
            }
        }).flatMap(new Function<String, ObservableSource<com.syridex.network.model.DownloadProgress>>() {
            @Override
            public ObservableSource<com.syridex.network.model.DownloadProgress> apply(@NonNull String s) throws Exception {
                // createInfo makes a blocking GET just to read the length; it runs on the IO
                // thread because of subscribeOn.
                return Observable.just(createInfo(s, filePath));
            }
        }).map(new Function<com.syridex.network.model.DownloadProgress, com.syridex.network.model.DownloadProgress>() {
            @Override
            public com.syridex.network.model.DownloadProgress apply(@NonNull com.syridex.network.model.DownloadProgress info) throws Exception {
                return resolveOffset(info);
            }
        }).flatMap(new Function<com.syridex.network.model.DownloadProgress, ObservableSource<com.syridex.network.model.DownloadProgress>>() {
            @Override
            public ObservableSource<com.syridex.network.model.DownloadProgress> apply(@NonNull com.syridex.network.model.DownloadProgress info) throws Exception {
                return Observable.create(new DownloadEmitter(info));
            }
        }).observeOn(AndroidSchedulers.mainThread())//在主线程回调监听
                .subscribeOn(Schedulers.io())//请求在后台线程中执行
                .subscribe(callback);
        // Runs right after subscribing while the work goes on in the background. The callback is
        // stored only if no call for the URL is registered at that moment.
        if (!isDownloading(url)) callbacks.put(url, callback);
    }

    //重新绑定监听
    public void bindListener(String url, DownloadListener listener) {
        // Does nothing when no callback is stored for the URL.
        if (callbacks.get(url) != null) callbacks.get(url).setListener(listener);
    }

    public boolean isDownloading(String url) {
        if (url == null) return false; // a book without a URL is never downloading
        return calls.containsKey(url);
    }

    //取消所有下载
    public void cancelAll() {
        // Cancels every active call, then clears the map, which also stops isDownloading from
        // reporting those URLs.
        if (calls != null && !calls.isEmpty()) {
            for (Map.Entry<String, Call> entry : calls.entrySet()) {
                cancelCall(entry.getValue());
            }
            synchronized (calls) {
                calls.clear();
            }
        }
    }

    //取消单个下载
    public void cancel(String url) {
        // An unknown URL gives null, which cancelCall ignores.
        cancelCall(calls.get(url));
        synchronized (calls) {
            calls.remove(url);
        }
    }

    private void cancelCall(Call call) {
        if (call != null && !call.isCanceled()) call.cancel();
    }

    private com.syridex.network.model.DownloadProgress createInfo(String url, String filePath) throws IOException {
        com.syridex.network.model.DownloadProgress info = new com.syridex.network.model.DownloadProgress(url);
        info.setContentLength(fetchLength(url));
        info.setFilePath(filePath);
        return info;
    }

    /**
     * Returns the body length, or -1 when the reply fails or the length is 0 or unknown. An
     * IOException is thrown again, so download's chain ends in onError.
     */
    private long fetchLength(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long length = response.body().contentLength();
                response.close();
                return length == 0 ? -1 : length;
            }
            if (response != null) response.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return -1;
    }
}
