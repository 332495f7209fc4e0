package com.syridex.network;

import com.syridex.core.util.IoUtils;
import com.syridex.lib.http.DeviceUtils;

import d.ab;
import d.ad;
import d.e_2;
import d.y;

import io.a.aa;
import io.a.ac;
import io.a.b.f;
import io.a.f.h;
import io.a.f.r;
import io.a.z;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class DownloadManager {

    //根据本地文件长度确定断点位置，本地文件不小于总长度时删除重下
    protected com.syridex.network.model.DownloadProgress resolveOffset(com.syridex.network.model.DownloadProgress info) {
        long downloadLength = 0;
        String filePath = info.getFilePath();
        long contentLength = info.getContentLength();
        File file = new File(filePath);
        long length = file.exists() ? file.length() : 0;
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

    private HashMap<String, e_2> calls = new HashMap<>();
    private HashMap<String, com.syridex.rx.DownloadCallback> callbacks = new HashMap<>();
    private y client;

    public DownloadManager() {
        client = DeviceUtils.getInstance().getClient();
    }

    private class DownloadEmitter implements aa<com.syridex.network.model.DownloadProgress> {
        private com.syridex.network.model.DownloadProgress info;

        public DownloadEmitter(com.syridex.network.model.DownloadProgress info) {
            this.info = info;
        }

        @Override
        public void a(z<com.syridex.network.model.DownloadProgress> emitter) throws Exception {
            InputStream inputStream = null;
            String url = info.getUrl();
            long start = info.getDownloadedLength();
            long end = info.getContentLength();

            emitter.a(info);

            ab request = new ab.a_2()
                    .b("RANGE", "bytes=" + start + "-" + end)
                    .a(url)
                    .d();
            e_2 call = client.a(request);
            calls.put(url, call);
            ad response = call.b();
            File file = new File(info.getFilePath());
            FileOutputStream outputStream = null;
            try {
                inputStream = response.h().d();
                outputStream = new FileOutputStream(file, info.append);
                byte[] buffer = new byte[2048];//缓冲数组2kB
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    start += len;
                    info.setDownloadedLength(start);
                    emitter.a(info);
                }
                outputStream.flush();
                calls.remove(url);
            } finally {
                IoUtils.closeQuietly(inputStream, outputStream);
            }
            emitter.B_();
        }
    }

    public void download(final String url, final String filePath, DownloadListener listener) {
        final com.syridex.rx.DownloadCallback callback = new com.syridex.rx.DownloadCallback(listener);

        io.a.y.b(url).c(new r() {
            @Override
            public boolean d_(@f Object o) throws Exception {
                return isNotDownloading((String) o);
            }

            public boolean isNotDownloading(@f String s) throws Exception {
                return !calls.containsKey(s);
            }
        }).i(new h<String, ac<com.syridex.network.model.DownloadProgress>>() {
            @Override
            public ac<com.syridex.network.model.DownloadProgress> a(@f String s) throws Exception {
                return io.a.y.b(createInfo(s, filePath));
            }
        }).o(new h<com.syridex.network.model.DownloadProgress, com.syridex.network.model.DownloadProgress>() {
            @Override
            public com.syridex.network.model.DownloadProgress a(@f com.syridex.network.model.DownloadProgress info) throws Exception {
                return resolveOffset(info);
            }
        }).i(new h<com.syridex.network.model.DownloadProgress, ac<com.syridex.network.model.DownloadProgress>>() {
            @Override
            public ac<com.syridex.network.model.DownloadProgress> a(@f com.syridex.network.model.DownloadProgress info) throws Exception {
                return io.a.y.a(new DownloadEmitter(info));
            }
        }).a(io.a.a.b.a_2.a())//在主线程回调监听
                .c(io.a.m.a_2.b())//请求在后台线程中执行
                .d(callback);
        callbacks.put(url, callback);
    }

    //重新绑定监听
    public void bindListener(String url, DownloadListener listener) {
        if (callbacks.get(url) != null) callbacks.get(url).setListener(listener);
    }

    public boolean isDownloading(String url) {
        return calls.containsKey(url);
    }

    //取消所有下载
    public void cancelAll() {
        if (calls != null && !calls.isEmpty()) {
            for (Map.Entry<String, e_2> entry : calls.entrySet()) {
                cancelCall(entry.getValue());
            }
            synchronized (calls) {
                calls.clear();
            }
        }
    }

    //取消单个下载
    public void cancel(String url) {
        cancelCall(calls.get(url));
        synchronized (calls) {
            calls.remove(url);
        }
    }

    private void cancelCall(e_2 call) {
        if (call != null && !call.e()) call.c();
    }

    private com.syridex.network.model.DownloadProgress createInfo(String url, String filePath) {
        com.syridex.network.model.DownloadProgress info = new com.syridex.network.model.DownloadProgress(url);
        info.setContentLength(fetchLength(url));
        info.setFilePath(filePath);
        return info;
    }

    private long fetchLength(String url) {
        ab request = new ab.a_2().a(url).d();
        try {
            ad response = client.a(request).b();
            if (response != null && response.d()) {
                long length = response.h().b();
                response.close();
                return length == 0 ? -1 : length;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
