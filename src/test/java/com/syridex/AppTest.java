package com.syridex;

import android.os.Looper;

import com.syridex.core.AppConfig;
import com.syridex.englishnew.storage.BookFileStore;
import com.syridex.network.ApiUrls;
import com.syridex.stubserver.StubServer;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric against the stand-in server on loopback, with a clean book folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void startApp() throws IOException {
        if (server == null) {
            server = StubServer.start(new File("stubs/server/data"));
        }
        ApiUrls.baseUrl = server.baseUrl();
        ApiUrls.resetUrls();
        // the host's media: every source plays for 3 s and is ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppConfig.selfinfo = null;
        MobclickAgent.events.clear();
        delete(new File(BookFileStore.getInstance().getBookDir("0")).getParentFile(), false);
    }

    protected static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child, true);
        }
        if (self) file.delete();
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }
}
