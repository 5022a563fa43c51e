/*
 * ORMLite entity for one word in table dps_words_test_a, linked to its Definition rows by ids kept
 * as text. The definitions column holds those ids joined by "&&&&", as ParseWordsList writes them.
 * getDefinitionIDs splits such a string back into integers, and getDefinitions loads each id
 * through a Definition DAO. isCategory has no column and lives only in memory.
 */
package com.galvovex.dps.view.wordlist;

import android.content.Context;

import com.galvovex.dps.db.learningcenter.utils.DBUtils;
import com.galvovex.dps.utils.LogTag;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "dps_words_test_a")
public class Word {

    private boolean isCategory = false;
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "value", dataType = DataType.STRING)
    private String value;
    @DatabaseField(columnName = "definitions", dataType = DataType.STRING)
    private String definitions;
    @DatabaseField(columnName = "category", dataType = DataType.STRING)
    private String category;
    // 是否允许删除，源数据为YES/NO
    @DatabaseField(columnName = "allowdelete", dataType = DataType.BOOLEAN)
    private boolean isAllowDelete;
    /**
     * ParseWordsList never sets userID, so the words it saves leave this column null.
     */
    @DatabaseField(columnName = "user_id",dataType = DataType.STRING,canBeNull = true)
    private String userID;
    @DatabaseField(columnName = "bookname", dataType = DataType.STRING, canBeNull = true)
    private String bookName;

    public int getId() {
        return id;
    }

    public boolean isCategory() {
        return isCategory;
    }

    /**
     * Named like the getter, but it sets the in-memory flag.
     */
    public void isCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefinitions() {
        return definitions;
    }

    public void setDefinitions(String definitions) {
        this.definitions = definitions;
    }

    public void setAllowDelete(boolean isAllowDelete) {
        this.isAllowDelete = isAllowDelete;
    }

    public boolean isAllowDelete() {
        return isAllowDelete;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public ArrayList<Integer> getDefinitionIDs(String value) {
        ArrayList<Integer> definitionIDs = new ArrayList<Integer>();
        // ids are stored joined with "&&&&"
        String[] temp = value.split("&&&&");
        // "3&&&&4" gives [3, 4]. An empty string still splits into one empty piece, so the empty
        // id string of a word with no saved definitions makes parseInt throw
        // NumberFormatException.
        for (int i = 0; i < temp.length; i++) {
            int ids = Integer.parseInt(temp[i]);
            definitionIDs.add(ids);
        }
        return definitionIDs;
    }

    public ArrayList<Definition> getDefinitions(
            ArrayList<Integer> definitionIDs, Context context) {
        int size;
        ArrayList<Definition> definitionList = new ArrayList<Definition>();
        DBUtils<Definition> utils = new DBUtils<Definition>(context);
        utils.setmClassName(Definition.class);
        Definition definition;
        size = definitionIDs.size();
        // Any exception stops the loop and returns the definitions fetched so far. queryForId
        // gives null for an id with no row, and that null is added to the list as is.
        try {
            Dao<Definition, Integer> mDao = utils.getDataDao();
            for (int i = 0; i < size; i++) {
                definition = new Definition();
                definition = mDao.queryForId(definitionIDs.get(i));
                definitionList.add(definition);
            }
        } catch (Exception e) {
            LogTag.i("获取单词解释信息失败", e.getMessage());
        }
        return definitionList;
    }

}
