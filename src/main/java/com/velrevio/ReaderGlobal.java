/*
 * Holds one process-wide search result list in a static field, so the last value set is what every
 * reader gets.
 */
package com.velrevio;

import java.util.List;

public class ReaderGlobal {
	private static List<SearchResult> searchResultList;
	public static void setSearchResultList(List<SearchResult> searchResultList) {
		ReaderGlobal.searchResultList = searchResultList;
	}
	public static List<SearchResult> getSearchResultList() {
		return searchResultList;
	}
	
	 
	
}
