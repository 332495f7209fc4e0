/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a speech service that is not rebuilt: the
 * recognizer answers with what the run hands it as the user's words, the synthesizer keeps what it
 * was asked to say. Members this app uses only.
 */
package com.iflytek.cloud;

/**
 * One piece of a recognition, as iFlytek's result JSON.
 */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
