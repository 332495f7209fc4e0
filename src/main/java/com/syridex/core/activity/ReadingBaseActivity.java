/*
 * Base for reading screens. onCreate builds one PagePlayer and makes the activity its completion
 * listener. onPostCreate then calls the subclass's initData, once the layout set during onCreate
 * exists. onDestroy releases the player. PagePlayer wraps a single MediaPlayer with a state number
 * that decides which of play, pause, resume and stop reach the player, and its prepared callback
 * starts the audio only while it is still meant to play.
 */
package com.syridex.core.activity;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.syridex.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A reading screen: a player for the pages' audio, the book's data loaded by initData once the
 * screen has its layout, and the screen's requests.
 */
public abstract class ReadingBaseActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {
    protected PagePlayer player;
    private final List<ApiRequest> requests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPlayer();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initData();
    }

    protected void initPlayer() {
        // Guarded so that a subclass which built the player earlier, or a second call, keeps the
        // existing player and listener.
        if (player == null) {
            player = new PagePlayer();
            player.setListener(this);
        }
    }

    protected abstract void initData();

    protected void addRequest(ApiRequest request) {
        requests.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the MediaPlayer is released and the PagePlayer can no longer play.
        player.release();
    }

    /**
     * Plays one page's audio at a time. getState: 0 stopped, 1 playing, 2 paused.
     */
    public static class PagePlayer {
        private final MediaPlayer mediaPlayer = new MediaPlayer();
        /**
         * 0 stopped, 1 playing or still preparing, 2 paused; pause, resume and stop each act only
         * from the state that allows it.
         */
        private int state;
        private MediaPlayer.OnCompletionListener listener;

        PagePlayer() {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparing runs in the background, so a stop that lands before this callback
                    // sets the state to 0 and keeps the audio silent.
                    if (state == 1) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Set to stopped before the listener runs, so a listener that calls play for
                    // the next page starts from a clean state.
                    state = 0;
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                }
            });
        }

        public int getState() {
            return state;
        }

        public void setListener(MediaPlayer.OnCompletionListener listener) {
            this.listener = listener;
        }

        /**
         * Starts the url from its beginning once it is prepared.
         */
        public void play(String url) {
            // reset returns the player to idle from any state so that a new data source can be
            // set, cutting off audio that is still playing.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(url);
                // Set before prepareAsync because the prepared callback starts playback only when
                // it reads 1.
                state = 1;
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // A bad url leaves the player stopped and reports nothing to the caller.
                state = 0;
            }
        }

        public void pause() {
            if (state == 1) {
                mediaPlayer.pause();
                state = 2;
            }
        }

        public void resume() {
            if (state == 2) {
                mediaPlayer.start();
                state = 1;
            }
        }

        public void stop() {
            if (state != 0) {
                mediaPlayer.stop();
                state = 0;
            }
        }

        void release() {
            mediaPlayer.release();
        }
    }
}
