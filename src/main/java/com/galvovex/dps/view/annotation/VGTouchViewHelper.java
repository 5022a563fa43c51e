/*
 * Drives the paint view that VGTouchView owns. load binds the paint view to a record's file path
 * and editing state and fills it with saved shape text. initPaintView sets pen defaults and handle
 * images, and onSave and cancle end a drawing session according to an integer flag. mCurrentRecord
 * is set only by load, for records whose share state is not 1, and onSave and clearAnnotation read
 * it later. onShow3DView turns the paint view's shape dimensions into JSON and opens a 3D viewer
 * from AnnotationFactory; that viewer is kept until cancle or release closes it.
 */
package com.galvovex.dps.view.annotation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.controlpanel.IGeneralButtonListener;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import altanex.jni.Chars;
import altanex.jni.Floats;
import altanex.view.MyPaintView;
import altanex.view.OnCommandChanged;

public class VGTouchViewHelper {

    private static final String TAG = "VGTouchViewHelper";

    /**
     * Set by showGraph2DTo3DView. Null means no 3D view is open, and both cancle and release null
     * it after closing.
     */
    private I3DViewHelper i3dViewHelper;

    private Context mContext;
    private VGTouchView mVGTouchView;
    private MyPaintView mPaintView;
    private AnnotationView mAnnView;


    /**
     * Used by initPaintView as the starting pen width and alpha.
     */
    public final int PEN_WIDTH_DEFAULT = 5;
    public final int PEN_ALAPH_DEFAULT = 223;

    private EducationRecord mCurrentRecord;

    /**
     * Bitmap resource ids passed to the paint view through setBitmapIDs. The index comments record
     * each image's position, so inserting or reordering entries shifts those positions.
     */
    private final int[] handleBmp = {
            R.drawable.vgdot1,//0
            R.drawable.vgdot2,//1
            R.drawable.vgdot3,//2
            R.drawable.vg_lock,//3 锁
            R.drawable.vg_unlock,//4 解锁
            R.drawable.vg_back,//5 撤销
            R.drawable.vg_endedit,//6 结束
            R.drawable.bookrecord_pic,
    };

    /**
     * Context-button images passed through setContextButtonImages. Entries are positional, and 0
     * fills the slots that have no drawable here.
     */
    private int[] btnImages = new int[]
            {
                    0,
                    R.drawable.vg_selall,
                    0,
                    R.drawable.vg_draw,
                    R.drawable.vg_back,
                    R.drawable.vg_delete,
                    R.drawable.vg_clone,
                    R.drawable.vg_break,
                    R.drawable.vg_corner,
                    R.drawable.vg_fixlen,
                    R.drawable.vg_freelen,
                    R.drawable.vg_lock,
                    R.drawable.vg_unlock,
                    R.drawable.vg_edit,
                    R.drawable.vg_endedit,
                    0,
                    0,
                    R.drawable.vg_addvertex,
                    R.drawable.vg_delvertex,
                    R.drawable.vg_group,
                    R.drawable.vg_ungroup,
                    R.drawable.vg_overturn,
                    R.drawable.vg_3views,
                    R.drawable.vg_show3d,
                    R.drawable.vg_break,//打散
            };

    /**
     * Takes the paint view from the VGTouchView, so that object must already have created it.
     */
    public VGTouchViewHelper(Context context, VGTouchView vTouchView, AnnotationView aView) {
        mContext = context;
        mVGTouchView = vTouchView;
        mPaintView = mVGTouchView.getCover();
        mAnnView = aView;
    }

    /**
     * Disallows parent interception first so that touches reach the drawing. A record with share
     * state 1 is shown read-only with gestures off and does not become the current record. Any
     * other record becomes current and editable. With no record, the file path comes from two
     * random UUIDs and gestures are left as they were. Null or empty text loads null, which the
     * clearing comment marks as wiping existing shapes.
     */
    public void load(String readFile, EducationRecord eRecord) {
        mPaintView.setDisallowInterceptTouchEvent(true);
        if (null != eRecord) {
            if (eRecord.getShareState() != 1) {
                mCurrentRecord = eRecord;
                String filePath = EducationRecordUtil.getFileName(eRecord.getUserId(), eRecord.getId(), null);
                mPaintView.setFilePath(filePath);
                mPaintView.setGestureEnable(true);
            } else {
                String filePath = EducationRecordUtil.getFileName(eRecord.getUserId(), eRecord.getId(), null);
                mPaintView.setFilePath(filePath);
                mPaintView.setGestureEnable(false);
            }

        } else {
            mPaintView.setFilePath(EducationRecordUtil.getFileName(UUID.randomUUID().toString(), UUID.randomUUID().toString(), null));
        }

        if (readFile != null && !readFile.equals("")) {
            loadFromString(readFile);
        } else {
            //清除
            loadFromString(null);
        }
    }

    public String getCurrentFilePath() {
        return mPaintView.getFilePath();
    }

    /**
     * Resets the pen to width 5, alpha 223 and the first ColorAdapter color. It also sets the
     * splines shape, zoom feature 0 and background 0, and hands over both image tables.
     */
    public void initPaintView() {
        mPaintView.penWidthChanged(PEN_WIDTH_DEFAULT);
        mPaintView.penAlphaChanged(PEN_ALAPH_DEFAULT);
        mPaintView.setZoomFeature(0);
        mPaintView.setColorPen(ColorAdapter.colors[0]);
        mPaintView.setShapeType("splines");
        mPaintView.setBkColor(0);
        mPaintView.setBitmapIDs(handleBmp);
        mPaintView.setContextButtonImages(btnImages);
    }

    public void onSelect() {
        mPaintView.onSelect();
    }

    public void onEarse() {
        mPaintView.onEraser();
    }

    public void onDrawBlueBtn() {
        mPaintView.setBluePen();
    }

    public void onDrawRedBtn() {
        mPaintView.setRedPen();
    }

    public void onDrawBlackBtn() {
        mPaintView.setBlackPen();
    }

    /**
     * Ends a session according to flag, and each handled flag first notifies annotation listeners.
     * Flag 0 saves through SaveAnnAsyncTask only when something was painted; otherwise it releases
     * the touch lock and switches the toolbar class. Flags 1 and 2 discard the shapes. If
     * annotations are shown, flag 1 previews the default annotation and flag 2 previews the
     * current record's bitmap. Flag 3 clears shapes and deletes the directory at the current file
     * path. Other values do nothing. The toolbar calls cast the context to ReaderActivity, so
     * flags 0, 1 and 2 need one.
     */
    public void onSave(int flag) {

        if (flag == 0) {
            mAnnView.notifyListeners();

            if (mVGTouchView.isPainted()) {

                SaveAnnAsyncTask task = new SaveAnnAsyncTask(mContext, mAnnView, mVGTouchView, getCurrentRecord());
                task.execute();
            } else {
                mPaintView.setDisallowInterceptTouchEvent(false);
                ((ReaderActivity) mContext).mGeneralButton.getmGeneralButtonBar().
                        clickEvent(IGeneralButtonListener.BtnCallbackType.ClassChange, -1);
            }

        } else if (flag == 2) {
            mAnnView.notifyListeners();

            ((ReaderActivity) mContext).mGeneralButton.getmGeneralButtonBar().
                    clickEvent(IGeneralButtonListener.BtnCallbackType.ClassChange, -1);
            mVGTouchView.clearShapes();
            if (isShowAnno()) {
                mAnnView.previewAnnotationBitmap(getCurrentRecord());
            }
            mPaintView.setDisallowInterceptTouchEvent(false);

        } else if (flag == 1) {
            mAnnView.notifyListeners();

            ((ReaderActivity) mContext).mGeneralButton.getmGeneralButtonBar().
                    clickEvent(IGeneralButtonListener.BtnCallbackType.ClassChange, -1);
            mVGTouchView.clearShapes();
            if (isShowAnno()) {
                mAnnView.previewAnnotationByDefault();
            }
            mPaintView.setDisallowInterceptTouchEvent(false);
        } else if (flag == 3) {
            mAnnView.notifyListeners();
            mPaintView.clearShapes();
            mPaintView.setDisallowInterceptTouchEvent(false);
            FileHandlerUtil.deleteDirectory(getCurrentFilePath());
        }
    }

    /**
     * 获取选项配置中显示批注的状态
     */
    private boolean isShowAnno() {
        // Caches the preferences on first use. The option counts as true when it was never stored.
        if (mSharedPreferences == null)
            mSharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("show_annotation", true);
    }

    /**
     * The dialog builder is created once and reused, and each call shows a dialog from it.
     */
    public void onClear() {

        if (null == mClearAlert) {
            createAlertDialog();
        }

        mClearAlert.show();
    }

    public void onColorChanged(int argb) {

        mPaintView.setColorPen(argb);
    }

    public void onShapeStyleSelected(String shape) {
        mPaintView.setShapeType(shape);
    }

    public void onPenWidthChanged(int penWidth) {

        mPaintView.penWidthChanged(penWidth);
    }

    public void onAlphaChanged(int alpha) {
        mPaintView.penAlphaChanged(alpha);
    }

    public void onLineStyleChanged(int lineStyle) {

        mPaintView.penStyleChanged(lineStyle);
    }

    public int getLintStyle() {
        return mPaintView.getPenStyle();
    }

    public float getLintWidth() {
        return mPaintView.getPenWidth();
    }

    public int getLineAlpha() {
        return mPaintView.getPenAlpha();
    }

    public int getLineColor() {

        return mPaintView.getPenColor();
    }

    /**
     * Does nothing until load has made some record current.
     */
    public void clearAnnotation() {
        if (null != getCurrentRecord())
            EducationRecordManager.delete(mContext, getCurrentRecord());
    }

    private void createAlertDialog() {
        mClearAlert = new AlertDialog.Builder(mContext)
                .setTitle(
                        "注意"
                );
        mClearAlert.setMessage(
                "真的要删除所有图形吗？"
        );

        // Confirming clears every shape and then notifies the clear listener if one is set.
        // Cancelling leaves everything as it is.
        mClearAlert.setPositiveButton(
                "好",
                new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPaintView.clearShapes();
                        if (null != onClearListener)
                            onClearListener.onClear();
                    }
                }
        );

        mClearAlert.setNegativeButton(
                "取消",
                new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing to do
                    }
                }
        );
    }

    private AlertDialog.Builder mClearAlert;

    private void loadFromString(String content) {

        mPaintView.loadFromString(content);
    }

    /**
     * Passes true to getSaveContent, the flag VGTouchView exposes as all.
     */
    public String getCurrentShapes() {

        return mPaintView.getSaveContent(true);
    }

    public void onlyClearShapes() {

        mPaintView.clearShapes();
    }

    public void addImage(String name) {

        mPaintView.addImage(name);
    }

    /**
     * Flag 3 only clears shapes. Other flags switch the toolbar class and close any open 3D view,
     * but only when the context is a ReaderActivity. Every flag re-enables parent interception at
     * the end.
     */
    public void cancle(int flag) {

        if (flag == 3) {
            mVGTouchView.clearShapes();
        } else {
            if (mContext instanceof ReaderActivity) {
                ((ReaderActivity) mContext).mGeneralButton.getmGeneralButtonBar().
                        clickEvent(IGeneralButtonListener.BtnCallbackType.ClassChange, -1);
                if (i3dViewHelper != null) {
                    i3dViewHelper.close();
                    i3dViewHelper = null;
                }
            }
        }

        mPaintView.setDisallowInterceptTouchEvent(false);
    }

    public void onDrawBtn() {
        mPaintView.setCommandName("@draw");
        mPaintView.setCommandName("splines");
    }

    public String getCommandName() {
        return mPaintView.getCommandName();
    }

    private OnClearListener onClearListener;

    /**
     * Only the confirm button of the clear dialog calls this listener.
     */
    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    public void setCommandChangedListener(OnCommandChanged commandChanged) {
        mPaintView.setOnCommandChangedListener(commandChanged);
    }

    public interface OnClearListener {

        void onClear();
    }

    /**
     * Reads up to 10 dimension values and their type letters from the paint view, using the
     * returned count n. Values tagged 't' or 'f' are kept as they are, and all others are divided
     * by ten. For example, a 't' of 21 stays 21, while an 'l' of 120 becomes 12.0. If a letter
     * repeats, the map keeps its last value.
     */
    public void onShow3DView() {


        Floats vars = new Floats(10);
        Chars types = new Chars(10);
        int n = mPaintView.getDimensions(vars, types);
        LogTag.i(TAG, "n is " + n);

        Map<Character, Float> dic = new HashMap<Character, Float>();
        for (int i = 0; i < n; ++i) {
            char type = types.get(i);
            float value;
            if (type == 't' || type == 'f') {
                value = vars.get(i);
            } else {
                value = vars.get(i) / 10f;
            }
            dic.put(type, value);
        }
        showGraph2DTo3DView(dic);
    }

    /**
     * Opens the viewer only when the factory returns a helper. The helper is stored so that cancle
     * and release can close it later. The JSON may be empty or null when the shape code is
     * unhandled or building failed.
     */
    private void showGraph2DTo3DView(Map<Character, Float> dic) {
        String json = analysisGraph(dic);
        i3dViewHelper = AnnotationFactory.get3DViewHelper(mContext, mAnnView);
        if (i3dViewHelper != null) {
             i3dViewHelper.open3DView(json);
        }
    }

    /**
     * Chooses the output by the shape code under 't'. Code 21 yields a cube from l, w and h, code
     * 23 yields a cylinder or a pipe, and any other code yields the empty string. A JSONException
     * yields null instead.
     */
    private String analysisGraph(Map<Character, Float> dic) {
        String retValue = "";
        int shape = dic.get('t').intValue();
        switch (shape) {
            case 21:
                /** 长方体 */
                float length = dic.get('l');
                float width = dic.get('w');
                float height = dic.get('h');
                // Wraps the cube under key cube1. For example, l 12, w 5 and h 3 give
                // {"cube1":{"length":12.0,"width":5.0,"height":3.0,"type":"cube"}}, with key order
                // possibly varying.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("length", length);
                    jsonObject.put("width", width);
                    jsonObject.put("height", height);
                    jsonObject.put("type", "cube");
                    JSONObject wrapper = new JSONObject();
                    wrapper.put("cube1", jsonObject);
                    retValue = wrapper.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    retValue = null;
                }
                return retValue;

            case 23:
                /** 圆柱体 */
                float radius = dic.get('r');
                height = dic.get('h');
                // When 'o' is present the shape becomes a pipe, with 'r' as the outer radius and
                // 'o' as the inner one. When 'f' is present, percent is added and is always 0.5
                // whatever its value. The result is wrapped under its type, so r 3 and h 8 with no
                // o or f give {"cylinder":{"radius":3.0,"height":8.0,"type":"cylinder"}}.
                Float o_radius = dic.get('o');
                Float half = dic.get('f');
                JSONObject shapeObject = new JSONObject();
                JSONObject wrapper = new JSONObject();
                String type;
                float v_half = 0.5f;
                try {

                    if (o_radius == null) {
                        if(half == null) {
                            shapeObject.put("radius", radius);
                            shapeObject.put("height", height);
                            shapeObject.put("type", "cylinder");
                        } else {
                            shapeObject.put("radius", radius);
                            shapeObject.put("height", height);
                            shapeObject.put("type", "cylinder");
                            shapeObject.put("percent", v_half);
                        }
                        type = "cylinder";
                    } else {
                        if(half == null) {
                            shapeObject.put("out_radius", radius);
                            shapeObject.put("inner_radius", o_radius.floatValue());
                            shapeObject.put("height", height);
                            shapeObject.put("type", "pipe");
                        } else {
                            shapeObject.put("out_radius", radius);
                            shapeObject.put("inner_radius", o_radius.floatValue());
                            shapeObject.put("height", height);
                            shapeObject.put("type", "pipe");
                            shapeObject.put("percent", v_half);
                        }

                        type = "pipe";
                    }
                    wrapper.put(type, shapeObject);

                    retValue = wrapper.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                    retValue = null;
                }

                return retValue;

            default:
                return retValue;
        }

    }

    /**
     * Closes any open 3D view before releasing the paint view.
     */
    public void release() {
        if (i3dViewHelper != null) {
            i3dViewHelper.close();
            i3dViewHelper = null;
        }
        mPaintView.release();
    }

    /**
     * Null until load receives a record whose share state is not 1.
     */
    public EducationRecord getCurrentRecord() {
        return mCurrentRecord;
    }

    private SharedPreferences mSharedPreferences;

}
