/*
 * Loads a page-base property list and copies its PagePathName and ImagePathName strings into a new
 * PageBase; the shared instance comes from getInstance.
 */
package com.galvovex.cebx.internal.domain.journal.parser;

import com.galvovex.cebx.internal.domain.journal.model.PageBase;
import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.cebx.internal.xml.FileParser;
import com.galvovex.cebx.internal.xml.Parse;
import com.galvovex.xmlwise.Plist;

import java.io.File;
import java.util.Map;

public class PageBaseParser extends FileParser<PageBase> {

	private static PageBaseParser INSTANCE = new PageBaseParser();
	
	private PageBaseParser() {
	}
	
	public static PageBaseParser getInstance() {
		return INSTANCE;
	}
	
	@Override
	protected PageBase parseDocument(File file, Parse parse) throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> properties = Plist.load(file);
		
		// No other keys in the file are read, so anything else it holds is ignored here.
		PageBase pageInfo = new PageBase();
		pageInfo.setPagePathName(TypeConverter.parseString(properties.get("PagePathName")));
		pageInfo.setImagePathName(TypeConverter.parseString(properties.get("ImagePathName")));
		
		return pageInfo;
	}
}
