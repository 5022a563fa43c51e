/*
 * Annotation editor that stores a page's drawing as an EducationRecord. It either creates a fresh
 * record for a user, book and page, or opens an existing record and loads its endorse.vg content.
 * Each open points the view helper's image path at the record's file and listens for content
 * changes. It also starts undo recording into an undoredo folder on the first regen and stores the
 * helper's change count as a baseline. onExit compares that baseline with the current count to
 * choose between simply closing, saving through SaveAnnContorller, or deleting a record whose
 * shapes were all erased. The capture and shapes overloads open first and then act on the opened
 * view.
 */
package com.galvovex.dps.view.newannotation.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.controlpanel.IGeneralButtonListener.BtnCallbackType;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.newannotation.controller.SaveAnnContorller;
import com.galvovex.dps.view.newannotation.interfaces.IAnnotationView;
import com.galvovex.dps.view.newannotation.models.GraphViewStyle;
import com.galvovex.dps.view.newannotation.models.OpenStyle;

import java.io.File;

import brimeria.altanex.IGraphView;
import brimeria.altanex.IGraphView.OnFirstRegenListener;

public class AnnotationView extends AbsShotableBaseView implements
        IAnnotationView {

    /**
     * Null until an open succeeds; while null, getFilePath falls back to the temp image path and
     * getPageNum returns -1.
     */
    private EducationRecord mCurrentRecord;
    private OpenStyle mOpenStyle = OpenStyle.ANNOTATION;
    private SharedPreferences mSharedPreferences;
    /**
     * The helper's change count, read right after opening and again after any injected shapes;
     * onExit treats a different count as unsaved edits.
     */
    private int mChangeCount;

    public AnnotationView(Context context) {
        super(context);
    }

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnotationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
    public Drawable getCoreBgDrawable() {
        // Captures the parent's current screen as the background. It falls back to the parent's
        // own background when the capture yields null, and returns null when there is no parent.
        Drawable drawable = null;
        if (mParent != null) {
            // The old background is cleared first so the capture is taken without it.
            setBg(null);
            // The capture is bracketed by true and false notifications to the activity's listener
            // list, the same list register() adds shotable views to.
            if (mContext instanceof ReaderActivity) {
                ((ReaderActivity) mContext).notifyAllIGBElist(true);
            }
            final Bitmap bg = AndroidUtils.getFullScreen(mParent);
            if (mContext instanceof ReaderActivity) {
                ((ReaderActivity) mContext).notifyAllIGBElist(false);
            }
            if (bg != null) {
                drawable = new Drawable() {

                    @Override
                    public void setColorFilter(ColorFilter cf) {

                    }

                    @Override
                    public void setAlpha(int alpha) {

                    }

                    @Override
                    public int getOpacity() {
                        return 0;
                    }

                    @Override
                    public void draw(Canvas canvas) {
                        canvas.drawBitmap(bg, 0, 0, new Paint());
                    }
                };
            } else {
                drawable = mParent.getBackground();
            }
        }
        return drawable;
    }

    public void open(ViewGroup parent, String userId, String bookid,
                     int pagenum) {
        super.open(parent, GraphViewStyle.SURFACE_VIEW, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL);

        // Reports a class change of 1 to the activity's button bar; the exit paths in onExit
        // report -1.
        if (mContext instanceof ReaderActivity) {
            ((ReaderActivity) mContext).mGeneralButtonBar.clickEvent(
                    BtnCallbackType.ClassChange, 1);
        }
        mSharedPreferences = mContext.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        // Falls back to the literal "XXX" when no user name is stored.
        String userName = mSharedPreferences.getString("user_name", "XXX");

        // From here on getFilePath resolves to this new record's file instead of the temp path.
        // The fifth argument is 3, where HandleWriteView passes 22.
        mCurrentRecord = EducationRecord.getNewRecord(userId, bookid, pagenum,
                null, 3, userName);
        getViewHelper().setImagePath(getFilePath());
        getViewHelper().setOnContentChangedListener(this);
        // Undo recording starts only when the helper reports its first regen, not during open.
        getViewHelper().setOnFirstRegen(new OnFirstRegenListener() {

            @Override
            public void onFirstRegen(IGraphView view) {

                getViewHelper().startUndoRecord(getUndoRedoPath());
            }
        });
        mChangeCount = getViewHelper().getChangeCount();
    }

    public void onExit() {

        // Example: opened with change count 4. If the count is still 4, the view just closes. If
        // it is 6 and two shapes remain, it saves. If it is 6 and no shape remains, the record is
        // deleted and the view closes.
        if (getViewHelper() != null) {
            // Recording stops before any branch, so the undoredo folder can be deleted at the end.
            getViewHelper().stopUndoRecord();
            int currentChanged = getViewHelper().getChangeCount();
            if (mChangeCount == currentChanged) {
                close();
                if (mContext instanceof ReaderActivity) {
                    ((ReaderActivity) mContext).mGeneralButtonBar.clickEvent(
                            BtnCallbackType.ClassChange, -1);
                }
            } else {
                if (getViewHelper().getShapeCount() > 0) {

                    // This branch neither closes the view nor reports -1 itself.
                    onSave();
                } else {
                    setBg(null);
                    EducationRecordManager.delete(mContext, mCurrentRecord);
                    close();
                    if (mContext instanceof ReaderActivity) {
                        ((ReaderActivity) mContext).mGeneralButtonBar
                                .clickEvent(BtnCallbackType.ClassChange, -1);
                    }
                }
            }
        } else {
            // Without a helper there is nothing to compare, so the view only closes and reports
            // -1.
            close();
            if (mContext instanceof ReaderActivity) {
                ((ReaderActivity) mContext).mGeneralButtonBar.clickEvent(
                        BtnCallbackType.ClassChange, -1);
            }
        }

        // Runs after every branch, including the save branch.
        FileHandlerUtil.deleteDirectory(getUndoRedoPath());

    }

    private void onSave() {
        SaveAnnContorller contorller = new SaveAnnContorller(mContext, this, mCurrentRecord);
        contorller.execute();
    }

    @Override
    public OpenStyle getOpenStyle() {
        return mOpenStyle;
    }

    public String getUndoRedoPath() {
        // Example: a file path of /a/b gives /a/b/undoredo/, with a trailing separator.
        return getFilePath() + File.separatorChar + "undoredo" + File.separatorChar;
    }

    public String getFilePath() {
        return mCurrentRecord != null ? EducationRecordUtil.getFileName(
                mCurrentRecord.getUserId(), mCurrentRecord.getId(), null)
                : EducationRecordUtil.getTempImagePath();
    }

    public void open(ViewGroup parent, EducationRecord record) {

        // A null record only shows a short toast and leaves the view unopened.
        if (record != null) {

            super.open(parent, GraphViewStyle.SURFACE_VIEW, Gravity.BOTTOM
                    | Gravity.CENTER_HORIZONTAL);

            if (mContext instanceof ReaderActivity) {
                ((ReaderActivity) mContext).mGeneralButtonBar.clickEvent(
                        BtnCallbackType.ClassChange, 1);
            }

            mCurrentRecord = record;
            getViewHelper().setImagePath(getFilePath());
            String contentFile = EducationRecordUtil.getFileName(
                    record.getUserId(), record.getId(), "endorse.vg");
            // The saved shapes are loaded before the listener is attached and before the baseline
            // is read, so the loaded content is part of the baseline.
            getViewHelper().loadFromFile(contentFile);
            getViewHelper().setOnContentChangedListener(this);
            getViewHelper().setOnFirstRegen(new OnFirstRegenListener() {

                @Override
                public void onFirstRegen(IGraphView view) {
                    getViewHelper().startUndoRecord(getUndoRedoPath());
                }
            });
            mChangeCount = getViewHelper().getChangeCount();
        } else {
            Toast.makeText(mContext, "记录不存在", Toast.LENGTH_SHORT).show();
        }
    }

    public void preview(ViewGroup parent, String previewFilePath) {
        // A null path, or a file that reads as null, leaves the view untouched; super.preview runs
        // only when the view is not yet attached to a parent.
        if (previewFilePath != null) {

            Bitmap bg = FileHandlerUtil.readFile(previewFilePath, 0);
            if (bg != null) {
                setBg(bg);
                if (!isAddToParent) {
                    super.preview(parent);
                }

            }
        }
    }

    public void capturePic(ViewGroup parent, EducationRecord record) {
        if (record != null) {
            open(parent, record);
            // Opens the record, then triggers capture on the inherited button panel.
            mButtons.capture();
        }
    }

    public void capturePic(ViewGroup parent, String userId, String bookid,
                           int pagenum) {
        open(parent, userId, bookid, pagenum);
        mButtons.capture();
    }

    @Override
    public int getPageNum() {
        return mCurrentRecord != null ? mCurrentRecord.getPageNum() : -1;

    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void playRecord(EducationRecord record) {
        if (mButtons != null) {
            mButtons.playRecord(record);
        }
    }

    @Override
    public void recordScreen(boolean isRecordVoice) {
        if (mButtons != null) {
            mButtons.recordScreen(isRecordVoice);
        }
    }

    public void delete() {
        // Unlike onExit, this does not close the view. It stops undo recording, removes the
        // undoredo folder, and deletes the image file only when the record is not found in
        // storage, so a stored record's image is kept.
        if (getViewHelper() != null) {
            getViewHelper().stopUndoRecord();
        }
        FileHandlerUtil.deleteDirectory(getUndoRedoPath());
        EducationRecord record = EducationRecordManager.getEducationRecordByID(
                mContext, mCurrentRecord, false);
        if (record == null) {
            FileHandlerUtil.deleteFile(getFilePath());
        }

    }

    @Override
    public void onContentChanged(IGraphView view) {
        super.onContentChanged(view);
        // When the last shape disappears, the canvas is refilled with the pre-import annotation
        // found under the current page's path, if that lookup gives a non-empty string. mContext
        // must be a ReaderActivity here, since it is cast without a check.
        if (getViewHelper().getShapeCount() == 0) {
            String shapes = PreImportAnnotation
                    .getAnnotationPath(((ReaderActivity) mContext).getReaderLayout().getPage()
                            .getPath()
                            + File.separatorChar);
            if (shapes != null) {
                String path = PreImportAnnotation
                        .getShapesFromPath(shapes);
                if (path != null && !path.equals(""))
                    getViewHelper().setContent(path);
            }

        }
    }

    @Override
    public void open(ViewGroup parent, String userId, String bookid,
                     int pagenum, String shapes) {
        this.open(parent, userId, bookid, pagenum);
        // The shapes are set after open and the baseline is read again, so the injected shapes do
        // not count as unsaved changes in onExit.
        getViewHelper().setContent(shapes);
        mChangeCount = getViewHelper().getChangeCount();

    }

    @Override
    public void capturePic(ViewGroup parent, String userid, String bookid,
                           int pageNum, String shapes) {
        capturePic(parent, userid, bookid, pageNum);
        getViewHelper().setContent(shapes);
        // Same re-baselining as the open overload, done after capture has been triggered.
        mChangeCount = getViewHelper().getChangeCount();
    }

}
