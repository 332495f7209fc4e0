/*
 * Stand-in for the Baidu speech synthesis SDK (com.baidu.tts.client), a speech service that is not
 * rebuilt: it reports the start and finish of what it is asked to say. Members this app uses only.
 */
package com.baidu.tts.client;

public class SpeechError {
}
