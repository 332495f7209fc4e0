/*
 * Collects an API call's method, url and named parameters in the order they were added, for
 * DeviceUtils to send and for building a cache key.
 */
package com.syridex.lib.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Method, url and parameters of one API call.
 */
public class ApiRequestParams {
    final String method;
    final String url;
    final Map<String, String> params = new LinkedHashMap<>();

    private ApiRequestParams(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static ApiRequestParams create(String method, String url) {
        return new ApiRequestParams(method, url);
    }

    /**
     * Alternating names and values: "action", "get_book", "book", "7".
     */
    public ApiRequestParams addParams(String... keyValues) {
        // Stops at the last full pair, so an odd trailing name is dropped: ("a","1","b") adds only
        // a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            putParam(keyValues[i], keyValues[i + 1]);
        }
        return this;
    }

    public ApiRequestParams putParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * The cache key: method, url and the parameters in the order they were added.
     */
    public String getKey() {
        // With GET, url U and the pairs action=get_book then book=7, this yields GET
        // U?{action=get_book, book=7}.
        return method + " " + url + "?" + params;
    }
}
