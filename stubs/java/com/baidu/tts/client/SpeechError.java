/*
 * Stand-in for the Baidu speech synthesis SDK (com.baidu.tts.client), a speech service that is not
 * rebuilt: it keeps what it was asked to say and reports start and finish. Members this app uses only.
 */
package com.baidu.tts.client;

public class SpeechError {
}
