/*
 * Turns one dictation result JSON into plain text by joining the first candidate of every entry in
 * ws.
 */
package com.syridex.core.data.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of an iFlytek dictation result: the first candidate of each word, joined.
 */
public class IatResultParser {

    public static String parse(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // Only cw[0] is taken: ws [{cw:[{w:"he"}]},{cw:[{w:"llo"}]}] gives "hello".
                text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            // Malformed JSON keeps whatever was joined before the error, so input that fails at
            // once gives an empty string.
            e.printStackTrace();
        }
        return text.toString();
    }
}
