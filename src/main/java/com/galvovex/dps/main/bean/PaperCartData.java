package com.galvovex.dps.main.bean;

import java.io.Serializable;

/**
 * 纸书购物车: one provider with its books, both as the JSON the cart parses further.
 */
public class PaperCartData implements Serializable {
	private String provider;
	private String books;

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getBooks() {
		return books;
	}

	public void setBooks(String books) {
		this.books = books;
	}
}
