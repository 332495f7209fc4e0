/*
 * Turns a track number into an asset path and plays it in a loop, stops it and frees it through
 * SoundManager.
 */
package com.syridex.core.util;

import com.syridex.core.sound.SoundManager;

/**
 * A screen's looping background track: create gives its key, then start, stop and release it.
 */
public class SoundSession {

    public static String create(int track) {
        // Track 3 gives sound/bgm_3.mp3, which is also the key SoundManager stores the player
        // under.
        return "sound/bgm_" + track + ".mp3";
    }

    public static void start(String key) {
        SoundManager.getInstance().play(key, true);
    }

    public static void stop(String key) {
        SoundManager.getInstance().stop(key);
    }

    public static void release(String key) {
        SoundManager.getInstance().release(key);
    }
}
