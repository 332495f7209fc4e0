/*
 * Creates the iFlytek recognizer and synthesizer from the application context and keeps them in
 * static fields that the chat shares. destroy frees both, so both inits must have run before it.
 */
package com.syridex.core.speech;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.syridex.corenew.base.BaseApplication;

/**
 * The iFlytek recognizer and synthesizer the chat shares.
 */
public class XfSpeechHelper {
    public static SpeechRecognizer recognizer;
    public static SpeechSynthesizer synthesizer;

    public static void initRecognizer() {
        recognizer = SpeechRecognizer.createRecognizer(BaseApplication.context);
    }

    public static void initSynthesizer() {
        synthesizer = SpeechSynthesizer.createSynthesizer(BaseApplication.context);
    }

    public static void destroy() {
        recognizer.destroy();
        synthesizer.destroy();
    }
}
