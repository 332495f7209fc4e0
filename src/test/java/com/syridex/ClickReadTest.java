/*
 * Exercises the click-read reader on book 1 placed on the shelf by putOnShelf. The tests cover
 * opening it from its folder, the timed play-through of tracks across pages, pausing, the unit
 * directory, tapping a track area, and closing with a toast when the folder, an audio file or
 * book.json is bad. The reader gets only the book's folder through the "folderPath" extra and
 * prepares its data asynchronously, so readyReader waits for its toast before a test acts.
 * Playback runs on the main looper's clock, which playUntil moves forward while it polls.
 */
package com.syridex;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.englishnew.activity.ClickReadBookActivity;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.englishnew.storage.BookFileStore;
import com.syridex.englishnew.ui.ClickReadBookView;
import com.syridex.zuoyehe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClickReadTest extends AppTest {
    static ClickReadBookActivity openReader() throws Exception {
        // Puts book 1 on the shelf and points the reader at the folder BookFileStore keeps for it,
        // found from the id and the book's download url.
        BookListData.BookBean book = putOnShelf(1, true);
        return reader(new Intent().putExtra("folderPath",
                BookFileStore.getInstance().getDirectory("1", book.getDownload_url())));
    }

    static ClickReadBookActivity reader(Intent intent) {
        return open(ClickReadBookActivity.class, intent);
    }

    static ClickReadBookActivity readyReader() throws Exception {
        ClickReadBookActivity reader = openReader();
        // The reader shows this toast once its data is ready, and tests that tap or read the pages
        // start only after it.
        waitFor(() -> "数据准备成功～".equals(ShadowToast.getTextOfLatestToast()));
        return reader;
    }

    static String text(ClickReadBookActivity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    /** Lets the reader's clock run while waiting, so the player gets through its tracks. */
    static void playUntil(ClickReadBookActivity reader, String selected) {
        waitFor(() -> {
            // Each poll moves the looper clock 100 ms so the player's timed steps run. The wait
            // ends once select_text is visible and shows the expected sentence.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return reader.findViewById(R.id.select_text).getVisibility() == View.VISIBLE
                    && selected.equals(text(reader, R.id.select_text));
        });
    }

    private static int playIcon(ClickReadBookActivity reader) {
        return shadowOf(((ImageView) reader.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theTracksPlayOneAfterAnotherAndThePageTurns() throws Exception {
        ClickReadBookActivity reader = readyReader();
        assertEquals("1 / 3", text(reader, R.id.page_index));
        playUntil(reader, "你好！我是萨拉。");
        playUntil(reader, "嗨！我是迈克。");
        playUntil(reader, "早上好！");
        assertEquals("2 / 3", text(reader, R.id.page_index));
        // Pager items count from 0, so the page shown as 2 / 3 is item 1.
        assertEquals(1, ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem());
        // at the end of the book (its last track plays 3 s) playing stops, and play starts the
        // last page again
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "3 / 3".equals(text(reader, R.id.page_index));
        });
        // Waits 4.5 s of wall time while still moving the looper clock, longer than the last
        // track's 3 s. This makes sure play has stopped at the end of the book before the button
        // is tapped.
        long end = System.currentTimeMillis() + 4500;
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return System.currentTimeMillis() > end;
        });
        reader.findViewById(R.id.btn_play).performClick();
        // The pause icon shows while playing, so this proves the tap started play again.
        assertEquals(R.drawable.diandu_button_pause, playIcon(reader));
    }

    @Test
    public void playPauses() throws Exception {
        ClickReadBookActivity reader = readyReader();
        playUntil(reader, "你好！我是萨拉。");
        reader.findViewById(R.id.btn_play).performClick();
        // One tap pauses and shows the play icon, and the next tap resumes and shows the pause
        // icon again.
        assertEquals(R.drawable.diandu_button_play, playIcon(reader));
        reader.findViewById(R.id.btn_play).performClick();
        assertEquals(R.drawable.diandu_button_pause, playIcon(reader));
    }

    @Test
    public void theDirectoryListsUnitsAndTitlesAndJumpsToAPage() throws Exception {
        ClickReadBookActivity reader = readyReader();
        RecyclerView directory = reader.findViewById(R.id.list);
        // The directory holds six entries. Row 3 is the title "Let's talk", labelled with page 2,
        // and a tap on it turns the reader to that page.
        assertEquals(6, directory.getAdapter().getItemCount());
        View row = directory.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Let's talk", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals("第2页", ((TextView) row.findViewById(R.id.page_index)).getText().toString());
        row.performClick();
        waitFor(() -> "2 / 3".equals(text(reader, R.id.page_index)));
    }

    @Test
    public void aTapOnATrackAreaPlaysThatTrack() throws Exception {
        ClickReadBookActivity reader = readyReader();
        ViewPager pager = reader.findViewById(R.id.pager);
        ClickReadBookView page = null;
        // The pager can hold neighbouring pages as children, and the one shown is the child whose
        // left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i).findViewById(R.id.zoomableView);
            }
        }
        // The centre of track 1's rectangle; the test taps it with a down event and an up event 50
        // ms later.
        float x = page.getTrackInfos().get(1).rectF.centerX();
        float y = page.getTrackInfos().get(1).rectF.centerY();
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Track 1 is page 1's second sentence, the same one the play-through reaches second.
        playUntil(reader, "嗨！我是迈克。");
        // a tapped track plays alone: the play button waits for the next tap
        assertEquals(R.drawable.diandu_button_play, playIcon(reader));
    }

    @Test
    public void aMissingFolderClosesTheReader() {
        ClickReadBookActivity reader = reader(new Intent().putExtra("folderPath", "/no/such/folder/"));
        // The reader reports the unusable folder in a toast and finishes.
        waitFor(() -> "传递的目录为空".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aMissingAudioFileClosesTheReader() throws Exception {
        BookListData.BookBean book = putOnShelf(1, true);
        String folder = BookFileStore.getInstance().getDirectory("1", book.getDownload_url());
        new File(folder, "u1b.mp3").delete();
        ClickReadBookActivity reader = reader(new Intent().putExtra("folderPath", folder));
        // The expected text joins the folder straight to the file name, so getDirectory gives a
        // path that already ends in a separator.
        waitFor(() -> ("数据准备失败-文件缺失 path = " + folder + "u1b.mp3").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reader.isFinishing());
        // so does a book.json that is not JSON
        Files.write(new File(folder, "book.json").toPath(), "{\"bookpage\": [".getBytes("UTF-8"));
        // The unclosed array makes book.json fail to parse, which gives the book.json failure
        // toast instead of the missing-file one.
        ClickReadBookActivity broken = reader(new Intent().putExtra("folderPath", folder));
        waitFor(() -> "数据准备失败-book.json".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(broken.isFinishing());
    }
}
