/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a speech service that is not rebuilt: the
 * recognizer answers with what the run hands it as the user's words, the synthesizer keeps what it
 * was asked to say. Members this app uses only.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String message) {
        super(message);
    }
}
