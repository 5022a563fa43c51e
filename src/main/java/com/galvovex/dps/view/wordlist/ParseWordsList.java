/*
 * Reads a word-list property-list file and saves its content into two ORMLite tables.
 * parseWordsList loads the file into a map and, for each key from A to Z that is present, walks
 * the array of word entries. parseWordList builds a Word for each entry, while parseWordItem saves
 * each of its definitions first and returns the generated id, so the word can store those ids
 * joined by "&&&&". Each save opens its own DBUtils helper and closes it in finally, and a failed
 * save is logged rather than thrown.
 */
package com.galvovex.dps.view.wordlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.dps.db.learningcenter.utils.DBUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

public class ParseWordsList {

    private static final String TAG = "ParseWordsList";
    private Context mContext;

    public ParseWordsList(Context context) {
        mContext = context;
    }

    /**
     * Keys looked up in the root map; only these 26 upper-case letters are read, and any other key
     * in the file is ignored.
     */
    private static final String[] firstWord = { "A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z" };

    public Map<String, Object> parseWordsList(String wordsPList, String bookName) {
        Map<String, Object> datas = null;
        try {
            // If Plist.load throws XmlParseException or IOException, datas stays null and null is
            // returned.
            datas = Plist.load(new File(wordsPList));

            // The bound 26 matches firstWord's length, A through Z.
            for (int i = 0; i < 26; i++) {
                if (datas.get(firstWord[i]) != null) {
                    ArrayList<Map<String, Object>> wordlist = TypeConverter
                            .parseArrayList(datas.get(firstWord[i]));
                    parseWordList(wordlist, firstWord[i], bookName);
                }
            }
        } catch (XmlParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 将每一分类下的单词保存到数据库中
     *
     * @param worditems
     * @param firstWord
     *            单词的分类
     * @param bookName
     */
    private void parseWordList(ArrayList<Map<String, Object>> worditems,
                               String firstWord, String bookName) {

        for (Map<String, Object> worditem : worditems) {
            Word word = new Word();
            // The letter key under which the entry was found becomes the word's category.
            word.setCategory(firstWord.toUpperCase());
            word.setValue(TypeConverter.parseString(worditem.get("word")));
            // A missing key or a value other than YES or NO leaves the default false.
            if ("NO".equals(worditem.get("allowDelete"))) {
                word.setAllowDelete(false);
            } else if ("YES".equals(worditem.get("allowDelete"))) {
                word.setAllowDelete(true);
            }
            word.setBookName(bookName);
            // Each definition is saved before the word, because the word stores their generated
            // ids.
            ArrayList<Map<String, Object>> definitions = TypeConverter
                    .parseArrayList(worditem.get("definition"));
            StringBuffer definitionIDs = new StringBuffer();
            for (Map<String, Object> definition : definitions) {
                definitionIDs.append(parseWordItem(definition));
            }
            String ids = definitionIDs.toString();
            // This drops the trailing separator. For example, ids 3 and 4 give "3&&&&4&&&&", which
            // becomes "3&&&&4". When no definition was saved, ids stays empty.
            ids = ids.endsWith("&&&&") ? ids.substring(0, ids.lastIndexOf("&&&&")) : ids;
            word.setDefinitions(ids);
            // A failure is only logged inside saveWord, and processing continues with the next
            // word.
            saveWord(word);
        }
    }

    /**
     * Saves one definition and returns its id followed by "&&&&", so the caller can concatenate
     * the results directly. A definition that could not be saved gives an empty string.
     */
    private String parseWordItem(Map<String, Object> wordItem) {
        StringBuffer all_IDs = new StringBuffer();
        // Example texts are joined with "&&&&", the same separator used for ids; ["a", "b"]
        // becomes "a&&&&b".
        StringBuffer temp = new StringBuffer();
        Definition definition = new Definition();
        definition.setSubDefinition(TypeConverter.parseString(wordItem
                .get("subDefinition"), null));
        ArrayList<Map<String, Object>> _definition = TypeConverter
                .parseArrayList(wordItem.get("example"));
        for (int i = 0; i < _definition.size(); i++) {
            temp.append(TypeConverter.parseString(_definition.get(i)));
            temp.append("&&&&");
        }
        String examples = temp.toString();
        // This trims the last separator the same way. A definition with no examples keeps an
        // empty string.
        examples = examples.endsWith("&&&&") ? examples.substring(0, examples.lastIndexOf("&&&&")) : examples;
        definition.setExamples(examples);
        long id = saveDefinition(definition);
        if (id < 0) {
            return "";
        }
        all_IDs.append(new StringBuilder(String.valueOf(id)).toString()).append(
                "&&&&");
        return all_IDs.toString();
    }

    /**
     * 保存数据库单词
     */
    private boolean saveWord(Word word) {
        boolean success = false;
        // A new helper is created and closed for every word, so no connection stays open between
        // saves.
        DBUtils<Word> dbHelper = new DBUtils<Word>(mContext);
        SQLiteDatabase connectionDB = dbHelper.getWritableDatabase();
        ConnectionSource connectionSource = new AndroidConnectionSource(
                connectionDB);
        try {
            Dao<Word, Integer> dao = dbHelper.getDao(Word.class);
            // createIfNotExists inserts the word unless a row with its id already exists.
            dao.createIfNotExists(word);
            LogTag.i(TAG, "创建词汇表成功");
            success = true;
        } catch (SQLException e) {
            LogTag.i(TAG + "创建词汇表失败", e.getMessage());
        } finally {
            dbHelper.close();
        }
        return success;
    }

    /**
     * 保存数据库单词解释
     */
    private long saveDefinition(Definition definition) {
        // The returned value is the id of the inserted row, or -1 when saving fails, and the
        // caller stores it as this definition's id.
        long count = -1;
        DBUtils<Definition> dbHelper = new DBUtils<Definition>(mContext);
        SQLiteDatabase connectionDB = dbHelper.getWritableDatabase();
        ConnectionSource connectionSource = new AndroidConnectionSource(
                connectionDB);
        try {
            // The DAO is built from a connection on the helper's writable database.
            Dao<Definition, Integer> dao = DaoManager.createDao(
                    connectionSource, Definition.class);
            // createIfNotExists returns the stored object, and extractId reads its generated id
            // from it.
            count = dao.extractId(dao.createIfNotExists(definition));
            LogTag.i(TAG, "当前数据在解释表的编号是：" + count);
        } catch (SQLException e) {
            LogTag.i(TAG + "创建词汇解释表失败", e.getMessage());
        } finally {
            dbHelper.close();
        }
        return count;
    }
}
