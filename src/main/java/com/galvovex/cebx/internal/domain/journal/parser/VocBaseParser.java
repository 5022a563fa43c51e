/*
 * Reads a vocabulary property list whose root is an array of dictionaries, turning each entry into
 * a VocWord in file order.
 */
package com.galvovex.cebx.internal.domain.journal.parser;

import com.galvovex.cebx.internal.domain.journal.model.VocWord;
import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.cebx.internal.xml.FileParser;
import com.galvovex.cebx.internal.xml.Parse;
import com.galvovex.xmlwise.Plist;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class VocBaseParser extends FileParser<ArrayList<VocWord>> {

	private static VocBaseParser INSTANCE = new VocBaseParser();
	
	private VocBaseParser() {
	}
	
	public static VocBaseParser getInstance() {
		return INSTANCE;
	}
	@Override
	protected ArrayList<VocWord> parseDocument(File file, Parse parse)
			throws Exception {
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, Object>> wordList =(ArrayList<Map<String, Object>>) (ArrayList)Plist.loadForList(file);
		int count = wordList.size();
		ArrayList<VocWord> words = new ArrayList<VocWord>();
		Map<String, Object> map;
		for(int i=0;i<count;i++){
			map = wordList.get(i);
			VocWord word = new VocWord();
			word.setWord(TypeConverter.parseString(map.get("word")));
			// The definition path is resolved against the list file's own folder. A file in
			// /data/mag with definition "w1.html" gives /data/mag/w1.html, and if parseString
			// yields null the path ends in "null".
			word.setDefinitionUrl(file.getParent()+File.separator+TypeConverter.parseString(map.get("definition")));
			words.add(word);
		}
		return words;
	}

}
