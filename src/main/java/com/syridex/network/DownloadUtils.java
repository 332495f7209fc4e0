/*
 * Static helpers that start OkHttp downloads with progress reporting: a plain GET, or a ranged GET
 * resuming from the bytes already on disk, plus a length probe. Both create methods wrap the
 * shared client with ProgressHelper so that the UIProgressListener gets progress, enqueue the call
 * asynchronously and return it so it can be cancelled. Writing the body to the file is left to the
 * Callback.
 */
package com.syridex.network;

import android.text.TextUtils;
import android.util.Log;

import com.syridex.lib.http.DeviceUtils;

import cn.edu.zafu.coreprogress.helper.ProgressHelper;
import cn.edu.zafu.coreprogress.listener.impl.UIProgressListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;

public class DownloadUtils {
    public static class DownloadInfo {
        public String url;
        public String filePath;
        /**
         * Set by the caller, for example from fetchContentLength; it stays 0 if never set.
         */
        public long contentLength;

        public DownloadInfo(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }

        /**
         * @return 已下载长度
         */
        public long getDownloadedLength() {
            // Read from the file on every call, so it always reflects what has been written so
            // far.
            File file = new File(filePath);
            return file.exists() ? file.length() : 0;
        }
    }

    /**
     * 创建断点下载的Call
     *
     * @param info     DownloadInfo信息实体
     * @param callback 下载监听
     * @param listener 结果回调监听
     */
    public static Call createRangeCall(DownloadInfo info,
                                      UIProgressListener callback,
                                      Callback listener) {
        Call call = null;
        // An empty or null URL returns null without sending a request.
        if (!TextUtils.isEmpty(info.url)) {
            OkHttpClient client = DeviceUtils.getInstance().getClient();
            //断点下载的开始位置
            long start = info.getDownloadedLength();
            // Example: a 400-byte file with contentLength 1000 sends "bytes=400-1000"; a
            // contentLength left at 0 sends "bytes=400-0".
            long end = info.contentLength;
            Log.i("downloadappend", "download    downloadLength = " + start + "      contentLength = " + end);
            Request.Builder rangeRequest = new Request.Builder();

            String range = "bytes=" + start + "-" + end;
            rangeRequest.header("RANGE", range);

            Request request = rangeRequest.url(info.url)
                    .build();
            call = ProgressHelper.addProgressResponseListener(client, callback).newCall(request);

            Log.i("downloadappend", "range: " + request.header("RANGE")+ "        call range: " +call.request().header("RANGE"));
            call.enqueue(listener);


        }
        return call;
    }

    /**
     * 创建Common下载的Call
     * @param callback 下载监听
     * @param listener 结果回调监听
     */
    public static Call createCall(String url,
                                 UIProgressListener callback,
                                 Callback listener) {
        Call call = null;
        // An empty or null URL returns null without sending a request.
        if (!TextUtils.isEmpty(url)) {
            OkHttpClient client = DeviceUtils.getInstance().getClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            call = ProgressHelper
                    .addProgressResponseListener(client, callback)
                    .newCall(request);
            call.enqueue(listener);
        }
        return call;
    }

    /**
     * A blocking GET that returns the body length, or -1 when unknown. It returns 0 on a
     * non-success status or an IOException, and, unlike DownloadManager.fetchLength, never throws.
     */
    public static long fetchContentLength(String url) {
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = DeviceUtils.getInstance().getClient().newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long length = response.body().contentLength();
                response.close();
                return length;
            }
            if (response != null) response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
