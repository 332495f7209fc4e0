/*
 * Stand-in for the coreprogress library (cn.edu.zafu.coreprogress), which no registry serves: written
 * from this app's calls, members the app uses only.
 */
package cn.edu.zafu.coreprogress.listener.impl;

import android.os.Handler;
import android.os.Looper;

/**
 * Hears how far a response body has been read, on the main thread.
 */
public abstract class UIProgressListener {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Called from the reading thread; hands the numbers to onProgress on the main thread.
     */
    public final void post(final long bytesRead, final long contentLength, final boolean done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgress(bytesRead, contentLength, done);
            }
        });
    }

    public abstract void onProgress(long bytesRead, long contentLength, boolean done);
}
