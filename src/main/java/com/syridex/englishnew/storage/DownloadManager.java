/*
 * Extends the network DownloadManager to remember which book each download URL belongs to, so code
 * that only sees a URL can look the book up through getBook. Entries are added on download and
 * removed on cancel or cancelAll.
 */
package com.syridex.englishnew.storage;

import com.syridex.englishnew.bean.BookListData;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager extends com.syridex.network.DownloadManager {
	private static class Holder {
		private static final DownloadManager instance = new DownloadManager();
	}

	private Map<String, BookListData.BookBean> booksByUrl = new HashMap<>();

	private DownloadManager() {

	}

	public static DownloadManager getInstance() {
		return DownloadManager.Holder.instance;
	}

	public void download(BookListData.BookBean book, String targetPath, DownloadListener downloadListener) {
		super.download(book.getDownload_url(), targetPath, downloadListener);
		// The entry is added after the base call and stays until it is cancelled; getBook returns
		// null for URLs that were never registered.
		this.booksByUrl.put(book.getDownload_url(), book);
	}

	@Override
	public void cancelAll() {
		super.cancelAll();
		synchronized (this.booksByUrl) {
			this.booksByUrl.clear();
		}
	}

	public BookListData.BookBean getBook(String url) {
		return this.booksByUrl.get(url);
	}

	@Override
	public void cancel(String downloadUrl) {
		super.cancel(downloadUrl);
		synchronized (this.booksByUrl) {
			this.booksByUrl.remove(downloadUrl);
		}
	}
}
