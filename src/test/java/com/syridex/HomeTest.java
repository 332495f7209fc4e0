/*
 * Checks the launcher and home screens. StartActivity sets the analytics app key, starts the
 * textbook shelf and finishes itself. Each of MainActivity's four blocks starts its own screen and
 * logs one analytics event, in click order. The shelf opened from home shows a back button.
 */
package com.syridex;

import android.content.Intent;
import android.view.View;

import com.syridex.dubbingnew.activity.AlbumListActivity;
import com.syridex.englishnew.activity.BookShelfListActivity;
import com.syridex.englishnew.activity.ChatNewActivity;
import com.syridex.englishnew.activity.MainActivity;
import com.syridex.englishnew.activity.StartActivity;
import com.syridex.picbooknew.activity.BookShelfActivity;
import com.syridex.zuoyehe.R;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void startSetsUpAnalyticsOpensTheTextbookShelfAndFinishes() {
        StartActivity start = open(StartActivity.class, null);
        assertEquals("stand-in-app-key", MobclickAgent.config.appKey);
        // Start finishes itself as it starts the shelf, so pressing back on the shelf does not
        // return to it.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(BookShelfListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void theFourBlocksOpenTheirScreensAndLogTheirEvents() {
        MainActivity home = open(MainActivity.class, null);
        // blocks and screens are parallel arrays: clicking blocks[i] must start screens[i].
        int[] blocks = {R.id.block_diandu, R.id.block_dub, R.id.block_teach, R.id.block_reading};
        Class<?>[] screens = {BookShelfListActivity.class, AlbumListActivity.class, ChatNewActivity.class,
                BookShelfActivity.class};
        for (int i = 0; i < blocks.length; i++) {
            home.findViewById(blocks[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the textbook-shelf block passes extra_boolean true, which the last test shows
            // turns on the shelf's back button.
            if (i == 0) assertTrue(next.getBooleanExtra("extra_boolean", false));
        }
        // Exactly four events in click order prove that each block logged exactly one.
        assertEquals(Arrays.asList("tap_easyreading", "tap_dub", "tap_bluefat", "tap_guidedreading"),
                MobclickAgent.events);
    }

    @Test
    public void theShelfOpenedFromHomeHasABackButton() throws Exception {
        // A book on the shelf keeps it open, because an empty shelf closes itself, as
        // TextbookShelfTest shows.
        putOnShelf(2, true);
        BookShelfListActivity shelf = open(BookShelfListActivity.class,
                new Intent().putExtra("extra_boolean", true));
        View back = shelf.findViewById(R.id.iv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(shelf.isFinishing());
    }
}
