package com.syridex.corenew.base;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.syridex.core.bean.DSNBookDownloadUrl;
import com.syridex.core.util.AppUtils;

import java.util.List;

public abstract class BaseApplication extends Application {
    public static Context context;
    /**
     * The app's folder on external storage.
     */
    public static String appDirName = "syridex";

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Fresco.initialize(this);
        AppUtils.init();
    }

    protected abstract void onDownloadUrlsReady(List<DSNBookDownloadUrl> urls);
}
