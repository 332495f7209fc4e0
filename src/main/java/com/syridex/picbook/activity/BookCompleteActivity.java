/*
 * Shows the end-of-book screen. It plays a celebration sound, reports the finished book to the
 * server using the "id" extra, and fills the result view with the star count that comes back, or
 * with zero if the reply is empty or fails. Its buttons and the back key reach the reading screen
 * only through the event bus: redo posts ResetEvent, while next and back post FinishEvent. Both
 * buttons close the screen through the finish override, which also posts TaskFinishedEvent when a
 * nonzero "task_id" extra was passed.
 */
package com.syridex.picbook.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.syridex.rx.ApiCallback;
import com.syridex.rx.EventBus;
import com.syridex.rx.event.TaskFinishedEvent;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.sound.SoundManager;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.ReadStar;
import com.syridex.picbook.event.FinishEvent;
import com.syridex.picbook.event.ResetEvent;
import com.syridex.picbook.ui.BookFinishUi;

public class BookCompleteActivity extends BaseActivity implements View.OnClickListener {

    private View loadingView;
    private BookFinishUi finishUi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_activity_book_finish);
        initViews();
        String bookId = getIntent().getStringExtra("id");
        submitReadDone(bookId);
    }

    private void initViews() {
        loadingView = findViewById(R.id.finish_loading);
        finishUi = (BookFinishUi) findViewById(R.id.finish_ui);
        findViewById(R.id.redo).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        // The same path string is the key used to release the sound in onDestroy, so the two must
        // stay equal.
        final String soundPath = "sound/wow.mp3";
        SoundManager.getInstance().play(soundPath, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final String soundPath = "sound/wow.mp3";
        SoundManager.getInstance().release(soundPath);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int taskId = getIntent().getIntExtra("task_id", 0);
        if (id == R.id.redo){
            EventBus.getInstance().post(new ResetEvent());
            finish();
        } else if (id == R.id.next){
            EventBus.getInstance().post(new FinishEvent());
            finish();
        }
    }

    /**
     * Sends the read_done action for this book. Each of the three callbacks ends in showResult, so
     * the loading view goes away whether the request succeeds, returns nothing or fails.
     */
    private void submitReadDone(String bookId){
        ApiRequest.create(this, 1, ApiUrls.bookUrl)
                .setType(new TypeToken<ReadStar>() {
                }.getType())
                .addParams("action", "read_done",
                        "book", bookId)
                .execute(new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ReadStar readStar = (ReadStar) result;
                        showResult(readStar.stars);
                    }

                    @Override
                    public void onEmpty() {
                        showResult(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showResult(0);
                    }
                });
    }

    /**
     * Swaps the loading view for the result view and passes on the star count, for example 3 from
     * a ReadStar reply or 0 on error.
     */
    private void showResult(int star){
        loadingView.setVisibility(View.GONE);
        finishUi.setVisibility(View.VISIBLE);
        finishUi.setGold(star);
    }

    @Override
    public void onBackPressed() {
        EventBus.getInstance().post(new FinishEvent());
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // This runs for both buttons. A missing task_id reads as the default 0, which skips the
        // event.
        super.finish();
        int taskId = getIntent().getIntExtra("task_id", 0);
        if (taskId != 0) {
            EventBus.getInstance().post(new TaskFinishedEvent(taskId));
        }
    }
}
