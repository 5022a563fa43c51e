/*
 * Keeps one process-wide instance made by startup(Context); get() returns null until startup runs,
 * and a later startup replaces it.
 */
package com.syteria.reader.domain.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("UseSparseArrays")
public class CloudReadingHistoryManager {
	
	
	private static CloudReadingHistoryManager sIntance;
	
	
	public static void startup(Context context){
		sIntance = new CloudReadingHistoryManager(context);
	}
	
	public static CloudReadingHistoryManager get() {
		return sIntance;
	}
	
	private CloudReadingHistoryManager(Context context){
		
	}
	
}
