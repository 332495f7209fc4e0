/*
 * Home screen with four tiles. Each tile logs an analytics event and opens one feature screen, and
 * onResume/onPause report the session to MobclickAgent.
 */
package com.syridex.englishnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.syridex.core.analytics.Analytics;
import com.syridex.dubbingnew.activity.AlbumListActivity;
import com.syridex.picbooknew.activity.BookShelfActivity;
import com.syridex.zuoyehe.R;
import com.umeng.analytics.MobclickAgent;

public class MainActivity  extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindClicks();
    }


    /**
     * All four tiles share one listener; onClick tells them apart by view id.
     */
    private void bindClicks() {
        findViewById(R.id.block_diandu).setOnClickListener(this);
        findViewById(R.id.block_dub).setOnClickListener(this);
        findViewById(R.id.block_teach).setOnClickListener(this);
        findViewById(R.id.block_reading).setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }



    /**
     * The folder path ends with "/" because ClickReadBookActivity appends file names to it
     * directly.
     */
    private void openClickRead() {
        Intent intent = new Intent(this, ClickReadBookActivity.class);
        intent.putExtra("folderPath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/clickread/");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.block_diandu:
                Analytics.onEvent(this, "tap_easyreading");
                // The diandu tile opens BookShelfListActivity with extra_boolean set to true
                // rather than opening ClickReadBookActivity.
                Intent intent = new Intent(this, BookShelfListActivity.class);
                intent.putExtra("extra_boolean", true);
                startActivity(intent);
                break;

            case R.id.block_dub:
                Analytics.onEvent(this, "tap_dub");
                Intent dubIntent = new Intent(this, AlbumListActivity.class);
                startActivity(dubIntent);
                break;

            case R.id.block_teach:
                Analytics.onEvent(this, "tap_bluefat");
                Intent chatIntent = new Intent(MainActivity.this, ChatNewActivity.class);
                startActivity(chatIntent);
                break;

            case R.id.block_reading:
                Analytics.onEvent(this, "tap_guidedreading");
                Intent shelfIntent = new Intent(this, BookShelfActivity.class);
                startActivity(shelfIntent);
                break;
        }
    }
}
