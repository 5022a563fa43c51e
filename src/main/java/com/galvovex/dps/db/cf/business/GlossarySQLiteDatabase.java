/*
 * Reads and writes glossary words in the t_glossary table, mostly scoped to a book ID. The
 * word-list query walks two cursors in step: one gives the word count per category and the other
 * gives the words, so the list gets a header entry before each category's words.
 * getPositionInOrder counts headers and words the same way, so its result lines up with that list.
 * Most methods log failures and return a default instead of throwing: -1, false, null or an empty
 * or partial list; clearing the whole table goes through the base class.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.galvovex.dps.db.cf.entity.word.Word;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class GlossarySQLiteDatabase extends DPSSQLiteDatabase {

	public GlossarySQLiteDatabase(Context context) {
		super(context);
	}

	/**
	 * The grouped query returns one row per distinct category, so the row count is the category
	 * count; for example, words filed under A and C give 2.
	 */
	public int getLetterCategoryCount(String strBookID) {
		String letterSql = "SELECT COUNT(category)FROM t_glossary WHERE bookid=?"
				+ " GROUP BY category ORDER BY category ASC";
		Cursor cursorLetter = null;
		int letterCount = 0;
		try {
			cursorLetter = getReadableDatabase().rawQuery(letterSql,
					new String[] { String.valueOf(strBookID) });

			if (cursorLetter != null) {
				letterCount = cursorLetter.getCount();
			}
		} catch (Exception ex) {
			LogTag.w(TAG, "查询字母类别的数目失败！");
		} finally {
			if (cursorLetter != null) {
				cursorLetter.close();
			}

		}
		return letterCount;
	}

	/**
	 * 取得显示在单词表界面上的按照字母序类别划分的单词集列表
	 * 
	 * @return 单词集列表，每个单词对象的 categoryNo 属性是指它所属类别的单词的个数
	 */
	public List<Word> getWordsByBookNameAndUser(String strBookID,
			String strUserID) {
		Cursor cursorLetter = null;
		Cursor cursorWord = null;

		List<Word> wordList = new ArrayList<Word>();
		String category = "";

		try {

			String letterSql = "SELECT COUNT(category)FROM t_glossary WHERE bookid=?"
					+ " GROUP BY category ORDER BY category ASC";

			cursorLetter = getReadableDatabase().rawQuery(letterSql,
					new String[] { String.valueOf(strBookID) });

			String wordSql = "SELECT * FROM t_glossary WHERE bookid=?"
					+ " ORDER BY LOWER(value) ASC";

			cursorWord = getReadableDatabase().rawQuery(wordSql,
					new String[] { String.valueOf(strBookID) });

			// Pairing the cursors relies on words sorted by LOWER(value) coming out in the same
			// order as categories sorted ascending, as they do when category is the upper-cased
			// first letter of value. For example, counts A=2 and B=1 give [A header (categoryNo
			// 2), a1, a2, B header (categoryNo 1), b1]. If either cursor is empty, the list stays
			// empty.
			if (cursorLetter != null && cursorLetter.moveToFirst() && cursorWord != null && cursorWord.moveToFirst()) {
				do {
					int count = cursorLetter.getInt(0);
					for (int i = 0; i < count; i++) {
						Word word = new Word();
						category = cursorWord
								.getString(cursorWord
										.getColumnIndexOrThrow("category"));

						// An empty or null category throws here; the catch below ends the walk,
						// and the list built so far is returned.
						word.setCategory(category.charAt(0));

						// 先加入一个类别对象
						if (i == 0) {
							Word categoryWord = new Word();
							categoryWord.setCategory(word.getCategory());
							categoryWord.setIsCategory(true);
							categoryWord.setCategoryNo(count);
							wordList.add(categoryWord);
						}

						// Only custom words whose stored user_id equals the caller's ID can be
						// deleted; a null strUserID throws and ends the walk.
						boolean isCustom = (cursorWord.getShort(cursorWord
								.getColumnIndexOrThrow("is_custom")) == 1) ? true
								: false;
						word.setCustom(isCustom);
						if (isCustom) {
							String strUserIDInDB = cursorWord
									.getString(cursorWord
											.getColumnIndexOrThrow("user_id"));
							if (strUserID.equals(strUserIDInDB)) {
								word.setAllowDelete(true);
							} else {
								word.setAllowDelete(false);
							}
						} else {
							word.setAllowDelete(false);
						}
						
						word.setBookID(strBookID);

						word.setId(cursorWord.getInt(cursorWord
								.getColumnIndexOrThrow("glossary_id")));
						word.setValue(cursorWord.getString(cursorWord
								.getColumnIndexOrThrow("value")));
						word.setIsCategory(false);

						word.setDefinitionURL(cursorWord
								.getString(cursorWord
										.getColumnIndexOrThrow("definition_url")));

						wordList.add(word);

						cursorWord.moveToNext();
					}

				} while (cursorLetter.moveToNext());
			}

		} catch (Exception ex) {
			LogTag.w(TAG, "查询单词表失败！");
		} finally {
			if (cursorLetter != null)
				cursorLetter.close();
			if (cursorWord != null)
				cursorWord.close();
		}
		return wordList;
	}

	/**
	 * 根据id删除单个单词或类别（实际上是通过id在数据库中把该单词或类别所在的记录删除）
	 * 
	 * @param id
	 *            单词或类别的id号
	 * @return 删除成功与否标志
	 */
	public boolean deleteWord(int id) {
		boolean bFlag = true;
		// Returns true even when no row has this ID; it returns false only when execSQL throws.
		String sql = " DELETE  FROM t_glossary WHERE glossary_id=" + id;
		try {
			getWritableDatabase().execSQL(sql);

		} catch (SQLException ex) {
			bFlag = false;
			LogTag.w(TAG, "删除单词失败！");
		}
		return bFlag;
	}

	/**
	 * 修改单词
	 * 
	 * @param word
	 *            单词对象
	 * @return 修改成功的记录条数
	 */
	public int updateWord(Word word) {
		ContentValues values = new ContentValues();
		// Stored upper case, as insertWord does, so a category groups and sorts as one.
		values.put("category", (word.getCategory() + "").toUpperCase());
		values.put("value", word.getValue());
		values.put("definition_url",
				word.getDefinitionURL());

		// It stays -1 when the update throws; otherwise it is the number of rows changed, which is
		// 0 if the ID is absent.
		int rows = -1;
		try {
			rows = getWritableDatabase().update("t_glossary",
					values, "glossary_id=" + word.getId(),
					null);
		} catch (Exception ex) {
			LogTag.w(TAG, "更新单词失败！");
		}
		return rows;
	}

	/**
	 * 插入单词对象
	 * 
	 * @param word
	 *            单词对象
	 * @return 插入后的记录ID
	 */
	public long insertWord(Word word) {
		LogTag.w("CF", "insertWord");
		long addID = -1;
		ContentValues values = new ContentValues();

		// The booleans are stored as 1 or 0, which is what the getShort(...) == 1 check on
		// is_custom reads back.
		values.put("allowdelete", word.isAllowDelete());
		values.put("bookid", word.getBookID());
		values.put("category", (word.getCategory() + "")
				.toUpperCase());

		values.put("is_custom", word.isCustom());
		values.put("definition_url",
				word.getDefinitionURL());

		values.put("user_id", word.getUserID());

		values.put("value", word.getValue());
		try {
			// Android's insert returns -1 on failure, so -1 means the same whether it came from
			// here or from the catch.
			addID = getWritableDatabase().insert("t_glossary",
					null, values);

		} catch (Exception ex) {
			LogTag.w(TAG, "插入单词失败！" + ex.getMessage());
		}
		return addID;
	}

	/**
	 * 判断当前的搜索单词是否已经存在于数据库中
	 * 
	 * @param strWord
	 *            当前的搜索单词
	 * @return 存在返回true ,不存在返回false
	 */
	public boolean judgeWordExist(String strWord) {
		boolean bFlag = false;

		// This is an exact, case-sensitive match over the whole table, with no bookid filter.
		String sql = "SELECT count(*) FROM t_glossary WHERE value=?";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql,
					new String[] { String.valueOf(strWord) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {

					int count = cursor.getInt(0);
					if (count > 0) {
						// 存在指定单词
						bFlag = true;
					}
				}
			}
		} catch (Exception ex) {
			LogTag.w(TAG, "judgeWordExist 出错！");
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bFlag;
	}

	/**
	 * 根据输入的值查询以此值开头的记录
	 */
	public String[] getSuggestQuery(String input) {
		// This is a case-insensitive prefix match, so % or _ in the input also act as wildcards.
		// When nothing matches, the method returns null, not an empty array.
		String qryStr = "select value from t_glossary where lower(value) like lower(? || '%') order by lower(value)";

		String[] list = null;
		Cursor cursor = null;

		try {

			cursor = getReadableDatabase().rawQuery(qryStr,
					new String[] { String.valueOf(input) });

			if (cursor != null && cursor.moveToFirst()) {
				// 存在
				list = new String[cursor.getCount()];
				int i = 0;
				do {
					String strWord = cursor.getString(0);
					list[i] = strWord;
					i++;

				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
			LogTag.w(TAG, "查询建议单词集合失败！");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;

	}

	/**
	 * 查找某个单词在列表中的位置
	 */
	//分组头也要计数 
	public int getPositionInOrder(String input) {
		// The query adds the number of distinct categories to the number of words at or before the
		// input (ignoring case), across the whole table. For example, with apple and avocado under
		// A and banana under B, the input banana gives 2 + 3 = 5, which is banana's 1-based
		// position after the A and B headers.
		String qryStr = " SELECT COUNT(DISTINCT category)+COUNT(*) FROM t_glossary WHERE  LOWER(value)<=LOWER(?)"
				+ " ORDER BY category ASC";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(qryStr,
					new String[] { String.valueOf(input) });
			
			if (cursor != null && cursor.moveToFirst()) {
				int pos = cursor.getInt(0);
				// A count of 0, like a query error, gives -1.
				return pos > 0 ? pos : -1;
			}

		} catch (Exception ex) {
			LogTag.w(TAG, "getPositionInOrder 位置查询失败:" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}
}
