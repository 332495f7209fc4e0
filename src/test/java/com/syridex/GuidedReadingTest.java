/*
 * Drives the older picture-book reader and its completion screen, and checks page turns,
 * audio-driven advancing, the gold-star count and the events they post. Each test opens
 * BookDetailActivity through read(), which waits until the pager has an adapter, so page positions
 * are only set and read once pages exist. A subscriber on the shared EventBus is attached before
 * each test and disposed after it. It records every posted object into events, so the tests can
 * look for AutoReadFinishedEvent, TaskFinishedEvent or FinishEvent by type rather than by
 * position.
 */
package com.syridex;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syridex.picbook.R;
import com.syridex.picbook.activity.BookCompleteActivity;
import com.syridex.picbook.activity.BookDetailActivity;
import com.syridex.picbook.event.AutoReadFinishedEvent;
import com.syridex.picbook.event.FinishEvent;
import com.syridex.rx.EventBus;
import com.syridex.rx.event.TaskFinishedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading a book of the first picture-book shelves, and the screen that ends it.
 */
public class GuidedReadingTest extends AppTest {
    private final List<Object> events = new ArrayList<>();
    private Disposable listening;

    @Before
    public void listen() {
        // Subscribing to Object.class catches every event type, and doing it before any activity
        // opens means events posted while a screen starts are recorded too.
        listening = EventBus.getInstance().toObservable(Object.class).subscribe(events::add);
    }

    @After
    public void stopListening() {
        // Without disposing, this test's subscription would keep adding into its own list through
        // the singleton bus while later tests run.
        listening.dispose();
    }

    /**
     * Always passes task_id 7; the completion-screen test expects that 7 to come back on the
     * intent it starts.
     */
    private static BookDetailActivity read(String book, int type) {
        BookDetailActivity reader = open(BookDetailActivity.class, new Intent().putExtra("book", book)
                .putExtra("type", type).putExtra("task_id", 7));
        waitFor(() -> ((ViewPager) reader.findViewById(R.id.pager)).getAdapter() != null);
        return reader;
    }

    private static int page(BookDetailActivity reader) {
        return ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem();
    }

    private static BookCompleteActivity complete(String bookUid, int taskId) {
        return open(BookCompleteActivity.class, new Intent().putExtra("id", bookUid).putExtra("task_id", taskId));
    }

    /**
     * Counts only the children of finish_ui whose drawable was created from pb_star_gold, so three
     * stars with one gold among them give 1; every child must be an ImageView or the cast fails.
     */
    private static int goldStars(BookCompleteActivity complete) {
        LinearLayout stars = complete.findViewById(R.id.finish_ui);
        int gold = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            ImageView star = (ImageView) stars.getChildAt(i);
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.pb_star_gold) gold++;
        }
        return gold;
    }

    @Test
    public void autoModeSkipsAPageWithoutAudioAndManualModeStaysOnIt() {
        // Book 101's page at index 1 has no audio. In auto mode the reader moves straight on to
        // index 2, while manual mode leaves it at 1.
        BookDetailActivity auto = read("101", BookDetailActivity.TYPE_AUTO);
        ((ViewPager) auto.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(2, page(auto));
        BookDetailActivity manual = read("101", BookDetailActivity.TYPE_MANUAL);
        ((ViewPager) manual.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(1, page(manual));
    }

    @Test
    public void autoReadingTurnsThePageInManualModeToo() {
        BookDetailActivity manual = read("101", BookDetailActivity.TYPE_MANUAL);
        // Waiting until audio has started means playToTheEnd's 3.1 s covers this page's whole
        // track, so its end can turn the page.
        waitFor(() -> !played.isEmpty());
        manual.findViewById(R.id.rl_auto_read).performClick();
        PicbookReaderTest.playToTheEnd();
        assertEquals(1, page(manual));
    }

    @Test
    public void theLastPagesEndOpensTheCompleteScreen() {
        // Book 104 read to its end in auto mode starts BookCompleteActivity with the book uid as
        // "id" and the task id given to read(), and posts AutoReadFinishedEvent.
        BookDetailActivity reader = read("104", BookDetailActivity.TYPE_AUTO);
        waitFor(() -> !played.isEmpty());
        PicbookReaderTest.playToTheEnd();
        Intent done = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookCompleteActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("104", done.getStringExtra("id"));
        assertEquals(7, done.getIntExtra("task_id", 0));
        assertTrue(events.stream().anyMatch(e -> e instanceof AutoReadFinishedEvent));
    }

    @Test
    public void theStarsFollowTheTimesReadAndAnErrorShowsNone() {
        BookCompleteActivity first = complete("103", 0);
        waitFor(() -> first.findViewById(R.id.finish_ui).getVisibility() == View.VISIBLE);
        // The count depends on how often book 103 was read before, so the test only needs at least
        // one, then compares the second showing against it.
        int stars = goldStars(first);
        assertTrue(stars >= 1);
        assertEquals(View.GONE, first.findViewById(R.id.finish_loading).getVisibility());
        BookCompleteActivity second = complete("103", 0);
        waitFor(() -> second.findViewById(R.id.finish_ui).getVisibility() == View.VISIBLE);
        // Each completion adds one gold star up to a cap of three: 1 becomes 2, and 3 stays 3.
        assertEquals(Math.min(3, stars + 1), goldStars(second));

        // Uid 999 still makes finish_ui visible, but with no gold star.
        BookCompleteActivity unknown = complete("999", 0);
        waitFor(() -> unknown.findViewById(R.id.finish_ui).getVisibility() == View.VISIBLE);
        assertEquals(0, goldStars(unknown));
    }

    @Test
    public void redoSendsTheReaderBackAndNextAndBackCloseItWithTheTask() {
        // The reader is left on index 2 so that redo can be seen taking it back to 0.
        BookDetailActivity reader = read("101", BookDetailActivity.TYPE_MANUAL);
        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(2);
        BookCompleteActivity complete = complete("101", 7);
        complete.findViewById(R.id.redo).performClick();
        assertEquals(0, page(reader));
        assertTrue(complete.isFinishing());
        // Redo with task 7 also closes the completion screen and posts TaskFinishedEvent carrying
        // that task id.
        assertTrue(events.stream().anyMatch(e -> e instanceof TaskFinishedEvent && ((TaskFinishedEvent) e).taskId == 7));

        // Clearing first means noneMatch below only sees what the next click posts.
        events.clear();
        complete("101", 0).findViewById(R.id.next).performClick();
        // Next closes the reader opened earlier, and with task 0 it posts no TaskFinishedEvent.
        assertTrue(reader.isFinishing());
        assertTrue(events.stream().noneMatch(e -> e instanceof TaskFinishedEvent));

        BookDetailActivity other = read("102", BookDetailActivity.TYPE_MANUAL);
        BookCompleteActivity back = complete("102", 0);
        // Back closes both the reader of book 102 and the completion screen, and posts
        // FinishEvent.
        back.onBackPressed();
        assertTrue(other.isFinishing());
        assertTrue(back.isFinishing());
        assertTrue(events.stream().anyMatch(e -> e instanceof FinishEvent));
    }
}
