/*
 * Handwriting view that edits page content as an EducationRecord, with no undo recording and no
 * content-change listener. Both open overloads build a new record for the user, book and page,
 * point the view helper at that record's image path and store the helper's change count as a
 * baseline. The record overload also loads the old record's endorse.vg first. Callers then query
 * the change and shape state, snapshot and content to decide what to persist. Its background is
 * the parent's own background rather than a screen capture, and its buttons sit bottom-left.
 */
package com.galvovex.dps.view.newannotation.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.newannotation.interfaces.IHandlerWriteView;
import com.galvovex.dps.view.newannotation.models.GraphViewStyle;
import com.galvovex.dps.view.newannotation.models.OpenStyle;

public class HandleWriteView extends AbsShotableBaseView implements
        IHandlerWriteView {

    /**
     * Null before a successful open, which gives the temp image path and page -1.
     */
    private EducationRecord mCurrentRecord;
    private SharedPreferences mSharedPreferences;
    private OpenStyle mOpenStyle = OpenStyle.HANDLER_WRITE;
    private int mChangeCount;

    public HandleWriteView(Context context) {
        super(context);

    }

    public HandleWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HandleWriteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public Drawable getCoreBgDrawable() {

        // There is no screen capture here, so nothing is bracketed with listener notifications.
        return mParent != null ? mParent.getBackground() : null;
    }


    @Override
    public OpenStyle getOpenStyle() {
        return mOpenStyle;
    }

    public String getFilePath() {
        return mCurrentRecord != null ? EducationRecordUtil.getFileName(
                mCurrentRecord.getUserId(), mCurrentRecord.getId(), null)
                : EducationRecordUtil.getTempImagePath();
    }

    public void open(ViewGroup parent, String userId, String bookid,
                     int pagenum) {
        super.open(parent, GraphViewStyle.SURFACE_VIEW, Gravity.BOTTOM
                | Gravity.LEFT);
        mSharedPreferences = mContext.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        String userName = mSharedPreferences.getString("user_name", "XXX");
        // The fifth argument is 22, where AnnotationView passes 3.
        mCurrentRecord = EducationRecord.getNewRecord(userId, bookid, pagenum,
                null, 22, userName);
        getViewHelper().setImagePath(getFilePath());
        mChangeCount = getViewHelper().getChangeCount();
    }



    public void open(ViewGroup parent, EducationRecord record) {

        if (record != null) {

            super.open(parent, GraphViewStyle.SURFACE_VIEW, Gravity.BOTTOM
                    | Gravity.LEFT);
            mSharedPreferences = mContext.getSharedPreferences("data",
                    Context.MODE_PRIVATE);
            String userName = mSharedPreferences.getString("user_name", "XXX");
            // A new record is built from the old record's user, book and page instead of reusing
            // it, so getFilePath points at the new record's file; only the content is read from
            // the old record's endorse.vg.
            mCurrentRecord = EducationRecord.getNewRecord(record.getUserId(),
                    record.getBookId(), record.getPageNum(), null,
                    22, userName);
            getViewHelper().setImagePath(getFilePath());
            String contentFile = EducationRecordUtil.getFileName(
                    record.getUserId(), record.getId(), "endorse.vg");
            getViewHelper().loadFromFile(contentFile);
            // The baseline is read after loading, so the loaded shapes alone leave isNeedToSave
            // false.
            mChangeCount = getViewHelper().getChangeCount();
        } else {
            Toast.makeText(mContext, "记录不存在", Toast.LENGTH_SHORT).show();
        }
    }

    public void preview(ViewGroup parent, EducationRecord record) {
        if (record != null) {

            // Reads the record's endorse.png. A null record or an unreadable file leaves the view
            // unchanged, and super.preview runs only if the view is not yet attached.
            Bitmap bg = FileHandlerUtil.readFile(
                    EducationRecordUtil.getFileName(record.getUserId(),
                            record.getId(), "endorse.png"), 0);
            if (bg != null) {

                setBg(bg);
                
                if (!isAddToParent) {
                    super.preview(parent);
                }

            }
        }
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public boolean isNeedToSave() {
        // True only when the change count has moved since open; without a helper it reports false.
        // Example: baseline 2 and current 3 gives true.
        if (getViewHelper() != null) {
            int currentChanged = getViewHelper().getChangeCount();
            if (mChangeCount != currentChanged)
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public boolean hasShapes() {
        // False when there is no helper, otherwise true only with at least one shape.
        return getViewHelper() != null
                && getViewHelper().getShapeCount() > 0 ? true : false;
    }

    @Override
    public Bitmap getBitmap(boolean backgroundColor) {
        return getViewHelper() != null ? getViewHelper().snapshot(
                backgroundColor) : null;
    }

    @Override
    public String getShapes() {
        return getViewHelper() != null ? getViewHelper().getContent() : null;
    }

    @Override
    public int getPageNum() {
        return mCurrentRecord != null ? mCurrentRecord.getPageNum() : -1;

    }

}
