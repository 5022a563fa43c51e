/*
 * Scratch drawing view that keeps its image and undo data in the temp image path. open(parent) and
 * open(parent, shapes) start a blank or prefilled draft. open(parent, record) loads a record's
 * endorse.vg while still recording undo into the temp path. onExit closes the view, deletes the
 * temp directory on a background thread, detaches the view from its parent, reports -1 to the
 * button bar and then calls the optional exit listener. The background is a capture of the
 * parent's screen, built as in AnnotationView.
 */
package com.galvovex.dps.view.newannotation.impl;

import android.content.Context;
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
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.newannotation.interfaces.IDraftView;
import com.galvovex.dps.view.newannotation.interfaces.OnExitListener;
import com.galvovex.dps.view.newannotation.models.GraphViewStyle;
import com.galvovex.dps.view.newannotation.models.OpenStyle;

import brimeria.altanex.IGraphView;
import brimeria.altanex.IGraphView.OnFirstRegenListener;

public class DraftView extends AbsShotableBaseView implements IDraftView {

    /**
     * Optional callback, invoked last in onExit; null means none.
     */
    private OnExitListener onExitListener;
    private OpenStyle mOpenStyle = OpenStyle.DRAFT;

    public DraftView(Context context) {
        super(context);
    }

    public DraftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Same capture as AnnotationView: clear the old background, bracket the full-screen capture
     * with true and false listener notifications, and fall back to the parent's background on a
     * null capture. Returns null without a parent.
     */
    @Override
    public Drawable getCoreBgDrawable() {

        Drawable drawable = null;
        if (mParent != null) {

            this.setBg(null);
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

    @Override
    public void delete() {
        super.delete();
        // Undo recording is stopped before its directory, which is the temp path itself, is
        // removed.
        if (getViewHelper() != null) {
            getViewHelper().stopUndoRecord();
        }
        FileHandlerUtil.deleteDirectory(getFilePath());

    }

    public void onExit() {

        // Closes before stopping undo; the helper is used without a null check, so one must exist
        // here.
        this.close();
        getViewHelper().stopUndoRecord();
        // Directory deletion runs on a separate thread, off the caller's thread. getFilePath
        // always returns the temp path, so the result does not depend on later state of this view.
        new Thread(new Runnable() {

            @Override
            public void run() {
                FileHandlerUtil.deleteDirectory(getFilePath());

            }
        }).start();

        // Unlike AnnotationView, the draft removes itself from its parent on exit; mParent must be
        // set by then.
        mParent.removeView(this);
        if (mContext instanceof ReaderActivity) {
            ((ReaderActivity) mContext).mGeneralButtonBar.clickEvent(
                    BtnCallbackType.ClassChange, -1);
        }
        if (onExitListener != null) {
            onExitListener.onExit();
        }

    }

    @Override
    public OpenStyle getOpenStyle() {
        return mOpenStyle;
    }

    public String getFilePath() {
        // Always the temp path, since no record is kept; every draft shares this location.
        return EducationRecordUtil.getTempImagePath();
    }

    public void open(ViewGroup parent) {

        super.open(parent, GraphViewStyle.SURFACE_VIEW, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL);

        if (mContext instanceof ReaderActivity) {
            ((ReaderActivity) mContext).mGeneralButtonBar.clickEvent(
                    BtnCallbackType.ClassChange, 1);
        }
        getViewHelper().setImagePath(getFilePath());
        getViewHelper().setOnContentChangedListener(this);
        getViewHelper().setOnFirstRegen(new OnFirstRegenListener() {

            @Override
            public void onFirstRegen(IGraphView view) {
                // Undo data goes straight into the temp path, not an undoredo subfolder, so delete
                // and onExit remove it along with the drawing.
                getViewHelper().startUndoRecord(getFilePath());
            }
        });

    }

    public void open(ViewGroup parent, EducationRecord record) {

        if (record != null) {

            super.open(parent, GraphViewStyle.SURFACE_VIEW, Gravity.BOTTOM
                    | Gravity.CENTER_HORIZONTAL);

            if (mContext instanceof ReaderActivity) {
                ((ReaderActivity) mContext).mGeneralButtonBar.clickEvent(
                        BtnCallbackType.ClassChange, 1);
            }
            // The image path comes from the record, but undo still records into the temp path
            // through getFilePath.
            getViewHelper().setImagePath(
                    EducationRecordUtil.getFileName(record.getUserId(),
                            record.getId(), null));
            String contentFile = EducationRecordUtil.getFileName(
                    record.getUserId(), record.getId(), "endorse.vg");
            getViewHelper().loadFromFile(contentFile);
            getViewHelper().setOnContentChangedListener(this);
            getViewHelper().setOnFirstRegen(new OnFirstRegenListener() {

                @Override
                public void onFirstRegen(IGraphView view) {
                    getViewHelper().startUndoRecord(getFilePath());
                }
            });
        } else {
            Toast.makeText(mContext, "记录不存在", Toast.LENGTH_SHORT).show();
        }
    }

    public void setOnExitListener(OnExitListener onListener) {
        this.onExitListener = onListener;

    }

    @Override
    public int getPageNum() {
        // Always -1, since a draft has no page.
        return -1;
    }

    @Override
    public void open(ViewGroup parent, String shapes) {
        this.open(parent);
        getViewHelper().setContent(shapes);
    }

}
