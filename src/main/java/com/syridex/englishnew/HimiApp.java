/*
 * After the base class sets up, starts InitTask on a new thread so that onCreate does not wait for
 * it. The download-URL callback does nothing.
 */
package com.syridex.englishnew;

import com.syridex.core.bean.DSNBookDownloadUrl;
import com.syridex.corenew.base.BaseApplication;
import com.syridex.lib.task.InitTask;

import java.util.List;

public class HimiApp extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(new InitTask(this)).start();
    }

    @Override
    protected void onDownloadUrlsReady(List<DSNBookDownloadUrl> urls) {
    }
}
