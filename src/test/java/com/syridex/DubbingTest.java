/*
 * Follows the assessment from the reader into DubbingActivity. The reader's assessment button
 * hands the shown page's sentences over as a RawBook.QuizData extra, and a page without text is
 * refused with a toast. The assessment steps through the sentences, plays the original audio,
 * records, and plays the recording back. Playback is judged by the data sources collected in
 * played, and an intent without QuizData makes the assessment close.
 */
package com.syridex;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.syridex.core.bean.RawBook;
import com.syridex.corenew.activity.DubbingActivity;
import com.syridex.englishnew.activity.ClickReadBookActivity;
import com.syridex.zuoyehe.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DubbingTest extends AppTest {

    private static String text(DubbingActivity dubbing, int id) {
        return ((TextView) dubbing.findViewById(id)).getText().toString();
    }

    /** The assessment the reader opens for its first page. */
    private static Intent assessmentOfFirstPage() throws Exception {
        // Starts from a reader on its first page whose data is ready.
        ClickReadBookActivity reader = ClickReadTest.readyReader();
        reader.findViewById(R.id.btn_pingce).performClick();
        // The tap starts the assessment by intent. The test takes that intent from the shadow and
        // opens the activity itself later.
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(DubbingActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theReaderHandsThePageSentencesToTheAssessment() throws Exception {
        RawBook.QuizData quiz = (RawBook.QuizData) assessmentOfFirstPage().getSerializableExtra("QuizData");
        // Page 1 has two sentences, and the second one carries its English text and a begin value
        // of 1500 for its clip in the page's audio.
        assertEquals(2, quiz.page_quiz.size());
        assertEquals("Hi! I'm Mike.", quiz.page_quiz.get(1).en);
        assertEquals(1500, quiz.page_quiz.get(1).audio.begin);
        assertTrue(quiz.audio_url.endsWith("u1a.mp3"));
    }

    @Test
    public void aPageWithoutTextHasNoAssessment() throws Exception {
        ClickReadBookActivity reader = ClickReadTest.readyReader();
        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(2);
        reader.findViewById(R.id.btn_pingce).performClick();
        // No activity starts for that page; there is only the toast.
        assertNull(shadowOf(reader).getNextStartedActivity());
        waitFor(() -> "没有评测数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sentenceBySentenceWithTheOriginalTheRecordingAndItsPlayback() throws Exception {
        Intent intent = assessmentOfFirstPage();
        RawBook.QuizData quiz = (RawBook.QuizData) intent.getSerializableExtra("QuizData");
        DubbingActivity dubbing = open(DubbingActivity.class, intent);
        assertEquals("Hello! I'm Sarah.", text(dubbing, R.id.tv_en));
        assertEquals("你好！我是萨拉。", text(dubbing, R.id.tv_cn));
        assertEquals("1 / 2", text(dubbing, R.id.tv_index));
        dubbing.findViewById(R.id.btn_next).performClick();
        assertEquals("Hi! I'm Mike.", text(dubbing, R.id.tv_en));
        assertEquals("2 / 2", text(dubbing, R.id.tv_index));

        // Clearing played makes the original's source the first entry.
        played.clear();
        dubbing.findViewById(R.id.btn_original).performClick();
        assertEquals(DataSource.toDataSource(quiz.audio_url), played.get(0));

        // The RECORD_AUDIO permission is granted before the record button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        dubbing.findViewById(R.id.btn_record).performClick();
        // The record button's label changes while recording and changes back once recording stops.
        assertEquals("停止", text(dubbing, R.id.btn_record));
        dubbing.findViewById(R.id.btn_record).performClick();
        assertEquals("录音", text(dubbing, R.id.btn_record));
        // the host's recorder output: Robolectric's MediaRecorder writes no file
        File recording = new File(DubbingActivity.dubbingDir(), "textbook_0_2.m4a");
        Files.write(recording.toPath(), new byte[]{0});
        dubbing.findViewById(R.id.btn_play_record).performClick();
        // The file written above is what the play-recording button hands to the player.
        assertEquals(DataSource.toDataSource(recording.getPath()), played.get(played.size() - 1));
    }

    @Test
    public void withoutQuizDataTheAssessmentCloses() {
        // An intent without QuizData makes the assessment show the toast and finish.
        DubbingActivity dubbing = open(DubbingActivity.class, new Intent());
        waitFor(() -> "没有评测数据".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dubbing.isFinishing());
    }
}
