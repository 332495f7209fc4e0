/*
 * Stand-in for the Baidu speech synthesis SDK (com.baidu.tts.client), a speech service that is not
 * rebuilt: it reports the start and finish of what it is asked to say. Members this app uses only.
 */
package com.baidu.tts.client;

public class SpeechSynthesizer {
    private SpeechSynthesizerListener listener;

    public static SpeechSynthesizer getInstance() {
        return new SpeechSynthesizer();
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks run at once on the calling thread, with no audio; Baidu's SDK speaks
     * asynchronously.
     */
    public int speak(String text) {
        if (listener != null) {
            listener.onSpeechStart("0");
            listener.onSpeechFinish("0");
        }
        return 0;
    }

    public int stop() {
        return 0;
    }

    public int release() {
        return 0;
    }
}
