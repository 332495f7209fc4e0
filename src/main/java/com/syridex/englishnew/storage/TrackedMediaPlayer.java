/*
 * Records whether a data source was set through the String overload of setDataSource, and which
 * path was used; reset clears both.
 */
package com.syridex.englishnew.storage;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 用来跟踪 MediaPlayer 设置数据源状态
 */

public class TrackedMediaPlayer extends MediaPlayer {
	private boolean prepared;
    private String dataSource;


	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		super.setDataSource(path);
        // These are set only after the base call returns without throwing, so a rejected path
        // leaves the earlier state in place.
        this.prepared = true;
        this.dataSource = path;
	}

	public boolean isDataSourceSet() {
		return this.prepared;
	}

	public String getDataSource() {
		return dataSource;
	}

	@Override
	public void reset() {
		super.reset();
		dataSource = null;
		prepared = false;
	}
}
