package com.syridex.network;

import android.text.TextUtils;
import android.util.Log;

import com.syridex.lib.http.DeviceUtils;

import d.ab;
import d.ad;
import d.e_2;
import d.f;
import d.y;

import java.io.File;
import java.io.IOException;

public class DownloadUtils {
    public static class DownloadInfo {
        public String url;
        public String filePath;
        public long contentLength;

        public DownloadInfo(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }

        /**
         * @return 已下载长度
         */
        public long getDownloadedLength() {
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
    public static e_2 createRangeCall(DownloadInfo info,
                                      c.a.a.a.b.a.a_2 callback,
                                      f listener) {
        e_2 call = null;
        if (!TextUtils.isEmpty(info.url)) {
            y client = DeviceUtils.getInstance().getClient();
            //断点下载的开始位置
            long start = info.getDownloadedLength();
            long end = info.contentLength;
            Log.i("downloadappend", "download    downloadLength = " + start + "      contentLength = " + end);
            ab.a_2 rangeRequest = new ab.a_2();

            String range = "bytes=" + start + "-" + end;
            rangeRequest.a("RANGE", range);

            ab request = rangeRequest.a(info.url)
                    .d();
            call = client.a(request);

            Log.i("downloadappend", "range: " + request.a("RANGE")+ "        call range: " +call.a().a("RANGE"));
            call.a(listener);


        }
        return call;
    }

    /**
     * 创建Common下载的Call
     * @param callback 下载监听
     * @param listener 结果回调监听
     */
    public static e_2 createCall(String url,
                                 c.a.a.a.b.a.a_2 callback,
                                 f listener) {
        e_2 call = null;
        if (!TextUtils.isEmpty(url)) {
            y client = DeviceUtils.getInstance().getClient();
            ab request = new ab.a_2()
                    .a(url)
                    .d();
            call = c.a.a.a.a.a_2
                    .a(client, callback)
                    .a(request);
            call.a(listener);
        }
        return call;
    }

    public static long fetchContentLength(String url) {
        ab request = new ab.a_2().a(url).d();
        try {
            ad response = DeviceUtils.getInstance().getClient().a(request).b();
            if (response != null && response.d()) {
                long length = response.h().b();
                response.close();
                return length;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
