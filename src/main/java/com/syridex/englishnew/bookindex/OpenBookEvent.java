/*
 * Pairs a book with its index in a list, both set in the constructor and left public.
 */
package com.syridex.englishnew.bookindex;

import com.syridex.englishnew.bean.BookListData;

public class OpenBookEvent {
	public int index;
	public BookListData.BookBean book;

	public OpenBookEvent(int index, BookListData.BookBean book) {
		this.index = index;
		this.book = book;
	}
}
