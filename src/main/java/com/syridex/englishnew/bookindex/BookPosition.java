package com.syridex.englishnew.bookindex;

import com.syridex.englishnew.bean.BookListData;

public class BookPosition {
	public int index;
	public BookListData.BookBean book;

	public BookPosition(int index, BookListData.BookBean book) {
		this.index = index;
		this.book = book;
	}
}
