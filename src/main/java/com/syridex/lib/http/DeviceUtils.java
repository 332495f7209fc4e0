/*
 * Turns an ApiRequestParams into an OkHttp request and runs it synchronously on one shared client.
 * Every request carries the Auto-Signup flag, and also the Cookie header when a cookie is saved.
 * POST sends the parameters as a form body, and any other method sends them as query parameters.
 */
package com.syridex.lib.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the API calls: one OkHttpClient, GET with a query or POST with a form, with the saved cookie.
 */
public class DeviceUtils {
    private static final DeviceUtils instance = new DeviceUtils();

    private final OkHttpClient client = new OkHttpClient();
    private boolean autoSignup;

    public static DeviceUtils getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Whether the server may sign this device up by itself; sent with every call.
     */
    public void setAutoSignup(boolean autoSignup) {
        this.autoSignup = autoSignup;
    }

    /**
     * Blocks until the answer arrives, so it must run off the main thread; the caller owns the
     * Response and must close it.
     */
    public Response execute(ApiRequestParams params) throws IOException {
        Request.Builder builder = new Request.Builder().header("Auto-Signup", autoSignup ? "1" : "0");
        String cookie = CookieHelper.get();
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        // The comparison is exact, so a lower-case post goes out as a GET.
        if ("POST".equals(params.method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            builder.url(params.url).post(form.build());
        } else {
            HttpUrl.Builder url = HttpUrl.parse(params.url).newBuilder();
            for (Map.Entry<String, String> entry : params.params.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(url.build());
        }
        return client.newCall(builder.build()).execute();
    }
}
