/*
 * Checks the dubbing album grid and the my-dubbing list. Page one of the albums fills a two-column
 * grid, and its buttons either open my dubbing or close the screen. My dubbing lists the .m4a
 * files in DubbingActivity.dubbingDir() newest first and plays the one tapped. Playback is judged
 * by the data source last added to played.
 */
package com.syridex;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syridex.corenew.activity.DubbingActivity;
import com.syridex.dubbingnew.R;
import com.syridex.dubbingnew.activity.AlbumListActivity;
import com.syridex.dubbingnew.activity.MyDubbingActivity;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DubbingAlbumTest extends AppTest {

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.recording_name)).getText().toString();
    }

    @Test
    public void pageOneFillsTheGridAndTheButtonsWork() {
        AlbumListActivity albums = open(AlbumListActivity.class, null);
        RecyclerView grid = albums.findViewById(R.id.list);
        // The grid is checked once page one's 10 albums have loaded and rows are laid out.
        waitFor(() -> grid.getAdapter().getItemCount() == 10 && grid.getChildCount() > 0);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Peppa at the Park", ((TextView) grid.getChildAt(0).findViewById(R.id.album_title)).getText().toString());

        albums.findViewById(R.id.btn_mydub).performClick();
        // The button starts MyDubbingActivity by intent, which the test reads back from the
        // shadow's next started activity.
        Intent mine = shadowOf(albums).getNextStartedActivity();
        assertEquals(MyDubbingActivity.class.getName(), mine.getComponent().getClassName());
        albums.findViewById(R.id.btn_back).performClick();
        assertTrue(albums.isFinishing());
    }

    @Test
    public void myDubbingListsTheRecordingsNewestFirstAndPlaysOne() throws Exception {
        File dir = DubbingActivity.dubbingDir();
        dir.mkdirs();
        String[] names = {"101_1_1.m4a", "textbook_0_2.m4a", "textbook_0_1.m4a"};
        // Two files share the newest time. The expected order puts textbook_0_1 before
        // textbook_0_2 between them and puts the oldest file last.
        long[] times = {1000000L, 3000000L, 3000000L};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            Files.write(file.toPath(), new byte[]{1});
            file.setLastModified(times[i]);
        }
        MyDubbingActivity mine = open(MyDubbingActivity.class, null);
        RecyclerView list = mine.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("textbook_0_1.m4a", name(list, 0));
        assertEquals("textbook_0_2.m4a", name(list, 1));
        assertEquals("101_1_1.m4a", name(list, 2));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tapping the last row plays that recording from its file path.
        assertEquals(DataSource.toDataSource(new File(dir, "101_1_1.m4a").getPath()), played.get(played.size() - 1));
    }

    @Test
    public void withoutRecordingsTheListIsEmpty() {
        MyDubbingActivity mine = open(MyDubbingActivity.class, null);
        // With no files in the dubbing directory, the adapter holds no items.
        assertEquals(0, ((RecyclerView) mine.findViewById(R.id.list)).getAdapter().getItemCount());
    }
}
