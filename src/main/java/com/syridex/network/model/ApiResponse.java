/*
 * Reads the server's JSON envelope into code, message, hash and the raw text of data, so the data
 * can be parsed into its own type later.
 */
package com.syridex.network.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's envelope: {"code":0,"message":"","hash":"…","data":…}.
 */
public class ApiResponse {
    public int code;
    public String message;
    public String hash;
    /**
     * The "data" element as JSON text.
     */
    public String data;

    public static ApiResponse parse(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        ApiResponse response = new ApiResponse();
        // A missing code counts as 0.
        response.code = object.has("code") ? object.get("code").getAsInt() : 0;
        response.message = text(object.get("message"));
        response.hash = text(object.get("hash"));
        JsonElement data = object.get("data");
        // Kept as JSON text: a data value of [1,2] gives the string [1,2], and absent or null data
        // gives null.
        response.data = data == null || data.isJsonNull() ? null : data.toString();
        return response;
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
