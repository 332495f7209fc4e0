/*
 * Lists the recording files in DubbingActivity.dubbingDir(), newest first, and plays one with a
 * MediaPlayer when its row is tapped. The list is filled and sorted once in onCreate, so files
 * written while the screen is open appear only after it is opened again. At most one player exists
 * at a time; starting another recording or pausing the screen releases it.
 */
package com.syridex.dubbingnew.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syridex.core.ToastUtil;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.adapter.BaseViewHolder;
import com.syridex.corenew.activity.DubbingActivity;
import com.syridex.dubbingnew.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * The reader's recordings from the assessments, newest first; a tap plays one.
 */
public class MyDubbingActivity extends BaseActivity implements View.OnClickListener {
    private final ArrayList<File> recordings = new ArrayList<>();
    /**
     * Null whenever nothing is playing; only play creates it and only stopPlaying releases it.
     */
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_my_dubbing);
        findView(R.id.btn_back).setOnClickListener(this);
        File[] files = DubbingActivity.dubbingDir().listFiles();
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // list empty.
        if (files != null) {
            recordings.addAll(Arrays.asList(files));
        }
        Collections.sort(recordings, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped to sort by descending time; equal times fall back to
                // the name, so a.mp3 comes before b.mp3 when both were written at the same
                // instant.
                int newer = Long.compare(b.lastModified(), a.lastModified());
                return newer != 0 ? newer : a.getName().compareTo(b.getName());
            }
        });
        RecyclerView list = findView(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        RecordingAdapter adapter = new RecordingAdapter(recordings);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                play(recordings.get(index));
            }
        });
        list.setAdapter(adapter);
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    private void play(File recording) {
        // Releases the previous player first, so tapping a second row stops the first recording.
        stopPlaying();
        player = new MediaPlayer();
        try {
            player.setDataSource(recording.getPath());
            // Prepares synchronously, so the file is opened before start is called.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            // A player that failed to prepare or start is released and dropped.
            stopPlaying();
            ToastUtil.show("播放失败");
        }
    }

    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback does not continue behind another screen.
        stopPlaying();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    private class RecordingAdapter extends BaseListAdapter<File> {

        RecordingAdapter(ArrayList<File> recordings) {
            super(recordings);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_my_dubbing;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            holder.setText(R.id.recording_name, recordings.get(position).getName());
        }
    }
}
