/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a speech service that is not rebuilt: the
 * recognizer answers with what the run hands it as the user's words, the synthesizer keeps what it
 * was asked to say. Members this app uses only.
 */
package com.iflytek.cloud;

import android.content.Context;

/**
 * Says a text: reports its beginning and its end at once, and keeps the last text it said.
 */
public class SpeechSynthesizer {
    private String lastText;

    public static SpeechSynthesizer createSynthesizer(Context context) {
        return new SpeechSynthesizer();
    }

    /**
     * Both callbacks run before this returns, with no audio; iFlytek calls them asynchronously
     * during playback.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        lastText = text;
        listener.onSpeakBegin();
        listener.onCompleted(null);
        return 0;
    }

    public String getLastText() {
        return lastText;
    }

    public void stopSpeaking() {
    }

    public void destroy() {
    }
}
