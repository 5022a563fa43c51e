/*
 * Wraps the MyPaintView cover of a PdfVGTouchView so the viewer can drive shape annotation. load
 * picks the drawing's storage path from an EducationRecord, or from fresh random UUIDs when there
 * is none, and fills the canvas. The pen and command methods pass settings straight to the paint
 * view. onSave and cancle end an editing session by returning the viewer's general button bar with
 * ClassChange and -1, and saving a painted canvas is delegated to PdfSaveAnnAsyncTask with the
 * record kept since load. onShow3DView reads the selected shape's measured dimensions, turns them
 * into JSON and opens a 3D view helper, which is held until cancle or release closes it.
 */
package com.galvovex.dps.view.annotation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.galvovex.dps.core.ViewerActivity;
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

public class PdfVGTouchViewHelper {
	private static final String TAG = "VGTouchViewHelper";

	private Context mContext;
	private PdfVGTouchView mVGTouchView;
	private MyPaintView mPaintView;
	private PdfAnnotationView mAnnView;
	private AlertDialog.Builder mClearAlert;
	private SharedPreferences mSharedPreferences;

	/**
	 * Pen defaults applied by initPaintView; as public instance fields they are read through an
	 * instance, not statically.
	 */
	public final int PEN_WIDTH_DEFAULT = 5;

	public final int PEN_ALAPH_DEFAULT = 223;

	private OnClearListener onClearListener;

	/**
	 * Set only when load receives a non-shared record; otherwise it keeps its earlier value, which
	 * is null on a fresh helper, so onSave can hand PdfSaveAnnAsyncTask a null record and
	 * clearAnnotation then does nothing.
	 */
	private EducationRecord mCurrentRecord;

	/**
	 * Created by onShow3DView through AnnotationFactory; cancle and release close it and drop the
	 * reference.
	 */
	private I3DViewHelper i3dViewHelper;

	// 上下文按钮图片，下标为按钮命令编号
	private int[] btnImages = new int[25];
	{
		// Indexes 0, 2, 15 and 16 stay 0, so commands with those numbers get no image; index 24
		// reuses the break image of index 7.
		btnImages[1] = R.drawable.vg_selall;
		btnImages[3] = R.drawable.vg_draw;
		btnImages[4] = R.drawable.vg_back;
		btnImages[5] = R.drawable.vg_delete;
		btnImages[6] = R.drawable.vg_clone;
		btnImages[7] = R.drawable.vg_break;
		btnImages[8] = R.drawable.vg_corner;
		btnImages[9] = R.drawable.vg_fixlen;
		btnImages[10] = R.drawable.vg_freelen;
		btnImages[11] = R.drawable.vg_lock;
		btnImages[12] = R.drawable.vg_unlock;
		btnImages[13] = R.drawable.vg_edit;
		btnImages[14] = R.drawable.vg_endedit;
		btnImages[17] = R.drawable.vg_addvertex;
		btnImages[18] = R.drawable.vg_delvertex;
		btnImages[19] = R.drawable.vg_group;
		btnImages[20] = R.drawable.vg_ungroup;
		btnImages[21] = R.drawable.vg_overturn;
		btnImages[22] = R.drawable.vg_3views;
		btnImages[23] = R.drawable.vg_show3d;
		btnImages[24] = R.drawable.vg_break;
	}

	/**
	 * Passed to the paint view by setBitmapIDs in initPaintView, which receives them in this
	 * order.
	 */
	private final int[] handleBmp = { R.drawable.vgdot1, R.drawable.vgdot2,
			R.drawable.vgdot3, R.drawable.vg_lock, R.drawable.vg_unlock,
			R.drawable.vg_back, R.drawable.vg_endedit,
			R.drawable.bookrecord_pic };

	public PdfVGTouchViewHelper(Context context, PdfVGTouchView vg_touch,
			PdfAnnotationView ann_view) {
		mContext = context;
		mVGTouchView = vg_touch;
		// The cover is fetched once here, so the helper keeps working on the paint view the touch
		// view had at construction.
		mPaintView = mVGTouchView.getCover();
		mAnnView = ann_view;
	}

	public void load(String AnnFilePath, EducationRecord eRecord) {

		// Stops the parent from intercepting touches while editing; onSave, cancle and the clear
		// branch allow interception again.
		mPaintView.setDisallowInterceptTouchEvent(true);
		if (null != eRecord) {
			// A shared record (state 1) still supplies the drawing path, but gestures are turned
			// off and it is not kept as the current record, so later saves are not tied to it.
			if (eRecord.getShareState() != 1) { // 非分享标注
				mCurrentRecord = eRecord;
				// The path comes from the record's user id and record id, so reopening the same
				// record reuses the same folder.
				String eRecordFilename = EducationRecordUtil.getFileName(
						eRecord.getUserId(), eRecord.getId(), null);
				mPaintView.setFilePath(eRecordFilename);
				mPaintView.setGestureEnable(true);
			} else {// 分享标注
				String eRecordFilename = EducationRecordUtil.getFileName(
						eRecord.getUserId(), eRecord.getId(), null);
				mPaintView.setFilePath(eRecordFilename);
				mPaintView.setGestureEnable(false);// 设置不能滑动
			}
		} else { // 如果不存在标注 ,用新的UUID生成标注路径存入
			// Two separate random UUIDs take the place of user id and record id, giving a new path
			// on each call.
			mPaintView.setFilePath(EducationRecordUtil.getFileName(
					UUID.randomUUID().toString(), UUID.randomUUID().toString(),
					null));
		}
		// Null and empty both load null, giving an empty canvas; any other value is passed to
		// loadFromString unchanged.
		if ((AnnFilePath == null) || AnnFilePath.equals("")) {
			// 构造空标注画布，绘制相应的标注对象
			loadFromString(null);
		} else // 如果标注文件本身就存在
		{
			loadFromString(AnnFilePath);
		}
	}

	/**
	 * 获取当前图形文件的路径
	 * 
	 * @return
	 */
	public String getCurrentFilePath() {
		return mPaintView.getFilePath();
	}

	public void initPaintView() {
		mPaintView.penWidthChanged(PEN_WIDTH_DEFAULT);
		mPaintView.penAlphaChanged(PEN_ALAPH_DEFAULT);
		// Zoom feature 0, background 0 and the first adapter colour make the starting state, with
		// splines as the shape type.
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

	/**
	 * 橡皮擦
	 */
	public void onEarse() {
		mPaintView.onEraser();
	}

	/**
	 * 画笔
	 */
	public void onDrawBlueBtn() {
		mPaintView.setBluePen();
	}

	/**
	 * 红色
	 */
	public void onDrawRedBtn() {
		mPaintView.setRedPen();
	}

	/**
	 * 黑色
	 */
	public void onDrawBlackBtn() {
		mPaintView.setBlackPen();
	}

	/**
	 * 0:保存 1:取消 2:确定 3:清空图形
	 * 
	 * @param style
	 */
	public void onSave(int style) {
		// Every branch first notifies the annotation view's listeners. Style 0 saves only when
		// something was painted; with nothing painted it just allows touch interception again and
		// switches the button bar back.
		if (0 == style) {
			mAnnView.notifyListeners();
			
			// Touch interception stays disallowed in this branch, unlike the unpainted case; the
			// task gets the record from load, which may be null.
			if (mVGTouchView.isPainted()) {
				// 责负生成所有必要的信息并且存到数据库和标注文件夹中
				PdfSaveAnnAsyncTask task = new PdfSaveAnnAsyncTask(mContext, mAnnView, mVGTouchView, getCurrentRecord());
				task.execute();
			
			} else {
				mPaintView.setDisallowInterceptTouchEvent(false);
				((ViewerActivity)mContext).mGeneralButtonBar.clickEvent(IGeneralButtonListener.BtnCallbackType.ClassChange, -1);
				
			}
		} else if (style == 2) {
			mAnnView.notifyListeners();
			((ViewerActivity)mContext).mGeneralButtonBar.clickEvent(IGeneralButtonListener.BtnCallbackType.ClassChange, -1);
			// Confirm (2) clears the live shapes and, when the show_annotation preference is on,
			// previews the bitmap of the current record; cancel (1) does the same but previews the
			// default annotation.
			mVGTouchView.clearShapes();

			if (isShowAnno()){
				mAnnView.previewAnnotationBitmap(getCurrentRecord());
			}
			mPaintView.setDisallowInterceptTouchEvent(false);
		} else if (style == 1) {
			mAnnView.notifyListeners();
			((ViewerActivity)mContext).mGeneralButtonBar.clickEvent(IGeneralButtonListener.BtnCallbackType.ClassChange, -1);
			mVGTouchView.clearShapes();

			if (isShowAnno())
				mAnnView.previewAnnotationByDefault();
			mPaintView.setDisallowInterceptTouchEvent(false);
		} else if (style == 3) {
			mAnnView.notifyListeners();
			// Clear (3) empties the canvas and deletes the whole folder at the current drawing
			// path, without sending ClassChange to the button bar.
			mPaintView.clearShapes();
			mPaintView.setDisallowInterceptTouchEvent(false);
			FileHandlerUtil.deleteDirectory(getCurrentFilePath());
		}
	}

	/**
	 * 是否显示所有标注
	 * 
	 * @return
	 */
	private boolean isShowAnno() {
		// Preferences are looked up once and cached; the flag is true when never set, so previews
		// show unless turned off.
		if (null == mSharedPreferences)
			mSharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean("show_annotation", true);
	}

	public void onClear() {
		// The builder is made once and reused; each show builds and shows a new dialog from it.
		if (null == mClearAlert)
			createAlertDialog();
		mClearAlert.show();
	}

	public void onColorChanged(int nColor) {
		mPaintView.setColorPen(nColor);
	}

	public void onShapeStyleSelected(String szShapeName) {
		mPaintView.setShapeType(szShapeName);
	}

	public void onPenWidthChanged(int width) {
		mPaintView.penWidthChanged(width);
	}

	public void onAlphaChanged(int alpha) {
		mPaintView.penAlphaChanged(alpha);
	}

	public void onLineStyleChanged(int styleId) {
		mPaintView.penStyleChanged(styleId);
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

	public void clearAnnotation() {
		if (getCurrentRecord() != null) {
			EducationRecordManager
					.delete(mContext, getCurrentRecord());

		}
	}

	private void createAlertDialog() {
		mClearAlert = new AlertDialog.Builder(mContext).setTitle("注意");
		mClearAlert.setMessage("真的要删除所有图形吗？");
		mClearAlert
				.setPositiveButton("好", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming clears only the shapes on the canvas, not the files on disk,
						// then calls the listener stored by setOnClearListener1.
						mPaintView.clearShapes();
						// 通知按钮优先级调整
						if (null != onClearListener)
							onClearListener.onClear();
					}
				});
		mClearAlert.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	private void loadFromString(String szContent) {
		mPaintView.loadFromString(szContent);
	}

	/**
	 * 获取当前所有的图形
	 * 
	 * @return
	 */
	public String getCurrentShapes() {
		return mPaintView.getSaveContent(true);
	}

	public void onlyClearShapes() {
		mPaintView.clearShapes();
	}

	public void addImage(String imageFile) {
		mPaintView.addImage(imageFile);
	}

	public void cancle(int state) {
		// Any state but 3 returns the button bar and closes an open 3D view, but only when the
		// context is a ViewerActivity; state 3 only clears the touch view's shapes and leaves any
		// 3D view open. Both paths allow touch interception again.
		if (state != 3) {
			if (mContext instanceof ViewerActivity){
				((ViewerActivity)mContext).mGeneralButtonBar.clickEvent(IGeneralButtonListener.BtnCallbackType.ClassChange, -1);
				if (i3dViewHelper != null) {
					i3dViewHelper.close();
					i3dViewHelper = null;
				}
			}
		}else {
			mVGTouchView.clearShapes();
		}

		mPaintView.setDisallowInterceptTouchEvent(false);

	}

	/**
	 * 画图笔
	 */
	public void onDrawBtn() {
		mPaintView.setCommandName("@draw");
		mPaintView.setCommandName("splines");
	}

	public String getCommandName() {
		return mPaintView.getCommandName();
	}

	public interface OnClearListener {
		void onClear();
	}

	public void setOnClearListener(OnClearListener l) {
		// 无方法
	}
	/**
	 * Only this setter stores the listener that the clear dialog calls.
	 */
	public void setOnClearListener1(OnClearListener l) {
		this.onClearListener = l;
	}

	/**
	 * 添加监听器
	 * 
	 * @param iListener
	 */
	public void setCommandChangedListener(OnCommandChanged iListener) {
		mPaintView.setOnCommandChangedListener(iListener);
	}

	/**
	 * 获取当前图形的尺寸信息并显示其3d模型
	 */
	public void onShow3DView() {
		// Room for ten values and tags; the returned n is used as the count of filled entries.
		Floats floats = new Floats(10);
		Chars tag = new Chars(10);

		int n = mPaintView.getDimensions(floats, tag);
		LogTag.i(TAG, "n is " + n);
		Map<Character, Float> dic = new HashMap<Character, Float>();
		for (int i = 0; i < n; ++i) {
			char key = tag.get(i);
			float value;
			// Tags t and f keep their raw values and every other dimension is divided by 10, so a
			// tag l with 120 becomes 12.0; a repeated tag keeps its last value.
			if (key == 't' || key == 'f')
				value = floats.get(i);
			else {
				value = (floats.get(i) / 10);
			}
			dic.put(key, value);
		}
		showGraph2DTo3DView(dic);
	}

	private void showGraph2DTo3DView(Map<Character, Float> dic) {
				
		String json = analysisGraph(dic);
		// The factory may return null; then no view opens and the field is set to null.
		i3dViewHelper = AnnotationFactory.get3DViewHelper(mContext, mAnnView);
		if (i3dViewHelper != null){
			i3dViewHelper.open3DView(json);
		}
	}

	/**
	 * 将图形信息转化为3d模型所需要的数据结构
	 * 
	 * @param dic
	 * @return
	 */
	private String analysisGraph(Map<Character, Float> dic) {
		// Builds JSON keyed by shape: type 21 gives {"cube1":{length,width,height,"type":"cube"}}
		// from tags l, w and h; type 23 gives a cylinder from r and h, or a pipe when tag o is
		// present, with r as out_radius and o as inner_radius. A present f tag only adds percent
		// 0.5; its own value is not used. Other type numbers return the empty string, and a
		// JSONException returns null.
		float length, width, height, radius,percent;
		String retValue = "";
		Float o_radius, half;
		int shape = dic.get('t').intValue();
		switch (shape) {
		case 21:
			//这里是长方体的情况
			length = dic.get('l');
			width = dic.get('w');
			height = dic.get('h');
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("length", length);
				jsonObject.put("width", width);
				jsonObject.put("height", height);
				jsonObject.put("type", "cube");
				JSONObject j1 = new JSONObject();
				j1.put("cube1", jsonObject);
				retValue = j1.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				retValue = null;
			}
			break;
		case 23:
			radius = dic.get('r');
			height = dic.get('h');
			o_radius = dic.get('o');
			half = dic.get('f');
			percent = 0.5f;
			//这里是圆柱体或圆管的情况
			JSONObject jObject2 = new JSONObject();
			JSONObject j = new JSONObject();
			try {
				String type ; 
				if (o_radius == null){
					if (half == null){
						jObject2.put("radius", radius);
						jObject2.put("height", height);
						jObject2.put("type", "cylinder");
					}
					else{
						jObject2.put("radius", radius);
						jObject2.put("height", height);
						jObject2.put("type", "cylinder");
						jObject2.put("percent", percent);
					}
					type = "cylinder";
				}
				else {
					if (half == null){
						jObject2.put("out_radius", radius);
						jObject2.put("inner_radius", o_radius.floatValue());
						jObject2.put("height", height);
						jObject2.put("type", "pipe");
					}
					else{
						jObject2.put("out_radius", radius);
						jObject2.put("inner_radius", o_radius.floatValue());
						jObject2.put("height", height);
						jObject2.put("type", "pipe");
						jObject2.put("percent", percent);
					}
					type = "pipe";
				}
				// The inner object goes under the key cylinder or pipe, matching its type field.
				j.put(type, jObject2);
				retValue = j.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				retValue = null;
			}
			break;
		}
		
		return retValue; 
	}

	public void release() {
		if (i3dViewHelper != null)
		{
			// Any open 3D view is closed before the paint view is released.
			i3dViewHelper.close();
			i3dViewHelper = null;
		}
		mPaintView.release();
	}

	public EducationRecord getCurrentRecord() {
		return mCurrentRecord;
	}
}
