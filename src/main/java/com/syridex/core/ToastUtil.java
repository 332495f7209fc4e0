/*
 * Shows a short toast from any thread by posting it to the main looper, using the application
 * context so that no activity needs to be alive.
 */
package com.syridex.core;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.syridex.corenew.base.BaseApplication;

public class ToastUtil {

    /**
     * Shows the text on the main thread, whichever thread asks.
     */
    public static void show(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
