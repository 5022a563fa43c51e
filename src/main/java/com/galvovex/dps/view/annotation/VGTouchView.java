/*
 * Wraps a MyPaintView drawing surface for annotating a book page and passes loading and teardown
 * to a VGTouchViewHelper built around the same AnnotationView. The open overloads decide which
 * EducationRecord and which saved shape text reach the helper's load: a fresh record, an existing
 * record's endorse.vg file, or caller-supplied text with or without a record. Most other public
 * methods forward straight to the paint view, so this wrapper and the helper act on one shared
 * paint view instance.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import org.json.JSONException;
import org.json.JSONObject;

import altanex.jni.MgStorage;
import altanex.view.MyPaintView;

public class VGTouchView {

    private AnnotationView mAnnView;
    private MyPaintView mPaintView;
    private Context mContext;
    private VGTouchViewHelper mLoadAnnHelper;
    private SharedPreferences mSharedPreferences;

    /**
     * Gives the paint view a fixed FrameLayout width and height. The helper is created last
     * because its constructor reads the paint view back through getCover(), which would still be
     * null if the order were swapped.
     */
    public VGTouchView(Context context, AnnotationView aView, int width, int height) {
        mContext = context;
        mAnnView = aView;
        mPaintView = new MyPaintView(mContext);

        FrameLayout.LayoutParams drawParams = new FrameLayout.LayoutParams(width, height);
        mPaintView.getView().setLayoutParams(drawParams);
        mLoadAnnHelper = new VGTouchViewHelper(mContext, this, aView);
    }

    /**
     * Same setup as the sized constructor, but the paint view fills its FrameLayout parent in both
     * directions.
     */
    public VGTouchView(Context context, AnnotationView aView) {
        mContext = context;
        mAnnView = aView;
        mPaintView = new MyPaintView(mContext);

        FrameLayout.LayoutParams drawParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        mPaintView.getView().setLayoutParams(drawParams);
        mLoadAnnHelper = new VGTouchViewHelper(mContext, this, aView);
    }

    public View getCoreView() {
        return mPaintView.getView();
    }

    /**
     * Starts a blank annotation. The helper receives null content, which clears any shapes, and a
     * new record whose user id and record id set the paint view's file path.
     */
    public void open() {
        EducationRecord eRecord = getNewRecord();
        mLoadAnnHelper.load(null, eRecord);
    }

    /**
     * Reads the record's saved shapes from the endorse.vg file under its user id and record id,
     * then loads them. Whether editing is allowed is decided in the helper, which turns gestures
     * off for records with share state 1.
     */
    public void open(EducationRecord record) {
        String content =
                FileHandlerUtil.readFile(
                        EducationRecordUtil.getFileName(
                                record.getUserId(),
                                record.getId(),
                                "endorse.vg"
                        )
                );
        mLoadAnnHelper.load(content, record);
    }

    public void close() {}

    /**
     * Loads caller-supplied shape text. With isNeedRecord false no record is passed, so the helper
     * points the paint view at a path built from random UUIDs and leaves its current record
     * unchanged.
     */
    public void open(String readFile, boolean isNeedRecord) {

        if (isNeedRecord) {
            EducationRecord eRecord = getNewRecord();
            mLoadAnnHelper.load(readFile, eRecord);
        } else {
            mLoadAnnHelper.load(readFile, null);
        }
    }

    /**
     * Asks EducationRecordManager for a record instance with argument 3. It fills that record from
     * the annotation view's book id, user id and current page index, and sets an empty exfc id.
     * Share state 0 means the helper keeps gestures enabled and makes this the current record.
     */
    private EducationRecord getNewRecord() {

        EducationRecord eRecord = EducationRecordManager.getRecordInstance(3);
        eRecord.setBookId(mAnnView.getmBookId());
        eRecord.setUserId(mAnnView.getmUserId());
        eRecord.setPageNum(mAnnView.getmPage().getIndex());
        eRecord.setExfcId("");

        JSONObject jsonObject = new JSONObject();
        try {
            // The preferences object is fetched once and cached. A missing user_name falls back to
            // "XXX", giving meta such as {"userName":"XXX"}.
            if (mSharedPreferences == null)
                mSharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
            String userName = mSharedPreferences.getString("user_name", "XXX");
            jsonObject.put("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        eRecord.setMeta(jsonObject.toString());
        eRecord.setShareState(0);
        eRecord.setName("批注");

        return eRecord;
    }

    /**
     * Teardown runs through the helper, which closes any open 3D view and then releases the paint
     * view.
     */
    public void release() {

        mLoadAnnHelper.release();
    }

    public VGTouchViewHelper getVGTouchViewHelper() {
        return mLoadAnnHelper;
    }

    public byte[] getCanvasBitmap() {
        return mPaintView.getCanvasBitmap();
    }

    /**
     * Forwards to the helper's cancle. Flag 3 only clears shapes, while other flags also switch
     * the toolbar class and close any open 3D view.
     */
    public void cancale(int flag) {

        mLoadAnnHelper.cancle(flag);
    }

    public boolean isPainted() {
        return mPaintView.isPainted();
    }

    public void playback(MgStorage storageForRead) {
        mPaintView.playback(storageForRead);
    }

    public void setDynamicShapes(MgStorage storageForRead) {
        mPaintView.setDynamicShapes(storageForRead);
    }

    public void postInvalidate() {
        mPaintView.postInvalidate();
    }

    public void clearRemainShapes() {
        mPaintView.clearRemainShapes();
    }

    public void setGestureEnable(boolean enable) {

        mPaintView.setGestureEnable(enable);
    }

    public void loadFromString(String mShapes) {
        mPaintView.loadFromString(mShapes);
    }

    public void clearShapes() {
        mPaintView.clearShapes();
    }

    public String getSaveContent(boolean all) {
        return mPaintView.getSaveContent(all);
    }

    public int getChangeCount() {
        return mPaintView.getChangeCount();
    }

    public int getRedrawCount() {
        return mPaintView.getRedrawCount();
    }

    public void record(MgStorage storageForWrite) {
        mPaintView.record(storageForWrite);
    }

    public void getDynamicShapes(MgStorage storageForWrite) {
        mPaintView.getDynamicShapes(storageForWrite);
    }

    public void clearAllUnusedFiles() {
        mPaintView.clearAllUnusedFiles();
    }

    /**
     * 设置父层View是否拦截触摸事件
     */
    public void setDisallowInterceptTouchEvent(boolean disallow){
        mPaintView.setDisallowInterceptTouchEvent(disallow);
    }

    public MyPaintView getCover() {
        return mPaintView;
    }
}
