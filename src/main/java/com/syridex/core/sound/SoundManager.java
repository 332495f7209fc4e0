/*
 * Plays asset sounds through one cached MediaPlayer per asset path. A player is created and
 * prepared synchronously on the first play of its path and reused after that. The singleton's map
 * is the only state: pause covers every cached player, stop and release act on one path, and
 * release removes the player from the map so the next play builds it again.
 */
package com.syridex.core.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.syridex.corenew.base.BaseApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the app's sounds from its assets, one MediaPlayer per asset path.
 */
public class SoundManager {
    private static final SoundManager instance = new SoundManager();

    private final Map<String, MediaPlayer> players = new HashMap<>();

    public static SoundManager getInstance() {
        return instance;
    }

    public void play(String assetPath, boolean loop) {
        MediaPlayer player = players.get(assetPath);
        try {
            if (player == null) {
                player = new MediaPlayer();
                // openFd works only for assets stored uncompressed in the package; the offset and
                // length select the asset inside the package file.
                AssetFileDescriptor file = BaseApplication.context.getAssets().openFd(assetPath);
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource has returned, because the player
                // no longer needs it.
                file.close();
                player.prepare();
                players.put(assetPath, player);
            }
            player.setLooping(loop);
            // Rewinds so that a replay starts from the beginning even after a pause partway
            // through.
            player.seekTo(0);
            player.start();
        } catch (IOException | RuntimeException e) {
            // Errors are only logged. A failure before the put leaves the path uncached, so the
            // next play tries again.
            e.printStackTrace();
        }
    }

    /**
     * Pauses every sound that plays.
     */
    public void pause() {
        for (MediaPlayer player : players.values()) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    public void stop(String assetPath) {
        MediaPlayer player = players.get(assetPath);
        if (player != null && player.isPlaying()) {
            // Pausing and rewinding, rather than stopping, keeps the player prepared so that play
            // can start it again at once.
            player.pause();
            player.seekTo(0);
        }
    }

    public void release(String assetPath) {
        MediaPlayer player = players.remove(assetPath);
        if (player != null) {
            player.release();
        }
    }
}
