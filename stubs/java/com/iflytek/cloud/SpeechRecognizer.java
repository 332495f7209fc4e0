/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a speech service that is not rebuilt: the
 * recognizer answers with what the run hands it as the user's words, the synthesizer keeps what it
 * was asked to say. Members this app uses only.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens between startListening and stopListening (or the end of the user's speech). What the user
 * says reaches it through hear; it answers with those results when listening ends.
 */
public class SpeechRecognizer {
    private RecognizerListener listener;
    private final List<String> heard = new ArrayList<>();

    public static SpeechRecognizer createRecognizer(Context context) {
        return new SpeechRecognizer();
    }

    public void startListening(RecognizerListener listener) {
        this.listener = listener;
        heard.clear();
    }

    public boolean isListening() {
        return listener != null;
    }

    /**
     * The user says something: a result JSON for each piece; the volume follows its length.
     */
    public void hear(String... resultJson) {
        if (listener == null) return;
        listener.onBeginOfSpeech();
        for (String json : resultJson) {
            heard.add(json);
            listener.onVolumeChanged(Math.min(30, json.length()), null);
        }
    }

    /**
     * The user stops speaking: listening ends by itself.
     */
    public void endOfSpeech() {
        if (listener == null) return;
        listener.onEndOfSpeech();
        stopListening();
    }

    /**
     * Results are delivered on the calling thread before this returns; iFlytek delivers them
     * later, once its recognition finishes.
     */
    public void stopListening() {
        RecognizerListener ending = listener;
        listener = null;
        if (ending == null) return;
        for (int i = 0; i < heard.size(); i++) {
            ending.onResult(new RecognizerResult(heard.get(i)), i == heard.size() - 1);
        }
        heard.clear();
    }

    public void cancel() {
        listener = null;
        heard.clear();
    }

    public void destroy() {
        cancel();
    }
}
