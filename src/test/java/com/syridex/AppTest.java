/*
 * Base class for the Robolectric tests. Before each test it points the app's URLs at a shared
 * local server, records media sources and gives each a fixed length, resets signed-in state and
 * analytics records, and empties the book folder. Screens opened through open are closed after the
 * test, and waitFor lets background work and the main looper advance together. Helpers put server
 * books on the shelf and set the network type.
 */
package com.syridex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.syridex.core.util.FileUtils;
import com.syridex.englishnew.activity.ClickReadBookActivity;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.network.model.ApiResponse;

import com.syridex.core.AppConfig;
import com.syridex.englishnew.storage.BookFileStore;
import com.syridex.network.ApiUrls;
import com.syridex.stubserver.StubServer;
import com.syridex.zuoyehe.R;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric against the stand-in server on loopback, with a clean book folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Started on first use from the data folder and reused by every later test in the same JVM.
     */
    protected static StubServer server;
    /**
     * Controllers of the screens opened with open, in opening order; the list is emptied after
     * each test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /** The media the app has asked the host to play, oldest first. */
    protected static final List<DataSource> played = new ArrayList<>();

    @Before
    public void startApp() throws IOException {
        if (server == null) {
            server = StubServer.start(new File("stubs/server/data"));
        }
        ApiUrls.baseUrl = server.baseUrl();
        // Called after the base changes so that URLs built from it follow.
        ApiUrls.resetUrls();
        // the host's media: every source plays for 3 s and is ready at once
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        AppConfig.selfinfo = null;
        // Clears the analytics agent's recorded events so each test sees only its own.
        MobclickAgent.events.clear();
        server.delayMs = 0;
        // Takes the parent of book 0's folder as the root of all book folders and empties it,
        // keeping the root itself.
        delete(new File(BookFileStore.getInstance().getBookDir("0")).getParentFile(), false);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // the reader drops its bus subscriptions when left by its back button
            if (screen.get() instanceof ClickReadBookActivity) {
                // Clicking back first lets the reader run its own exit path before the controller
                // destroys it.
                screen.get().findViewById(R.id.btn_back).performClick();
            }
            // Screens the test already destroyed are left alone.
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Starts the screen as the host does; it is closed after the test. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        // Registered so that closeScreens takes it through pause, stop and destroy after the test.
        opened.add(screen);
        return screen.setup().get();
    }

    /** The host pauses the screen, as when the user leaves it. */
    protected static void pause(Activity activity) {
        for (ActivityController<?> screen : opened) {
            // Only screens opened through open can be paused here; any other activity is ignored.
            if (screen.get() == activity) screen.pause();
        }
    }

    /** The book as the server lists it. */
    protected static BookListData.BookBean serverBook(int id) throws IOException {
        Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "/himi/book?action=click_reading_book").build()).execute();
        // Parses the response envelope, then its data field as a book list. An id absent from the
        // list fails the test with an AssertionError.
        BookListData list = new Gson().fromJson(ApiResponse.parse(response.body().string()).data, BookListData.class);
        for (BookListData.BookBean book : list.getBook_list()) {
            if (book.getId() == id) return book;
        }
        throw new AssertionError("no book " + id);
    }

    /** Puts the book on the shelf as a finished download: its zip, unpacked or not. */
    protected static BookListData.BookBean putOnShelf(int id, boolean unpack) throws IOException {
        BookListData.BookBean book = serverBook(id);
        BookFileStore store = BookFileStore.getInstance();
        // The book's info is saved and marked completely downloaded before its zip is written to
        // the path the store gives for it.
        store.saveInfo(book);
        store.completeDownload(String.valueOf(id));
        File zip = new File(store.getFilePath(String.valueOf(id), book.getDownload_url()));
        Response response = new OkHttpClient().newCall(new Request.Builder().url(book.getDownload_url()).build()).execute();
        Files.write(zip.toPath(), response.body().bytes());
        if (unpack) {
            // With unpack set, the zip is handed to FileUtils.moveFile together with the book's
            // directory.
            FileUtils.moveFile(zip, store.getDirectory(String.valueOf(id), book.getDownload_url()));
        }
        return book;
    }

    protected static void setWifi(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected network of Wi-Fi or mobile type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    protected static void delete(File file, boolean self) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion.
        // self false keeps the starting folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child, true);
        }
        if (self) file.delete();
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on; its clock
     * keeps pace with the time waited.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Each pass advances the main looper's clock 10 ms, checks the condition, then
                // sleeps 10 ms so background threads make progress. The loop gives up after 10 s
                // of real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test as an AssertionError.
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }
}
