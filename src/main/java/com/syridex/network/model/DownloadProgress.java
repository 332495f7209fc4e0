/*
 * Holds one download's source url, which is fixed at construction, and its target path, total size
 * and bytes so far, which are set as the download proceeds.
 */
package com.syridex.network.model;

/**
 * One download: where it comes from, where it goes and how far it is.
 */
public class DownloadProgress {
    private final String url;
    private String filePath;
    /**
     * Stays 0 until it is set, so working out progress as downloadedLength / contentLength needs a
     * check for zero first.
     */
    private long contentLength;
    /**
     * For example, 512 of 2048 bytes is a quarter done.
     */
    private long downloadedLength;
    /**
     * False when the file is written from its start rather than appended to.
     */
    public boolean append = true;

    public DownloadProgress(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }
}
