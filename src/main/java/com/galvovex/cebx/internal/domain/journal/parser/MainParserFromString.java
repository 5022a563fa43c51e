/*
 * Builds a Main from property-list XML already held as a string, with no file access and no
 * decryption step. It is a standalone singleton rather than a FileParser, so callers pass the
 * content to parseDocument directly. Its field-by-field mapping is the same as MainParser's, and
 * the two must be changed together to stay aligned.
 */
package com.galvovex.cebx.internal.domain.journal.parser;

import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;

import java.util.Map;

public class MainParserFromString {
	
	private static MainParserFromString INSTANCE = new MainParserFromString();
	private MainParserFromString() {
	}
	
	public static MainParserFromString getInstance() {
		return INSTANCE;
	}
	
	public Main parseDocument(String mainContent) throws Exception {
		Map<String, Object> properties;
		LogTag.i("", "MainParserFromString parseDocument file");
		try {
			// Malformed XML is reported as null rather than thrown. A null mainContent fails here
			// with an exception the catch does not cover.
			properties = Plist.fromXml(new String(mainContent.getBytes("utf-8"),"utf-8"));
		}catch(XmlParseException e2){
			LogTag.i("", "parseDocument exception ");
			return null;
		}
		
		Main main = new Main();
		// An empty MagGUID is stored as it is; unlike MainParser, nothing here tries to decrypt.
		main.setMagGUID((String) properties.get("MagGUID"));
		
		main.setMagPage(TypeConverter.parseInt(properties.get("MagPage")));
		main.setPagesLayout(TypeConverter.parseInt(properties.get("PagesLayout")));
		int pageDirection = TypeConverter.parseInt(properties.get("PageDirection"));
		main.setPageDirection(pageDirection);
		// PageDirection 2 sets both view sizes, 0 or 1 sets one of them, and any other value sets
		// neither.
		if(pageDirection==0||pageDirection==2){
			main.setVerticalViewSize(TypeConverter.parseIntArray((String) properties.get("VerticalViewSize")));
		}
		if(pageDirection==1||pageDirection==2){
			main.setHorizontalViewSize(TypeConverter.parseIntArray((String) properties.get("HorizontalViewSize")));
		}
		main.setPageCotentType(TypeConverter.parseString(properties.get("PageCotentType")));
		main.setDocBaseLoc(TypeConverter.parseString(properties.get("DocBaseLoc")));
		main.setDocInfoName(TypeConverter.parseString(properties.get("DocInfoName")));
		main.setPageBaseLoc(TypeConverter.parseString(properties.get("PageBaseLoc")));
		main.setPageInfoName(TypeConverter.parseString(properties.get("PageInfoName")));
		main.setAdBaseLoc(TypeConverter.parseString(properties.get("AdBaseLoc")));
		main.setAdPageInfoName(TypeConverter.parseString(properties.get("AdPageInfoName")));
		main.setPluginResBaseLoc(TypeConverter.parseString(properties.get("PluginResBaseLoc")));
		//杂志基本信息中读词功能的字段
		main.setVocBaseLoc(TypeConverter.parseString(properties.get("VocBaseLoc")));
		main.setVocInfoName(TypeConverter.parseString(properties.get("VocInfoName")));
		return main;
	}
}
