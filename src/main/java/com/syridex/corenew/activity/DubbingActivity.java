/*
 * Runs reading practice for one page. beforeSetContent reads the page's quiz data from the intent
 * and closes the screen if it holds no sentences. initData binds the views and shows the first
 * sentence. onClick moves between sentences, plays a sentence's span of the page audio, records
 * the reader and plays that recording back. At most one MediaPlayer and one MediaRecorder exist at
 * a time, and stopAll ends both before any new playback, recording or sentence change, and when
 * the screen pauses.
 */
package com.syridex.corenew.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.ToastUtil;
import com.syridex.core.bean.RawBook;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.corenew.base.BaseApplication;
import com.syridex.zuoyehe.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Assessment of one page: the page's sentences one at a time, each with its original audio, the
 * reader's recording and the recording played back.
 */
public class DubbingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the QuizData extra in beforeSetContent; its audio_url holds the audio for the
     * whole page.
     */
    private RawBook.QuizData quizData;
    private List<RawBook.QuizData.PageQuiz> sentences;
    /**
     * Zero-based position of the sentence on screen; it also numbers the recording file.
     */
    private int index;

    private TextView enText;
    private TextView cnText;
    private TextView indexText;
    private TextView recordButton;

    private MediaPlayer player;
    private MediaRecorder recorder;
    private final Handler handler = new Handler();
    /**
     * Stops the page audio once the sentence's span has played. stopPlayer cancels it, so a late
     * run cannot cut off playback that started afterwards.
     */
    private final Runnable stopOriginal = new Runnable() {
        @Override
        public void run() {
            stopPlayer();
        }
    };

    /**
     * The folder that holds the readers' recordings.
     */
    public static File dubbingDir() {
        // Under getFilesDir, so recordings stay private to the app and need no storage permission.
        return new File(BaseApplication.context.getFilesDir(), "dubbing");
    }

    @Override
    protected void beforeSetContent() {
        quizData = (RawBook.QuizData) getIntent().getSerializableExtra("QuizData");
        if (quizData == null || quizData.page_quiz == null || quizData.page_quiz.isEmpty()) {
            ToastUtil.show("没有评测数据");
            // sentences stays null in this case, and initData checks for that before showing a
            // sentence.
            finishSelf();
            return;
        }
        sentences = quizData.page_quiz;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dubbing;
    }

    @Override
    protected void initData() {
        enText = findView(R.id.tv_en);
        cnText = findView(R.id.tv_cn);
        indexText = findView(R.id.tv_index);
        recordButton = findView(R.id.btn_record);
        ((SimpleDraweeView) findView(R.id.sdv_background)).setImageURI(getIntent().getStringExtra("background_img"));
        for (int id : new int[]{R.id.btn_back, R.id.btn_prev, R.id.btn_next, R.id.btn_original,
                R.id.btn_record, R.id.btn_play_record}) {
            findView(id).setOnClickListener(this);
        }
        if (sentences != null) {
            showSentence(0);
        }
    }

    private void showSentence(int i) {
        index = i;
        RawBook.QuizData.PageQuiz sentence = sentences.get(i);
        enText.setText(sentence.en);
        cnText.setText(sentence.cn);
        // Shown one-based: the first of 5 sentences reads 1 / 5.
        indexText.setText((i + 1) + " / " + sentences.size());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finishSelf();
        } else if (id == R.id.btn_prev && index > 0) {
            // The bounds checks in the conditions make prev on the first sentence and next on the
            // last do nothing.
            stopAll();
            showSentence(index - 1);
        } else if (id == R.id.btn_next && index < sentences.size() - 1) {
            stopAll();
            showSentence(index + 1);
        } else if (id == R.id.btn_original) {
            stopAll();
            RawBook.QuizData.PageQuiz.Audio audio = sentences.get(index).audio;
            // Plays from the sentence's begin and schedules the stop for its length: begin 500 and
            // end 2000 stop it 1500 ms later.
            if (play(quizData.audio_url, audio.begin)) {
                handler.postDelayed(stopOriginal, audio.end - audio.begin);
            }
        } else if (id == R.id.btn_record) {
            // The same button toggles recording; a non-null recorder means a recording is running.
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        } else if (id == R.id.btn_play_record) {
            stopAll();
            // The file name depends on index, so only the recording of the sentence on screen is
            // played.
            if (recordingFile().exists()) {
                play(recordingFile().getPath(), 0);
            } else {
                ToastUtil.show("还没有录音");
            }
        }
    }

    /**
     * The recording of the sentence on screen: book ("textbook" when none is given), page and sentence number.
     */
    File recordingFile() {
        String book = getIntent().getStringExtra("book");
        // For book cat, page 3 and the second sentence this gives cat_3_2.m4a; recording again
        // overwrites it.
        return new File(dubbingDir(), (book == null ? "textbook" : book) + "_" + quizData.page_num
                + "_" + (index + 1) + ".m4a");
    }

    private boolean play(String source, int from) {
        try {
            // Prepared synchronously so that seekTo and start can follow at once; any earlier
            // player has already been released by stopAll.
            player = new MediaPlayer();
            player.setDataSource(source);
            player.prepare();
            player.seekTo(from);
            player.start();
            return true;
        } catch (IOException | RuntimeException e) {
            // Releases the half-built player and clears the field, so later stops leave it alone.
            stopPlayer();
            ToastUtil.show("播放失败");
            return false;
        }
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Returns after asking, so recording starts only on a later tap once the permission is
            // granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        // Ends any playback, so nothing plays while the microphone records.
        stopAll();
        // The folder must exist before the recorder can create its output file in it.
        dubbingDir().mkdirs();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs source, format, encoder and output file set in this order before
            // prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordingFile().getPath());
            recorder.prepare();
            recorder.start();
            recordButton.setText("停止");
        } catch (IOException | RuntimeException e) {
            // On failure the recorder is released and cleared, so the button still acts as not
            // recording.
            recorder.release();
            recorder = null;
            ToastUtil.show("录音失败");
        }
    }

    private void stopRecording() {
        try {
            // stop throws when too little was captured, for example right after start; the release
            // below follows either way.
            recorder.stop();
        } catch (RuntimeException ignored) {
            // nothing was recorded
        }
        recorder.release();
        recorder = null;
        recordButton.setText("录音");
    }

    private void stopPlayer() {
        // Cancels a pending stop of the page audio first, so it cannot end playback started after
        // this.
        handler.removeCallbacks(stopOriginal);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void stopAll() {
        stopPlayer();
        if (recorder != null) {
            stopRecording();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends playback and any recording in progress.
        stopAll();
    }
}
