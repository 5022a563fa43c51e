/*
 * Reads a journal package's vocabulary. It parses Main.xml in the directory to locate the
 * vocabulary file under JournalData, then parses that file into a list of VocWord. It returns null
 * when the file is not a directory. Unlike LoadJournalDataCmd, it always reads Main.xml from disk
 * and stores nothing in the environment.
 */
package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.domain.journal.model.VocWord;
import com.galvovex.cebx.internal.domain.journal.parser.MainParser;
import com.galvovex.cebx.internal.domain.journal.parser.VocBaseParser;

import java.io.File;
import java.util.ArrayList;

public class LoadVocabularyCmd implements Command<ArrayList<VocWord>> {

	private static final long serialVersionUID = -7971639851270476553L;

	private static final String FILE_NAME = "Main.xml";
	private static final String JOURNAL_DATA = "JournalData";
	
	private File mFile;
	
	public LoadVocabularyCmd(File file) {
		mFile = file;
	}
	
	@Override
	public ArrayList<VocWord> execute(Environment env) throws Exception {
		ArrayList<VocWord> vocWords = null;
		if (mFile.isDirectory()) {
			String dataPakagePath = mFile.getAbsolutePath();
			String mainPath = dataPakagePath + File.separator + FILE_NAME;

			Main main = (Main) MainParser.getInstance().createParse().setFile(new File(mainPath)).execute().getDocumentObject();
			// Main is used without a null check; a parse that yields null throws
			// NullPointerException here.
			main.setDataPakagePath(dataPakagePath);
			
			String vocBasePath = dataPakagePath + File.separator + JOURNAL_DATA 
					+ File.separator + main.getVocBaseLoc()
					+ File.separator + main.getVocInfoName();
					
			// Unchecked cast: the vocabulary parser's document object must be an ArrayList of
			// VocWord.
			vocWords = (ArrayList<VocWord>) VocBaseParser.getInstance().createParse().setFile(new File(vocBasePath)).execute().getDocumentObject();
		}
		
		return vocWords;
	}
}
