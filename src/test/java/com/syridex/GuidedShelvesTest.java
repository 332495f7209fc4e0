/*
 * Checks the three first picture-book shelves: the grade shelf with its tabs, the JZ_ shelf with a
 * level list, and the DSN_ shelf with categories and paging. The tests step the main Looper by
 * hand with idleFor, so the screen can be caught between its bundled list and the server's answer.
 * server.delayMs sets how long the server takes to answer. grid() and count() read the book_list
 * RecyclerView, and count() returns -1 when there is no adapter yet, which is different from an
 * empty list. The last test checks that a stored book path is imported when a shelf resumes.
 */
package com.syridex;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syridex.common.prefs.PrefsHelper;
import com.syridex.corenew.base.BaseApplication;
import com.syridex.picbook.R;
import com.syridex.picbook.activity.BookDetailActivity;
import com.syridex.picbook.activity.BookShelfActivity;
import com.syridex.picbook.activity.DSN_BookShelfActivity;
import com.syridex.picbook.activity.JZ_BookShelfActivity;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first picture-book shelves: by grade, the guided-reading levels and the Disney categories.
 */
public class GuidedShelvesTest extends AppTest {

    private static RecyclerView grid(android.app.Activity shelf) {
        return shelf.findViewById(R.id.book_list);
    }

    /**
     * Returning -1 keeps "nothing shown yet" apart from a list of zero books, and the DSN_ test
     * depends on that difference.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * getChildAt counts laid-out rows, so the position matches the adapter position only while the
     * list is scrolled to its top.
     */
    private static ImageView levelIcon(ListView levels, int position) {
        return levels.getChildAt(position).findViewById(R.id.iv_level);
    }

    @Test
    public void theGradeShelfListsByTabAndOpensABookInAutoMode() {
        BookShelfActivity shelf = open(BookShelfActivity.class, null);
        RecyclerView books = shelf.findViewById(R.id.recyclerview);
        assertEquals(3, ((TabLayout) shelf.findViewById(R.id.tablayout)).getTabCount());
        // Both the item count and the laid-out child count are waited for, so that getChildAt(1)
        // below exists.
        waitFor(() -> count(books) == 2 && books.getChildCount() == 2);
        assertEquals("My Cat", ((TextView) books.getChildAt(1).findViewById(R.id.book_name)).getText().toString());
        ((TabLayout) shelf.findViewById(R.id.tablayout)).getTabAt(2).select();
        // The third tab holds one book, 104, and a click on it must open it in TYPE_AUTO.
        waitFor(() -> count(books) == 1);

        books.getChildAt(0).performClick();
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("104", reader.getStringExtra("book"));
        assertEquals(BookDetailActivity.TYPE_AUTO, reader.getIntExtra("type", -1));
    }

    @Test
    public void theGuidedShelfShowsTheBundledListThenTheServersAndLevelsReload() {
        // A 500 ms answer delay leaves a window in which only the bundled list can be showing.
        server.delayMs = 500;
        JZ_BookShelfActivity shelf = open(JZ_BookShelfActivity.class, null);
        ListView levels = shelf.findViewById(R.id.level_list);
        assertEquals(4, levels.getCount());
        assertEquals(R.drawable.pb_level_b, shadowOf(levelIcon(levels, 1).getDrawable()).getCreatedFromResId());
        // The selected level, index 0 at first, is drawn at scale 1.3; after the click at index 1
        // the two scales swap.
        assertEquals(1.3f, levelIcon(levels, 0).getScaleX(), 0.001f);
        // the bundled list of the first level shows while the server answers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // At 250 ms, half the server's delay, the bundled list with one book is on screen.
        assertEquals(1, count(grid(shelf)));
        int[] changes = {0};
        // The observer is registered after the bundled list is shown, so change 1 is the server's
        // answer and change 2 is the reload after the level click.
        grid(shelf).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        waitFor(() -> changes[0] == 1);
        // A zero delay lets the level reload and the refresh below answer without more waiting.
        server.delayMs = 0;

        levels.performItemClick(levels.getChildAt(1), 1, 1);
        assertEquals(1.3f, levelIcon(levels, 1).getScaleX(), 0.001f);
        assertEquals(1f, levelIcon(levels, 0).getScaleX(), 0.001f);
        waitFor(() -> changes[0] == 2 && grid(shelf).getChildCount() == 1);
        grid(shelf).getChildAt(0).performClick();
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals("102", reader.getStringExtra("book"));
        // The JZ_ shelf opens its books with type 0, and it also logs the
        // island_guidedreading_book analytics event.
        assertEquals(0, reader.getIntExtra("type", -1));
        assertTrue(MobclickAgent.events.contains("island_guidedreading_book"));

        // pull to refresh asks again and stops the spinner when the answer is in
        android.support.v4.widget.SwipeRefreshLayout refresh = shelf.findViewById(R.id.swipe_refresh_layout);
        // Setting the spinner on first makes the wait below a real check that the answer to
        // onRefresh turns it off.
        refresh.setRefreshing(true);
        shelf.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void theIntroAndTipsComeTheFirstTimeAndBackClosesTheMenuFirst() {
        JZ_BookShelfActivity shelf = open(JZ_BookShelfActivity.class, null);
        // The first open shows the intro dialog and stores true under the "JZ_BookShelfActivity"
        // key, which later opens read.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PrefsHelper.getInstance().getBoolean("JZ_BookShelfActivity", false));
        ShadowDialog.getLatestDialog().dismiss();
        JZ_BookShelfActivity again = open(JZ_BookShelfActivity.class, null);
        // The latest dialog is still the one dismissed above; if a new dialog had been shown, it
        // would be the latest and it would be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        View menu = again.findViewById(R.id.book_menu);
        menu.setVisibility(View.VISIBLE);
        // While the menu is visible, the first back press only hides it; the second one finishes
        // the screen.
        again.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theDisneyShelfReplacesTheBundledPageAndLoadsMoreAtTheEnd() {
        DSN_BookShelfActivity shelf = open(DSN_BookShelfActivity.class, null);
        assertEquals(3, ((ListView) shelf.findViewById(R.id.level_list)).getCount());
        // the bundled page and the server's first page come close together (the clock stands while
        // the server answers): one refresh, 200 ms after the last, shows the server's page
        long answered = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < answered) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // -1 here shows that the debounced refresh has not reached the adapter for either list.
        assertEquals(-1, count(grid(shelf)));
        // Advancing the clock by 200 ms fires that single refresh, which shows the server's first
        // page of 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(10, count(grid(shelf)));

        // Scrolling on until the count changes triggers the load-more request; going from 10 to 12
        // means the second page holds 2 books.
        while (count(grid(shelf)) == 10) {
            grid(shelf).scrollBy(0, 2000);
            waitFor(() -> true);
        }
        waitFor(() -> count(grid(shelf)) == 12);
        grid(shelf).scrollBy(0, 2000);
        // After the last page has loaded, another scroll to the end adds nothing, even after 500
        // ms.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(12, count(grid(shelf)));
    }

    @Test
    public void aStoredBookPathIsImportedOnResumeAndCleared() throws Exception {
        File zip = new File(BaseApplication.context.getCacheDir(), "story.zip");
        // a book that can't be read yet stays for the next resume, and the shelf goes on
        PrefsHelper.getInstance().putString("book_path", zip.getPath());
        List<Throwable> unhandled = new ArrayList<>();
        // Errors are collected here instead of being thrown, so a failure from the missing zip
        // shows up in the assertion below.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        open(DSN_BookShelfActivity.class, null);
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        // Resetting the handler stops later tests from sending their errors into this list.
        RxJavaPlugins.setErrorHandler(null);
        assertTrue(unhandled.isEmpty());
        // The path is kept while the file cannot be read, so the next resume can try again.
        assertEquals(zip.getPath(), PrefsHelper.getInstance().getString("book_path", ""));

        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("book.json"));
            out.write("{}".getBytes("UTF-8"));
        }
        open(DSN_BookShelfActivity.class, null);
        File imported = new File(Environment.getExternalStorageDirectory(),
                BaseApplication.appDirName + "/picbook/story/book.json");
        waitFor(imported::exists);
        waitFor(() -> PrefsHelper.getInstance().getString("book_path", "").isEmpty());
    }
}
