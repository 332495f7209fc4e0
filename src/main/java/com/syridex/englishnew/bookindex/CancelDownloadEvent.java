/*
 * Pairs a book with its index in a list; both fields are public and can be written.
 */
package com.syridex.englishnew.bookindex;

import com.syridex.englishnew.bean.BookListData;

public class CancelDownloadEvent {
	public CancelDownloadEvent(int index, BookListData.BookBean book) {
		this.index = index;
		this.book = book;
	}

	public int index;
	public BookListData.BookBean book;
}
