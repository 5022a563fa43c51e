/*
 * Writes word lists into GlossarySQLiteDatabase. parseGlossary reads a plist whose top-level keys
 * are the capital letters A–Z, each holding an array of word dictionaries. saveWords stores
 * VocWord objects for a book. Both set user id "0" and custom false, and neither inserts category
 * header rows. parseGlossary closes the database in its finally block, so it closes whether
 * parsing succeeds or fails.
 */
package com.galvovex.dps.view.glossary;

import android.content.Context;

import com.galvovex.cebx.internal.domain.journal.model.VocWord;
import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.dps.db.cf.business.GlossarySQLiteDatabase;
import com.galvovex.dps.db.cf.entity.word.Word;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.xmlwise.Plist;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 解析
 */
public class ParseGlossary {
	private static final String TAG = "ParseWordsList";
	/**
	 * 上下文
	 * */
	private Context mContext;
	/**
	 * 26个英语大写字母
	 */
	private static final String[] firstWord = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };
	
	private GlossarySQLiteDatabase sqLiteDatabase = null;

	/**
	 * 构造方法
	 */
	public ParseGlossary(Context mContext) {
		this.mContext = mContext;
		sqLiteDatabase = new GlossarySQLiteDatabase(mContext.getApplicationContext());
	}


	/*****
	 * Function description:解析单词列表
	 */
	@SuppressWarnings("unchecked")
	public boolean parseGlossary(String xmlPath,String bookName) {

		try {
			Map<String, Object> glossaryInfos = Plist.load(new File(xmlPath));
			// Only the keys "A" to "Z" are read. Missing letters are skipped, and any other
			// top-level key is ignored.
			for (int index = 0; index < 26; index++) {
				if (glossaryInfos.get(firstWord[index]) != null) {

				ArrayList<Map<String, Object>> wordItems = TypeConverter
						.parseArrayList(glossaryInfos.get(firstWord[index]));
				parseWords(wordItems, firstWord[index],bookName);

				}

			}

			// true means every letter was processed. Any exception, such as an unreadable file, is
			// logged and gives false, and words inserted before the failure stay in the database.
			return true;
		} catch (Exception e) {
			LogTag.w(TAG, "解析词汇表失败！" +e.getMessage());
			return false;
		}finally{
			if(sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}
	}

	/****
	 * 保存单词列表
	 * @param wordList 单词列表
	 * @param bookID 图书ID
	 * @return
	 */
	public boolean saveWords(ArrayList<VocWord> wordList, String bookID) {
		Word word = null;// 单词
		int count = wordList.size();
		for (int index = 0; index < count; index++) {
			word = new Word();
			// The category is the first character of the upper-cased word: "apple" gives 'A'.
			word.setCategory(wordList.get(index).getWord().toUpperCase()
					.charAt(0));
			word.setValue(wordList.get(index).getWord());
			word.setDefinitionURL(wordList.get(index).getDefinitionUrl());
			word.setAllowDelete(false);
			word.setBookID(bookID);
			word.setCustom(false);
			word.setIsCategory(false);
			word.setUserID("0");

			sqLiteDatabase.insertWord(word);// 保存单词
		}

		return false;
	}

	/*****
	 * Function description: 解析单词列表
	 */
	private void parseWords(ArrayList<Map<String, Object>> wordItems,
			String category,String bookName) {

		Word word = null;// 单词

		for (Map<String, Object> item : wordItems) {
			word = new Word();
			word.setCategory(category.toUpperCase().charAt(0));
			word.setValue(TypeConverter.parseString(item.get("word")));

			// Only the exact strings "NO" and "YES" set the flag. Any other value leaves the
			// Word's default unchanged.
			if (item.get("allowDelete").equals("NO")) {
				word.setAllowDelete(false);
			} else if (item.get("allowDelete").equals("YES")) {
				word.setAllowDelete(true);
			}
			// bookName is stored as the word's book id.
			word.setBookID(bookName);
			word.setCustom(false);
			word.setUserID("0");

			sqLiteDatabase.insertWord(word);// 保存单词
		}
	}

}
