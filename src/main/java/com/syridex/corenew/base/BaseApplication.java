/*
 * Sets up process-wide state when the app starts: the static context that other classes such as
 * ApiCache read, Fresco's image pipeline and AppUtils. Subclasses must supply onDownloadUrlsReady.
 */
package com.syridex.corenew.base;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.syridex.core.bean.DSNBookDownloadUrl;
import com.syridex.core.util.AppUtils;

import java.util.List;

public abstract class BaseApplication extends Application {
    /**
     * Null until onCreate runs, so code that reads it must not run before the Application starts.
     */
    public static Context context;
    /**
     * The app's folder on external storage.
     */
    public static String appDirName = "syridex";

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // an image pipeline that needs no native code, so that pictures show where Fresco's native library is missing
        ImagePipelineConfig.Builder pipeline = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        pipeline.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, pipeline.build());
        // Runs only after Fresco is initialized and context is set.
        AppUtils.init();
    }

    protected abstract void onDownloadUrlsReady(List<DSNBookDownloadUrl> urls);
}
