/*
 * Loads a journal package directory. Main comes either from the Main.xml in the directory or from
 * the XML text held in Constant. DocBase and PageBase are then parsed from paths that Main gives
 * under JournalData. All three are stored in the environment's journal context. A null Main
 * returns false; a file that is not a directory returns true without loading anything.
 */
package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.domain.journal.model.DocBase;
import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.domain.journal.model.PageBase;
import com.galvovex.cebx.internal.domain.journal.parser.DocBaseParser;
import com.galvovex.cebx.internal.domain.journal.parser.MainParser;
import com.galvovex.cebx.internal.domain.journal.parser.MainParserFromString;
import com.galvovex.cebx.internal.domain.journal.parser.PageBaseParser;
import com.galvovex.cebx.internal.env.BasicEnvironment;
import com.galvovex.cebx.internal.env.Context;
import com.galvovex.dps.utils.Constant;

import java.io.File;

public class LoadJournalDataCmd implements Command<Boolean> {

	private static final long serialVersionUID = 1L;

	private static final String FILE_NAME = "Main.xml";
	private static final String JOURNAL_DATA = "JournalData";
	
	private File file;

	public LoadJournalDataCmd(File file) {
		this.file = file;
	}

	@Override
	public Boolean execute(Environment env) throws Exception {
		if (file.isDirectory()) {
			String dataPakagePath = file.getAbsolutePath();
			Main main = null;
			// The flag chooses between parsing Main.xml on disk and parsing the string
			// Constant.currentMainxml.
			if(Constant.readMainxmlFromLocalFile){
				String mainPath = dataPakagePath + File.separator + FILE_NAME;
				main = (Main) MainParser.getInstance().createParse().setFile(new File(mainPath)).execute().getDocumentObject();
			}else{
				main = MainParserFromString.getInstance().parseDocument(Constant.currentMainxml);
			}
			if(main==null)
				return false;
			// Main records the package root; the paths below are still built from dataPakagePath
			// directly.
			main.setDataPakagePath(dataPakagePath);

			// Example: package "/x/pkg", doc base location "Doc" and info name "DocInfo.xml" give
			// "/x/pkg/JournalData/Doc/DocInfo.xml".
			String docBasePath = dataPakagePath + File.separator
					+ JOURNAL_DATA + File.separator + main.getDocBaseLoc()
					+ File.separator + main.getDocInfoName();

			DocBase docBase = (DocBase) DocBaseParser.getInstance().createParse()
					.setFile(new File(docBasePath)).execute()
					.getDocumentObject();

			String pageBasePath = dataPakagePath + File.separator
					+ JOURNAL_DATA + File.separator + main.getPageBaseLoc()
					+ File.separator + main.getPageInfoName();

			PageBase pageBase = (PageBase) PageBaseParser.getInstance().createParse()
					.setFile(new File(pageBasePath)).execute()
					.getDocumentObject();

			// The cast requires env to be a BasicEnvironment; any other Environment throws
			// ClassCastException.
			Context context = ((BasicEnvironment) env).getJournalContext();

			// Keys are the simple class names "Main", "DocBase" and "PageBase".
			context.set(Main.class.getSimpleName(), main);
			context.set(DocBase.class.getSimpleName(), docBase);
			context.set(PageBase.class.getSimpleName(), pageBase);
		}
		return true;
	}

}
