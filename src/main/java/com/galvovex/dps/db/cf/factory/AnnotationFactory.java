/*
 * Holds a mutable book id, user id and page number, which start as "my book", "my id" and 1 until
 * a setter replaces them.
 */
package com.galvovex.dps.db.cf.factory;

public class AnnotationFactory {
	private String book_id = "my book";
	private String user_id = "my id";
	private int page_num = 1;

	public String getBookId() {
		return book_id;
	}

	public String getUserId() {
		return user_id;
	}

	public int getPageNum() {
		return page_num;
	}

	public void setBookId(String bookId) {
		book_id = bookId;
	}

	public void setUserId(String userId) {
		user_id = userId;
	}

	public void setPageNum(int pageNum) {
		page_num = pageNum;
	}

}
