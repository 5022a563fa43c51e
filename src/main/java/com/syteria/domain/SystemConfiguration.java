/*
 * Supplies fixed folder names for outline and bookmark data through a lazily created shared
 * instance; both names are final, so every instance returns the same values.
 */
package com.syteria.domain;

public class SystemConfiguration {

	private final String    mTxtCatalogFolderName = "Outline";
	private final String    mBookmarkFolderName   = "Bookmark";
	
	public SystemConfiguration(){
		
	}
	
	public static SystemConfiguration getInstance(){
		if( mInstance == null ){
			mInstance = new SystemConfiguration();
		}
		return mInstance;
	}

	private static SystemConfiguration mInstance = null;

	public String getTxtCatalogFolderName() {
		return mTxtCatalogFolderName;
	}

	public String getBookmarkFolderName() {
		return mBookmarkFolderName;
	}
}
