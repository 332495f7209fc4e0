/*
 * Holds static recognizer and synthesizer instances for the chat's "baidu" engine. Each init
 * replaces its instance, and release frees both, so both inits must have run before release.
 */
package com.syridex.core.speech;

import android.content.Context;
import android.speech.SpeechRecognizer;

import com.baidu.tts.client.SpeechSynthesizer;

/**
 * The platform recognizer and the Baidu synthesizer, for the chat's "baidu" engine.
 */
public class BaiduSpeechHelper {
    public static SpeechRecognizer recognizer;
    public static SpeechSynthesizer synthesizer;

    public static void initRecognizer(Context context) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
    }

    public static void initSynthesizer(Context context) {
        // The context is not used; the synthesizer comes from its library's getInstance.
        synthesizer = SpeechSynthesizer.getInstance();
    }

    public static void release() {
        recognizer.destroy();
        synthesizer.release();
    }
}
