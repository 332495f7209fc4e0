/*
 * Exercises the newer picture-book reader: decoding a book from the stub server, showing its
 * pages, playing each page's audio, auto-reading across pages, the dubbing button and the bus
 * events that reset or close it. Other test classes reuse its static helpers. read() opens a book
 * in MODE_READ and waits for the pager's adapter. audio() builds the server file URL that played
 * entries and image URIs are compared against. playToTheEnd() advances the main Looper past the
 * end of one page's audio.
 */
package com.syridex;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.syridex.core.bean.RawBook;
import com.syridex.corenew.activity.DubbingActivity;
import com.syridex.picbook.event.FinishEvent;
import com.syridex.picbook.event.PlayEvent;
import com.syridex.picbook.event.ResetEvent;
import com.syridex.picbooknew.R;
import com.syridex.picbooknew.activity.BookDetailActivity;
import com.syridex.picbook.util.BookDecoder;
import com.syridex.rx.EventBus;
import com.syridex.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PicbookReaderTest extends AppTest {

    static BookDetailActivity read(String book) {
        BookDetailActivity reader = open(BookDetailActivity.class, new Intent().putExtra("book", book)
                .putExtra("type", BookDetailActivity.MODE_READ));
        waitFor(() -> ((ViewPager) reader.findViewById(R.id.pager)).getAdapter() != null);
        return reader;
    }

    static int page(BookDetailActivity reader) {
        return ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem();
    }

    static String audio(String name) {
        // Takes the API suffix off the base URL, so a base ending in /api/v1.2 becomes the host
        // followed by /files/picbooks/ and the name.
        return server.baseUrl().replace("/api/v1.2", "") + "/files/picbooks/" + name;
    }

    /** Lets the page's audio play to its end (the host's media lasts 3 s). */
    static void playToTheEnd() {
        // Going 100 ms past the 3 s media length makes sure the completion callback fires during
        // this idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
    }

    private static int icon(BookDetailActivity reader, int id) {
        return shadowOf(((ImageView) reader.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDecodedBookShowsAndItsFirstPagePlays() {
        BookDetailActivity reader = read("101");
        assertEquals("The Big Red Ball", ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
        // Progress is the current page out of the book's page count, as a whole percent: page 1 of
        // 3 shows 33, and page 3 of 3 shows 100.
        assertEquals(33, ((ProgressBar) reader.findViewById(R.id.progressbar)).getProgress());
        waitFor(() -> played.contains(DataSource.toDataSource(audio("read1.mp3"))));
        // While audio is playing, the button shows pause; each click on it switches the icon
        // between pause and play.
        assertEquals(R.drawable.pb_btn_pause, icon(reader, R.id.btn_play));
        // the page: its picture, then its text
        ViewGroup page = (ViewGroup) ((ViewPager) reader.findViewById(R.id.pager)).getChildAt(0);
        assertEquals("Look at the ball.", ((TextView) page.getChildAt(1)).getText().toString());
        // The page pictures are served from the same files path as the audio, so audio() also
        // builds their URI.
        waitFor(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(audio("page1.png"))));

        reader.findViewById(R.id.btn_play).performClick();
        assertEquals(R.drawable.pb_btn_play, icon(reader, R.id.btn_play));
        reader.findViewById(R.id.btn_play).performClick();
        assertEquals(R.drawable.pb_btn_pause, icon(reader, R.id.btn_play));

        // Clearing the list means the wait below detects the replay started by retry, not the
        // first play.
        played.clear();
        reader.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> played.contains(DataSource.toDataSource(audio("read1.mp3"))));
    }

    @Test
    public void theLoadingViewShowsUntilTheBookIsDecoded() {
        // No "type" extra is passed, and the reader still decodes and shows the book's three
        // pages.
        BookDetailActivity reader = open(BookDetailActivity.class, new Intent().putExtra("book", "101"));
        ViewGroup content = reader.findViewById(android.R.id.content);
        shadowOf(Looper.getMainLooper()).idle();
        // The loading view is the last child added to the content frame.
        View loading = content.getChildAt(content.getChildCount() - 1);
        assertTrue(loading instanceof ProgressBar);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(3, ((ViewPager) reader.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void theDecoderReadsTheServersEncoding() {
        String json = "{\"title\":\"小猫 My Cat\"}";
        // Both nonces round-trip the same text, including its non-ASCII characters, one of them
        // shorter than the text and one longer.
        assertEquals(json, BookDecoder.decode(StubServer.encode(json, "n0nce"), "n0nce"));
        assertEquals(json, BookDecoder.decode(StubServer.encode(json, "a-much-longer-nonce-than-it"), "a-much-longer-nonce-than-it"));
    }

    @Test
    public void withoutAutoReadThePageStopsAtItsEnd() {
        BookDetailActivity reader = read("101");
        waitFor(() -> !played.isEmpty());
        playToTheEnd();
        // Without auto-read, the end of the audio leaves the reader on page 0 and puts the button
        // back to play.
        assertEquals(0, page(reader));
        assertEquals(R.drawable.pb_btn_play, icon(reader, R.id.btn_play));
    }

    @Test
    public void autoReadTurnsThePagesAndSkipsAPageWithoutAudio() {
        BookDetailActivity reader = read("101");
        reader.findViewById(R.id.btn_auto_read).performClick();
        waitFor(() -> !played.isEmpty());
        // Clearing after the first play makes read2.mp3 prove that page 3 was reached by
        // auto-read.
        played.clear();
        playToTheEnd();
        // page 2 has no audio: the reader goes on to page 3, which plays its first section
        waitFor(() -> page(reader) == 2);
        waitFor(() -> played.contains(DataSource.toDataSource(audio("read2.mp3"))));
        assertEquals(100, ((ProgressBar) reader.findViewById(R.id.progressbar)).getProgress());
        playToTheEnd();
        // The end of the last page's audio turns no further, so the reader stays at index 2.
        assertEquals(2, page(reader));
    }

    @Test
    public void dubbingShowsOnQuizPagesAndOpensWithThePageQuiz() {
        // Book 102 has no quiz page, so the button is INVISIBLE; it keeps its space in the layout
        // but is not shown.
        assertEquals(View.INVISIBLE, read("102").findViewById(R.id.btn_dubbing).getVisibility());
        BookDetailActivity reader = read("101");
        assertEquals(View.VISIBLE, reader.findViewById(R.id.btn_dubbing).getVisibility());
        // page 2 has no audio, so the reader goes on to page 3
        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(2, page(reader));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.btn_dubbing).getVisibility());

        reader.findViewById(R.id.btn_dubbing).performClick();
        Intent dubbing = shadowOf(reader).getNextStartedActivity();
        assertEquals(DubbingActivity.class.getName(), dubbing.getComponent().getClassName());
        // The quiz goes to the dubbing screen as a Serializable extra, and page_num 3 is the
        // one-based number of index 2.
        RawBook.QuizData quiz = (RawBook.QuizData) dubbing.getSerializableExtra("QuizData");
        assertEquals(3, quiz.page_num);
        assertEquals("It is red!", quiz.page_quiz.get(0).en);
        assertEquals(audio("read2.mp3"), quiz.audio_url);
        assertEquals("101", dubbing.getStringExtra("book"));
    }

    @Test
    public void resetGoesBackToPageOneFinishClosesAndASecondPlayCloses() {
        BookDetailActivity reader = read("101");
        reader.findViewById(R.id.btn_auto_read).performClick();
        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(2);
        EventBus.getInstance().post(new ResetEvent());
        // The assertion follows with no idle, so the reader must handle ResetEvent before post
        // returns; the reset also turns the auto-read button back to its start image.
        assertEquals(0, page(reader));
        assertEquals(R.drawable.pb_btn_auto_begin,
                shadowOf(reader.findViewById(R.id.btn_auto_read).getBackground()).getCreatedFromResId());

        EventBus.getInstance().post(new PlayEvent());
        assertTrue(!reader.isFinishing());
        EventBus.getInstance().post(new PlayEvent());
        // Idling lets the toast from the second PlayEvent appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂未开放play功能", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());

        BookDetailActivity other = read("102");
        // FinishEvent closes whichever reader is open at the time.
        EventBus.getInstance().post(new FinishEvent());
        assertTrue(other.isFinishing());
    }
}
