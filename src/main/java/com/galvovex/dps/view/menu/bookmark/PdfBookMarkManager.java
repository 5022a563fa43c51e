/*
 * Toggles page bookmarks for a PDF reader, stored as EducationRecord rows of type 7 in
 * MarkSQLiteDatabase for the user and book ids read from the "data" preferences at construction.
 * Marks here carry only a page number, with no meta and no extra data.
 */
package com.galvovex.dps.view.menu.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galvovex.dps.db.cf.business.MarkSQLiteDatabase;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PdfBookMarkManager{
    
    private Context mContext;
    private View mBaseView;
    private ListView mListView;
    private Button mButton;
    private MarkSQLiteDatabase mMarkSQLiteDatabase = null;
    private boolean mHasRecord = false;
    private MarkListener mMarkListener = null;
    private String mUserId, mBookId;
    private static final int WIDTH = AndroidUtils.transform(255);
    private static final int HEIGHT = AndroidUtils.transform(360);
    
    public interface MarkListener{
        void mark();
        void unmark();
    }
    
    
    public PdfBookMarkManager(Context context){
        mContext = context;
        
        SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        mUserId = sp.getString("user_id", null);
        mBookId = sp.getString("bookID", null);
        
        mMarkSQLiteDatabase = new MarkSQLiteDatabase(mContext);
    }
    
    /**
     * Uses the hasPageMark overload without a meta argument.
     */
    public boolean hasBookMarkInPage(int pageNum){
        return mMarkSQLiteDatabase.hasPageMark(mUserId, mBookId, pageNum);
    }

    
    /**
     * Returns null when the insert fails.
     */
    private EducationRecord addMark(int pageNum)
    {
        EducationRecord r = new EducationRecord();
        r.setId(UUID.randomUUID().toString());
        r.setUserId(mUserId);
        r.setBookId(mBookId);
        r.setFilePath(null);
        r.setRecordType(7);
        r.setPageNum(pageNum);
        r.setShareState(0);
        r.setTimeCreated(System.currentTimeMillis());
        if (!mMarkSQLiteDatabase.InsertMark(r))
           return null;
        
        
        return r;
    }
    
    private boolean deleteMark(EducationRecord e){
       return  mMarkSQLiteDatabase.deleteMarkByID(e.getId());
    }
    
    /**
     * A pageNum of -1 is ignored. Whether the page has a mark is decided by hasBookMarkInPage.
     * Deletion then scans every record for the book and removes each one on pageNum whatever its
     * meta, ignoring deleteMark's result. The result of addMark is also ignored.
     */
    public void addOrDeleteMark(int pageNum){
        if(pageNum != -1){
            mHasRecord = hasBookMarkInPage(pageNum);
            if(mHasRecord){
                
                List<EducationRecord> list = mMarkSQLiteDatabase.getPageMark(mUserId, mBookId);
                if(list != null && list.size() > 0){
                    Iterator<EducationRecord> iter = list.iterator();
                    while(iter.hasNext()){
                        EducationRecord record = iter.next();
                        if(record.getPageNum() == pageNum)
                        {
                            iter.remove();
                            deleteMark(record);
                        }
                    }
                }
            }else{
                addMark(pageNum);
            }
        }
    }
}
