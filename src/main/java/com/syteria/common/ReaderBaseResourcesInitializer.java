/*
 * Runs reader resource setup at start-up: it builds a ReaderUpgrade for the context and has it
 * update all data, then queries ReaderEnv for the last version code. The public entry returns true
 * whenever these steps finish without throwing.
 */
package com.syteria.common;

import android.content.Context;

import com.syteria.reader.ReaderEnv;
import com.syteria.reader.version.ReaderUpgrade;

import java.io.File;

public class ReaderBaseResourcesInitializer {

    public static boolean initReaderBaseResources(Context context, boolean bFristStart) {
        ReaderBaseResourcesInitializer.LoadReaderResource(context, bFristStart);
        return true;
    }
    
    private static void LoadReaderResource(Context context, boolean bFristStart){

		ReaderUpgrade rUpgrade = new ReaderUpgrade(context);

		rUpgrade.updateAllData();

		ReaderEnv.get().getLastVersionCode();

	}
	 
	private static void loadAttachmentBook(Context context, ReaderUpgrade rUpgrade) {
	}
	
	private static boolean loadSingleResource(Context context, File f, boolean bNewVersion) {
		return false;
	}

}
