/*
 * Observer that forwards a download stream's events to a DownloadManager.DownloadListener: each
 * progress item to onProgress, normal completion to onStart and an error to onFinish.
 */
package com.syridex.rx;

import com.syridex.network.DownloadManager;
import com.syridex.network.model.DownloadProgress;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands a download's progress to its listener: every step to onProgress, the end to onStart (which
 * checks the finished file) and a failure to onFinish.
 */
public class DownloadCallback implements Observer<DownloadProgress> {
    /**
     * Must be set before the first event arrives, since every callback calls it without a null
     * check. setListener can swap it while the download runs.
     */
    private DownloadManager.DownloadListener listener;

    public DownloadCallback(DownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

    public void setListener(DownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(DownloadProgress progress) {
        listener.onProgress(progress);
    }

    @Override
    public void onError(Throwable e) {
        listener.onFinish();
    }

    @Override
    public void onComplete() {
        listener.onStart();
    }
}
