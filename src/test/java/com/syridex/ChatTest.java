/*
 * Drives the chat screen under Robolectric. A tap on the record button starts the recognizer,
 * results fed through XfSpeechHelper.recognizer appear in tv_input, and their translation reaches
 * tv_trans later and is spoken by XfSpeechHelper.synthesizer. Translation answers come back
 * asynchronously, so the tests poll with waitFor instead of asserting at once. IatResultParser is
 * also checked on its own, because handleResult joins the recognizer's segments through it and
 * later results can replace earlier ones.
 */
package com.syridex;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.core.data.json.IatResultParser;
import com.syridex.core.speech.XfSpeechHelper;
import com.syridex.englishnew.activity.ChatNewActivity;
import com.syridex.zuoyehe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import com.iflytek.cloud.RecognizerResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

    /** iFlytek's result for one segment of speech: each character a word. */
    static String result(int sn, String text) {
        // Commas go only between entries, so the ws array stays valid JSON. For sn 1 and "你好" the
        // result is
        // {"sn":1,"ls":false,"ws":[{"cw":[{"w":"你","sc":0}]},{"cw":[{"w":"好","sc":0}]}]}.
        StringBuilder words = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (words.length() > 0) words.append(',');
            words.append("{\"cw\":[{\"w\":\"").append(c).append("\",\"sc\":0}]}");
        }
        return "{\"sn\":" + sn + ",\"ls\":false,\"ws\":[" + words + "]}";
    }

    private static ChatNewActivity openChat() {
        ChatNewActivity chat = open(ChatNewActivity.class, null);
        // Moves the main looper 200 ms ahead so that whatever the activity posts on opening has
        // run before a test looks at the screen. The first test relies on this when it checks the
        // tips dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return chat;
    }

    private static String text(ChatNewActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    private static int recordIcon(ChatNewActivity chat) {
        // Reads the resource id that the button's drawable was loaded from, which is how the tests
        // tell the start icon from the stop icon.
        return shadowOf(((ImageView) chat.findViewById(R.id.btn_record)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theTipsShowOnceByThemselvesAndOnHelp() {
        openChat();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.btn_close).performClick();
        ChatNewActivity again = openChat();
        // The second opening shows no new dialog, because the latest dialog is still the tips
        // closed above; after that the tips come up only through the help button.
        assertSame(tips, ShadowDialog.getLatestDialog());
        again.findViewById(R.id.btn_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void whatIsSaidIsShownTranslatedAndSpoken() {
        ChatNewActivity chat = openChat();
        chat.findViewById(R.id.btn_record).performClick();
        // Once listening, the button shows its stop icon, the voice line is visible and the button
        // animates.
        assertEquals(R.drawable.dub_button_record_stop, recordIcon(chat));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voiceline).getVisibility());
        assertTrue(chat.findViewById(R.id.btn_record).getAnimation() != null);
        assertTrue(XfSpeechHelper.recognizer.isListening());

        XfSpeechHelper.recognizer.hear(result(1, "你好"));
        // The second tap stops listening and shows the segment heard so far.
        chat.findViewById(R.id.btn_record).performClick();
        assertFalse(XfSpeechHelper.recognizer.isListening());
        assertEquals(R.drawable.dub_button_record_start, recordIcon(chat));
        assertEquals("你好", text(chat, R.id.tv_input));
        // The translation arrives later, so the test polls for it, and the synthesizer is then
        // given the translated text.
        waitFor(() -> "Hello".equals(text(chat, R.id.tv_trans)));
        assertEquals("Hello", XfSpeechHelper.synthesizer.getLastText());

        ((TextView) chat.findViewById(R.id.tv_trans)).setText("Hello again");
        chat.findViewById(R.id.tv_trans).performClick();
        assertEquals("Hello again", XfSpeechHelper.synthesizer.getLastText());
    }

    @Test
    public void theEndOfSpeechStopsListeningByItself() {
        ChatNewActivity chat = openChat();
        chat.findViewById(R.id.btn_record).performClick();
        XfSpeechHelper.recognizer.hear(result(1, "谢谢"));
        // endOfSpeech ends the take without a second tap, and the voice line becomes INVISIBLE
        // rather than GONE.
        XfSpeechHelper.recognizer.endOfSpeech();
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.voiceline).getVisibility());
        assertEquals(R.drawable.dub_button_record_start, recordIcon(chat));
        waitFor(() -> "Thank you".equals(text(chat, R.id.tv_trans)));
    }

    @Test
    public void leavingCancelsListening() {
        ChatNewActivity chat = openChat();
        chat.findViewById(R.id.btn_record).performClick();
        // pause takes the activity through pausing while the recognizer is still listening.
        pause(chat);
        assertFalse(XfSpeechHelper.recognizer.isListening());
    }

    @Test
    public void resultsJoinBySegmentAndARepeatedSegmentIsReplaced() {
        // The parser joins the first candidate of each ws entry, so "泥" is dropped, and it gives
        // an empty string for input that is not JSON.
        assertEquals("你好", IatResultParser.parse("{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"你\"},{\"w\":\"泥\"}]},{\"cw\":[{\"w\":\"好\"}]}]}"));
        assertEquals("", IatResultParser.parse("not json"));

        ChatNewActivity chat = openChat();
        // each result is translated whole; the test waits for each, as their answers may cross
        chat.handleResult(new RecognizerResult(result(1, "我是")));
        waitFor(() -> "我是".equals(text(chat, R.id.tv_trans)));
        chat.handleResult(new RecognizerResult(result(2, "学生")));
        // Segment 2 is appended after segment 1.
        assertEquals("我是学生", text(chat, R.id.tv_input));
        waitFor(() -> "I am a student".equals(text(chat, R.id.tv_trans)));
        // A second result with sn 2 replaces segment 2 instead of being appended, so the input
        // becomes 我是老师.
        chat.handleResult(new RecognizerResult(result(2, "老师")));
        assertEquals("我是老师", text(chat, R.id.tv_input));
        // text the phrase table does not know comes back as it was said
        waitFor(() -> "我是老师".equals(text(chat, R.id.tv_trans)));
        // the next utterance starts afresh
        chat.findViewById(R.id.btn_record).performClick();
        XfSpeechHelper.recognizer.hear(result(1, "好"));
        chat.findViewById(R.id.btn_record).performClick();
        // After a new take the earlier segments are gone, so only 好 is shown.
        assertEquals("好", text(chat, R.id.tv_input));
    }
}
