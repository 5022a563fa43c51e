/*
 * Keeps EPUB reader bookmarks for the user and book read from shared preferences, storing each one
 * as an EducationRecord of type 7 through MarkSQLiteDatabase. Three families of methods key a mark
 * differently: by page number plus a meta string built from orientation and font size, by a float
 * whose fraction is stored as the meta, and by an index plus a resource URL with JSON extra data.
 * All of them read and delete from the same record set for the user and book, so the unfiltered
 * queries also return marks written by the other schemes. Successful inserts and updates are
 * passed to EducationRecordManager and write a note text file, and deletes are passed to it too.
 */
package com.galvovex.dps.view.menu.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.db.cf.business.MarkSQLiteDatabase;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.oblefen.BookMarkEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class EpubBookMarkManager{

    private MarkSQLiteDatabase mMarkSQLiteDatabase;
    private Context mContext;
    /**
     * Read once in the constructor and null when the preference keys are absent.
     */
    private String mUserId, mBookId;
    
    public interface MarkListener{
        void mark();
        void unmark();
    }
    
    
    /**
     * Any method that builds a layout meta casts mContext to EpubActivity, so those methods
     * require an EpubActivity here. The ids are read only at construction, so later changes to the
     * "data" preferences are not picked up by this instance.
     */
    public EpubBookMarkManager(Context context){
        mContext = context;
        mMarkSQLiteDatabase = new MarkSQLiteDatabase(mContext);

        SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        mUserId = sp.getString("user_id", null);
        mBookId = sp.getString("bookID", null);
    }
    
    /**
     * The meta ties a page to a layout: when judgeTheORIENTATION() is true and the font size is 18
     * it is "land,18", so a page marked under "port,18" does not count here.
     */
    public boolean hasMark(int pageNum){
        // meta is the orientation plus the current font size
        String m="";
        if(((EpubActivity)mContext).judgeTheORIENTATION()){
            m = "land";
        }else{
            m = "port";
        }
        m += ","+((EpubActivity)mContext).getBookFontSize();
        return mMarkSQLiteDatabase.hasPageMark(mUserId, mBookId, pageNum, m);
    }
    
    /**
     * Returns null when a mark already exists for this page and layout meta, or when the insert
     * fails. Because the duplicate check runs first, calling it twice for the same page and layout
     * stores one row and returns null the second time.
     */
    public EducationRecord addMark(int pageNum)
    {
        String m="";
        if(((EpubActivity)mContext).judgeTheORIENTATION()){
            m = "land";
        }else{
            m = "port";
        }
        m += ","+((EpubActivity)mContext).getBookFontSize();
        if(mMarkSQLiteDatabase.hasPageMark(mUserId, mBookId, pageNum, m))
        {
            return null;
        }
        Log.i("","addMark: "+pageNum+", m: "+m);
        EducationRecord r = new EducationRecord();
        r.setId(UUID.randomUUID().toString());
        r.setUserId(mUserId);
        r.setBookId(mBookId);
        r.setFilePath(null);
        r.setRecordType(7);
        r.setPageNum(pageNum);
        r.setMeta(m);
        r.setShareState(0);
        r.setTimeCreated(System.currentTimeMillis());
        if (mMarkSQLiteDatabase.InsertMark(r))
        {
            // Only after a successful insert is the record handed on and the note file written, so
            // a failed insert leaves neither behind.
            EducationRecordManager.prepareToUpdateOrSave(r);
            FileHandlerUtil.saveFile(EducationRecordUtil.getFileName(r.getUserId(), r.getId(),"notetext.txt"), "书签");
            Log.i("","InsertMark");
        }else{
            return null;
        }
        return r;
    }
    
    /**
     * Stores a position as page plus fraction. For example, 3.25 gives page 3 and meta "0.25", and
     * getMarks adds these back to 3.25. No duplicate check is made, so the same value can be
     * stored twice.
     */
    public EducationRecord addMark(float markInfo){
        EducationRecord r = new EducationRecord();
        r.setId(UUID.randomUUID().toString());
        r.setUserId(mUserId);
        r.setBookId(mBookId);
        r.setFilePath(null);
        r.setRecordType(7);
        r.setPageNum((int) markInfo);
        r.setMeta(""+(markInfo - (int) markInfo));
        r.setShareState(0);
        r.setTimeCreated(System.currentTimeMillis());
        if (mMarkSQLiteDatabase.InsertMark(r))
        {
            EducationRecordManager.prepareToUpdateOrSave(r);
            FileHandlerUtil.saveFile(EducationRecordUtil.getFileName(r.getUserId(), r.getId(),"notetext.txt"), "书签");
        }else{
            return null;
        }
        return r;
    }
    
    /**
     * Returns whether any record matched. The unfiltered query returns every mark for the book, so
     * the page and meta test here does the filtering. iter.remove only drops the record from the
     * fetched list, and deleteMarkByID removes the stored row.
     */
    public boolean deleteMark(int pageNum){
        boolean hasRecord = false;
        String m="";
        if(((EpubActivity)mContext).judgeTheORIENTATION()){
            m = "land";
        }else{
            m = "port";
        }
        m += ","+((EpubActivity)mContext).getBookFontSize();
        List<EducationRecord> list = mMarkSQLiteDatabase.getPageMark(mUserId, mBookId);
        if(list != null && list.size() > 0){
            Iterator<EducationRecord> iter = list.iterator();
            while(iter.hasNext()){
                EducationRecord record = iter.next();
                if(record.getPageNum() == pageNum 
                        && record.getMeta().equals(m))
                {
                    iter.remove();
                    mMarkSQLiteDatabase.deleteMarkByID(record.getId());
                    EducationRecordManager.prepareToDelete(record);
                    hasRecord = true;
                }
            }
        }
        return hasRecord;
    }
    
    /**
     * Matches on the whole-page part only, so 3.25 removes every mark on page 3 whatever its meta,
     * including layout- and URL-keyed ones. Returns false when the book has no marks.
     */
    public boolean deleteMark(float markInfo){
        
        boolean hasRecord = false;
        
        List<EducationRecord> list = mMarkSQLiteDatabase.getPageMark(mUserId, mBookId);
        if(list != null && list.size() > 0){
            Iterator<EducationRecord> iter = list.iterator();
            while(iter.hasNext()){
                EducationRecord record = iter.next();
                
                if(record.getPageNum() == (int) markInfo)
                {
                    iter.remove();
                    mMarkSQLiteDatabase.deleteMarkByID(record.getId());
                    EducationRecordManager.prepareToDelete(record);
                    hasRecord = true;
                }
            }
        }else{
            return false;
        }
        
        return hasRecord;
    }
    
    /**
     * Rebuilds each position as page plus the meta parsed as a float and returns them sorted
     * ascending, or null when no mark exists. Every record for the book is parsed, so this relies
     * on each meta being numeric as written by addMark(float); otherwise Float.parseFloat throws
     * NumberFormatException.
     */
    public float[] getMarks(){
        List<EducationRecord> recorderList = mMarkSQLiteDatabase.getPageMark(mUserId, mBookId);
        if(recorderList != null && recorderList.size() > 0){
            float[] fs = new float[recorderList.size()];
            for(int i = 0 ; i < recorderList.size() ; i ++){
                EducationRecord record = recorderList.get(i);
                fs[i] = record.getPageNum() + Float.parseFloat(record.getMeta());
            }
            Arrays.sort(fs);
            return fs;
        }else{
            return null;
        }
    }

    /**
     * Returns the sorted page numbers marked under the current layout meta, or null when there are
     * none. For example, stored pages 9, 2 and 5 come back as [2, 5, 9].
     */
    public int[] getBookMarks(){
        String m="";
        if(((EpubActivity)mContext).judgeTheORIENTATION()){
            m = "land";
        }else{
            m = "port";
        }
        m += ","+((EpubActivity)mContext).getBookFontSize();
        List<EducationRecord> recorderList = mMarkSQLiteDatabase.getPageMark(mUserId, mBookId, m);
        if(recorderList != null && recorderList.size() > 0){
            int[] fs = new int[recorderList.size()];
            for(int i = 0 ; i < recorderList.size() ; i ++){
                EducationRecord record = recorderList.get(i);
                fs[i] = record.getPageNum();
            }
            Arrays.sort(fs);
            return fs;
        }else{
            return null;
        }
    }
    
    /**
     * The url takes the place of the layout meta, so the same index in two resources counts as two
     * separate marks.
     */
    public boolean hasMark(String url,int index){
        String m = url;
        return mMarkSQLiteDatabase.hasPageMark(mUserId, mBookId, index, m);
    }
    
    /**
     * Creates or replaces the mark at index in url, packing left, content and createtime into the
     * record's JSON extra. Empty content or createtime is stored as "". Returns the saved record,
     * or null if the update or insert fails.
     */
    public EducationRecord addMark(String url,int index,String left,String content,String createtime)
    {
        String m=url;
        Log.i("","addMark: "+index+", m: "+m);
        EducationRecord r = new EducationRecord();
        r.setId(UUID.randomUUID().toString());
        r.setUserId(mUserId);
        r.setBookId(mBookId);
        r.setFilePath(null);
        r.setRecordType(7);
        r.setPageNum(index);
        r.setMeta(m);
        r.setShareState(0);
        r.setTimeCreated(System.currentTimeMillis());
        
        JSONObject json = new JSONObject();
        try {
            json.put("left", left);
            if(StringUtil.isEmpty(content)){
                json.put("content", "");
            }else{
                json.put("content", content);
            }
            
            if(StringUtil.isEmpty(createtime)){
                json.put("createtime", "");
            }else{
                json.put("createtime", createtime);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        r.setExtra(json.toString());
        
        // For an existing mark, updateMark receives the record built above, including its newly
        // generated id and creation time.
        if(mMarkSQLiteDatabase.hasPageMark(mUserId, mBookId, index, m)){
            if (mMarkSQLiteDatabase.updateMark(r))
            {
                EducationRecordManager.prepareToUpdateOrSave(r);
                FileHandlerUtil.saveFile(EducationRecordUtil.getFileName(r.getUserId(), r.getId(),"notetext.txt"), "书签");
                Log.i("","updateMark");
            }else{
                Log.i("","updateMark fail");
                return null;
            }
        }else{
            if (mMarkSQLiteDatabase.InsertMark(r))
            {
                EducationRecordManager.prepareToUpdateOrSave(r);
                FileHandlerUtil.saveFile(EducationRecordUtil.getFileName(r.getUserId(), r.getId(),"notetext.txt"), "书签");
                Log.i("","InsertMark");
            }else{
                return null;
            }
        }
        return r;
    }
    
    /**
     * Same match-and-delete as deleteMark(int), with url standing in for the layout meta.
     */
    public boolean deleteMark(String url,int index){
        boolean hasRecord = false;
        String m = url;
        List<EducationRecord> list = mMarkSQLiteDatabase.getPageMark(mUserId, mBookId);
        if(list != null && list.size() > 0){
            Iterator<EducationRecord> iter = list.iterator();
            while(iter.hasNext()){
                EducationRecord record = iter.next();
                if(record.getPageNum() == index 
                        && record.getMeta().equals(m))
                {
                    iter.remove();
                    mMarkSQLiteDatabase.deleteMarkByID(record.getId());
                    EducationRecordManager.prepareToDelete(record);
                    hasRecord = true;
                }
            }
        }
        return hasRecord;
    }
    
    /**
     * Converts every stored mark for the book, whatever scheme wrote it, into a BookMarkEntity,
     * with the page number as text and the meta as the resource URI. Returns null when none exist.
     * If the extra JSON lacks a key, getString throws and the later fields stay unset, but the
     * entity is still added.
     */
    public ArrayList<BookMarkEntity> getAllBookMarks() {
        ArrayList<BookMarkEntity> bookmarks = new ArrayList<BookMarkEntity>();
        BookMarkEntity bookmark = null;
        List<EducationRecord> recorderList = mMarkSQLiteDatabase.getPageMark(mUserId, mBookId);
        if(recorderList != null && recorderList.size() > 0){
            for(int i = 0 ; i < recorderList.size() ; i ++){
                EducationRecord record = recorderList.get(i);
                
                //保存在书签中的章节信息
                bookmark = new BookMarkEntity();
                bookmark.setIndex(record.getPageNum() + "");
                bookmark.setResourceUri(record.getMeta());
                String extra = record.getExtra();
                if(!StringUtil.isEmpty(extra)){
                    try {
                        JSONObject json = new JSONObject(extra);
                        bookmark.setLeft(json.getString("left"));
                        bookmark.setContent(json.getString("content"));
                        bookmark.setCreatetime(json.getString("createtime"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bookmarks.add(bookmark);
            }
            return bookmarks;
        }else{
            return null;
        }
    }
    
    /**
     * Uses the ids passed in rather than this instance's own, and does nothing when either one is
     * empty.
     */
    public void deleteAllMarks(String userId,String bookId){
        if(StringUtil.isEmpty(userId) || StringUtil.isEmpty(bookId)){
        }else{
            mMarkSQLiteDatabase.deleteMarksByBookId(userId, bookId);
        }
    }
    
    /**
     * Same conversion as getAllBookMarks, but over the query that also takes uri as the meta
     * argument.
     */
    public ArrayList<BookMarkEntity> getBookMarksFromPage(String uri) {
        ArrayList<BookMarkEntity> bookmarks = new ArrayList<BookMarkEntity>();
        BookMarkEntity bookmark = null;
        List<EducationRecord> recorderList = mMarkSQLiteDatabase.getPageMark(mUserId, mBookId, uri);
        if(recorderList != null && recorderList.size() > 0){
            for(int i = 0 ; i < recorderList.size() ; i ++){
                EducationRecord record = recorderList.get(i);
                
                //保存在书签中的章节信息
                bookmark = new BookMarkEntity();
                bookmark.setIndex(record.getPageNum() + "");
                bookmark.setResourceUri(record.getMeta());
                String extra = record.getExtra();
                if(!StringUtil.isEmpty(extra)){
                    try {
                        JSONObject json = new JSONObject(extra);
                        bookmark.setLeft(json.getString("left"));
                        bookmark.setContent(json.getString("content"));
                        bookmark.setCreatetime(json.getString("createtime"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bookmarks.add(bookmark);
            }
            return bookmarks;
        }else{
            return null;
        }
    }
}
