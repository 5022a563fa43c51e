/*
 * Hosts a surface-backed drawing view that edits shapes for a JS-side caller, keeping its image
 * files and undo record under one temp path from EducationRecordUtil. Either open overload
 * attaches the view to a parent, paints a white background, points the helper at the temp path and
 * defers undo recording until the first regen; the shapes overload also loads the given content.
 * getShapes and getBitmap read the result back while the view is open. onExit stops recording,
 * reports to the OnCloseListener stored by open, clears the temp directory and tears the view
 * down.
 */
package com.galvovex.dps.view.newannotation.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.io.File;

import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.newannotation.interfaces.IJSView;
import com.galvovex.dps.view.newannotation.interfaces.OnCloseListener;
import com.galvovex.dps.view.newannotation.models.GraphViewStyle;
import com.galvovex.dps.view.newannotation.models.OpenStyle;

import brimeria.altanex.IGraphView;

public class JSView extends AbsShotableBaseView implements
		IJSView {

	/**
	 * Fixed at JSVIEW; nothing in this class changes it.
	 */
	private OpenStyle mOpenStyle = OpenStyle.JSVIEW;
	/**
	 * Stored by either open overload and read only in onExit; when null, onExit skips the report
	 * but still cleans up.
	 */
	private OnCloseListener onCloseListener;

	public JSView(Context context) {
		super(context);
	}

	public JSView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JSView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Drawable getCoreBgDrawable() {
		// No drawable background; open sets a plain white background color on the helper instead.
		return null;
	}

	@Override
	public void onExit() {
		// Undo recording into the temp path is stopped before that path is renamed and deleted
		// below.
		getViewHelper().stopUndoRecord();
		if(onCloseListener != null){
			boolean hasShapes = getViewHelper().getShapeCount() > 0;
			boolean hasImage = getViewHelper().hasImageShape();
			// The listener runs while the temp directory is still in place, so it can read files
			// there; hasImage reports whether any image shape exists.
			onCloseListener.onClose(this,hasShapes,hasImage);
		}
		// The temp directory is moved aside and then deleted on a background thread, so onExit does
		// not wait for the file I/O and a new view can reuse the path right away.
		final File tempDir = new File(getFilePath());
		// The millisecond suffix gives the moved-aside copy a name distinct from the live path.
		final File oldDir = new File(tempDir.getPath() + "_" + System.currentTimeMillis());
		// If the rename fails, the directory is deleted on this thread instead, so onExit waits
		// for it in that case.
		if (!tempDir.renameTo(oldDir)) {
			FileHandlerUtil.deleteDirectory(getFilePath());
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					FileHandlerUtil.deleteDirectory(oldDir.getPath());
				}
			}).start();
		}
		close();
		destory();
	}

	@Override
	public OpenStyle getOpenStyle() {
		return mOpenStyle;
	}

	@Override
	public String getFilePath() {
		return EducationRecordUtil.getTempImagePath();
	}

	@Override
	public void open(final ViewGroup parentView,OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
		super.open(parentView, GraphViewStyle.SURFACE_VIEW,81);
		getViewHelper().setBackgroundColor(Color.WHITE);
		getViewHelper().setImagePath(getFilePath());
		// Registered after the image path is set, so recording started from this callback writes
		// under the same temp path.
		getViewHelper().setOnFirstRegen(new IGraphView.OnFirstRegenListener() {
			@Override
			public void onFirstRegen(IGraphView view) {
				getViewHelper().startUndoRecord(getFilePath());
			}
		});
	}

	@Override
	public void open(final ViewGroup parentView,String shapes,OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;

		super.open(parentView, GraphViewStyle.SURFACE_VIEW,81);
		getViewHelper().setImagePath(getFilePath());
		getViewHelper().setOnFirstRegen(new IGraphView.OnFirstRegenListener() {
			@Override
			public void onFirstRegen(IGraphView view) {
				getViewHelper().startUndoRecord(getFilePath());
			}
		});
		getViewHelper().setBackgroundColor(Color.WHITE);
		// Content is loaded last, after the background, image path and regen listener are in
		// place.
		getViewHelper().setContent(shapes);
	}

	@Override
	public String getShapes() {
		return getViewHelper().getContent();
	}

	/**
	 * 
	 * @param scale
	 *            缩放比例
	 */
	@Override
	public byte[] getBitmap(float scale) {
		// The snapshot may be null, in which case getBitmap returns null.
		Bitmap bitmap = getViewHelper().extentSnapshot(10, true);
		byte[] result = null;
		if (bitmap != null) {
			// Scaling is skipped when scale is 1, the bitmap has no area, or either scaled side
			// would be at most 1 pixel; e.g. width 800 with scale 0.001 gives 0.8, so the unscaled
			// bytes are returned.
			if (scale == 1 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0
					|| bitmap.getWidth() * scale <= 1
					|| bitmap.getHeight() * scale <= 1) {
				result = BitmapUtils.getBytesFromBitmap(bitmap);
			} else {
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				// The matrix maps the whole bitmap, so 800x600 at scale 0.5 yields a 400x300 copy,
				// without filtering.
				Bitmap bitmapnew = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				result = BitmapUtils.getBytesFromBitmap(bitmapnew);
			}
		}
		return result;
	}

	@Override
	public int getPageNum() {
		// Not bound to a page, so -1 is returned.
		return -1;
	}

	@Override
	public void delete(){
		super.delete();
		if(getViewHelper() != null){
			getViewHelper().stopUndoRecord();
		}
		// Unlike onExit, the directory is deleted synchronously here.
		FileHandlerUtil.deleteDirectory(getFilePath());
	}
}
