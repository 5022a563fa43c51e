/*
 * Abstract annotation view that owns a PaintLayout drawing panel and a ButtonsView toolbar. open
 * builds both, registers the panel's native command-view handle with EvnoBexGate and subscribes
 * this object to the graph view's command, selection, content and context-action events. Those
 * events keep the toolbar in step with the line colour and alpha, the current command and
 * undo/redo state. A context action of kind "to 3D" reads shape dimensions from the native side,
 * turns them into JSON and hands it to a 3D viewer. The flags isOpen and isAddToParent control
 * which calls may rebuild the panel or add this view to its parent.
 */
package com.galvovex.dps.view.newannotation.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.view.newannotation.AnnotationHelper;
import com.galvovex.dps.view.newannotation.button.ButtonsView;
import com.galvovex.dps.view.newannotation.core.PaintHelperAdapter;
import com.galvovex.dps.view.newannotation.core.PaintLayout;
import com.galvovex.dps.view.newannotation.interfaces.I3DViewHelper;
import com.galvovex.dps.view.newannotation.interfaces.IBaseAnnotation;
import com.galvovex.dps.view.newannotation.interfaces.IBaseAnnotationImpl;
import com.galvovex.dps.view.newannotation.interfaces.OnActivityListener;
import com.galvovex.dps.view.newannotation.models.GraphViewStyle;
import com.galvovex.dps.view.newannotation.models.OpenStyle;

import evnobex.core.Chars;
import evnobex.core.EvnoBexGate;
import evnobex.core.EduContextAction;
import evnobex.core.Floats;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brimeria.altanex.IGraphView;
import brimeria.altanex.core.MgMotion;

public abstract class AbsBaseView extends FrameLayout
 implements IBaseAnnotation,
IBaseAnnotationImpl, OnActivityListener,
IGraphView.OnCommandChangedListener,
IGraphView.OnSelectionChangedListener,
IGraphView.OnContentChangedListener,
IGraphView.OnContextActionListener {
	/**
	 * Key under which onSaveInstanceState stores isOpen.
	 */
	public static final String IS_OPEN = "is_open";
	
	// 上下文菜单中额外使用的图标
	private static final int[] IMAGEIDS = {R.drawable.vg_break, R.drawable.vg_corner, R.drawable.vg_3views,
			R.drawable.vg_show3d, R.drawable.vg_break};
	
	/**
	 * Null until the first open, so getViewHelper returns null before then.
	 */
	private PaintLayout mVgHelper;

	protected Context mContext;

	private GraphViewStyle mGraphViewStyle;

	protected ButtonsView mButtons;
	/**
	 * Blocks a second open while set; close, destory, release and onExit clear it.
	 */
	boolean isOpen = false;

	protected ViewGroup mParent;
	/**
	 * Makes open and preview add this view to a parent only once; close sets it true, so reopening
	 * after close does not add the view again, while destory resets it to false.
	 */
	boolean isAddToParent = false;
	
	public AbsBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AbsBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AbsBaseView(Context context) {
		super(context);
		init(context);
	}
	protected void init(Context context)
	{
		mContext = context;		
	}
	
	@Override
	public void open(ViewGroup parent, GraphViewStyle style, int buttonsGravity) 
	{
		// An open call made while already open does nothing.
		if (!isOpen) 
		{
			isOpen = true;
			mParent = parent;
			mGraphViewStyle = style;
			mVgHelper = new PaintLayout(mContext);
			// PaintLayout adds itself to this view, so the drawing panel becomes a child of this
			// view, which in turn goes into parent.
			mVgHelper.open(this, style, getCoreBgDrawable());
			
			// onShow3DView later queries dimensions through this same handle.
			EvnoBexGate.registerCmds(mVgHelper.getViewHelper().cmdViewHandle());

			
			mVgHelper.getViewHelper().setExtraContextImages(mContext, IMAGEIDS);
			
			if (!isAddToParent) 
			{
				parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				isAddToParent = true;
			}
					
			mButtons = new ButtonsView(mContext);
			mButtons.open(parent, this, buttonsGravity);
			
			
			// Activity results are routed here only when the context is a ReaderActivity.
			if (mContext instanceof ReaderActivity)
			{
				ReaderActivity act = (ReaderActivity)mContext;
				
				act.setOnActivityResultListener(this);
			}
			
			// These listeners can be registered only now, because the graph view exists only after
			// PaintLayout.open.
			getViewHelper().setOnContextActionListener(this);
			getViewHelper().setOnCommandChangedListener(this);
			getViewHelper().setSelectionChangedListener(this);
			getViewHelper().setOnContentChangedListener(this);
		}
	}
	
	@Override
	public void preview(ViewGroup parent) {
		// Preview shows this view, with any background, before any drawing panel exists, and only
		// if open has not already added it.
		if (!isOpen && !isAddToParent) 
		{
			isAddToParent = true;
			parent.addView(this,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		
	}
	
	@Override
	public ViewGroup getParentView()
	{
		return mParent;
	}
	@Override
	public void close() {
		// The view stays in its parent; isAddToParent is set true so that a reopen does not add it
		// twice.
		isOpen = false;
		isAddToParent = true;
		
		// mButtons is created in the same open that sets mVgHelper, so it is present here too.
		if (mVgHelper != null) 
		{
			mVgHelper.close();	
			mButtons.close();
		}
	}
	
	@Override
	public void destory() 
	{
		if (isOpen) 
		{
			
			delete();
			mButtons.destory();
			isOpen = false;
		} 
		isAddToParent = false;
		
		// Releases a bitmap background such as one set by setBg; the background is detached first
		// so the view never draws a released bitmap.
		Drawable drawble = getBackground();
		
		if (drawble instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawble;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			setBackgroundDrawable(null);
			BitmapUtils.releaseBitmap(bitmap);
		}
		
		// mParent is set only by open, so after preview alone the view is left in place.
		if (mParent != null) {
			mParent.removeView(this);
		}
	}
	
	/**
	 * Empty hook that subclasses may fill; destory and release call it only while open.
	 */
	@Override
	public void delete() {
		
	}
	
	@Override
	public void release() {
		if (isOpen) 
		{
			
			delete();
			mButtons.destory();
			isOpen = false;
		} 
		
		// Closes the panel and toolbar even when isOpen was already cleared, but unlike close it
		// leaves isAddToParent alone.
		if (mVgHelper != null) 
		{
			mVgHelper.close();	
			mButtons.close();
		}
	}
	
	@Override
	public GraphViewStyle getGraphViewStyle() {
		return mGraphViewStyle;
	}


	@Override
	public PaintHelperAdapter getViewHelper() 
	{
		return mVgHelper == null ? null : mVgHelper.getViewHelper();
	}
	
	@Override
	public ViewGroup getViewGroup() {
		return this;
	}
	
	@Override
	public void setBg(Bitmap result) {
		this.setBackgroundDrawable(new BitmapDrawable(getResources(), result));
	}
	
	@Override
	public void onExit() {
		isOpen = false;
	}

	@Override
	public void onSelectionChanged(IGraphView view) {
		// Null before open, so events arriving before then are ignored.
		PaintHelperAdapter helper = getViewHelper();
		if (helper != null) {
			int color = helper.getLineColor();
			int alpha = helper.getLineAlpha();
			if (mButtons != null) {
				mButtons.onSelectionChanged(color, alpha);
			}
		}
	}

	@Override
	public void onCommandChanged(IGraphView view) {
		PaintHelperAdapter helper = getViewHelper();
		if (helper != null) {
			String command = helper.getCommand();

			// getCommand is documented as null for the selection operation, in which case the
			// toolbar is not updated.
			if (command != null && mButtons != null) {
				mButtons.onCommandChanged(command);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mButtons != null) {
			mButtons.onActivityResult(requestCode, resultCode, data);
		}
		Log.e("onActivityResult", "onActivityResult");
	}

	@Override
	public void onDestroy() {
		// The native helper is told about the destroy before destory tears the view down.
		if (getViewHelper() != null) {
			getViewHelper().onActivityDestroy();
		}
		
		destory();
		Log.e("onDestroy", "onDestroy");
	}

	@Override
	public void onResume() {
		if (getViewHelper() != null) {
			getViewHelper().onActivityResume();
		}
		Log.e("onResume", "onResume");
	}

	@Override
	public void onPause() {
		if (getViewHelper() != null) {
			getViewHelper().onActivityPause();
		}
		Log.e("onPause", "onPause");
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)  {
		if (getViewHelper() != null) {
			getViewHelper().onRestoreInstanceState(savedInstanceState);
		}
		Log.e("onRestoreInstanceState", "onRestoreInstanceState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)  {
		if (getViewHelper() != null) {
			getViewHelper().onSaveInstanceState(outState, getFilePath());
		}
	
		// Stored even when no panel exists; onRestoreInstanceState here does not read it back.
		outState.putBoolean(IS_OPEN, isOpen);
		Log.e("onSaveInstanceState", "onSaveInstanceState");
	}

	@Override
	public void onContentChanged(IGraphView view) {
		// In HANDLER_WRITE mode the undo and redo buttons are not refreshed.
		if (getOpenStyle() != OpenStyle .HANDLER_WRITE) 
		{
			if (getViewHelper() != null)
			{
				mButtons.canRedo(getViewHelper().canRedo());
			    mButtons.canUndo(getViewHelper().canUndo());
			}
		}
	}
	
	@Override
	public boolean onContextAction(IGraphView view, MgMotion motion, int action) {
		// Only the to-3D action is handled; returning false for any other action leaves it to the
		// caller.
		boolean canHandler = action == EduContextAction.kMgActionTo3D.swigValue();
		if (canHandler)
		{
			return onShow3DView();
		}
		
		return false;
	}
	
	public boolean onShow3DView() {
		// Both buffers hold 30 entries; getDimensions returns n, the number of entries it filled.
		Floats vars = new Floats(30);
		Chars types = new Chars(30);
		
		int n = EvnoBexGate.getDimensions(mVgHelper.getViewHelper().cmdViewHandle(), vars, types);
		
		if (n > 0) {
			Map<Character, Float> dic = new HashMap<Character, Float>();
			
			// Each type character maps to its value, and a repeated character overwrites the
			// earlier one. For example, 't' 21 stays 21 while 'l' 120 becomes 12.
			for (int i = 0; i < n; i ++) {
				char c = types.get(i);
				
				// 类型和比例值保持原值，尺寸值缩小10倍
				float d = (c == 't' || c == 'f') ? vars.get(i) : vars.get(i) / 10f;
				
				dic.put(c, d);
			}
			
			showGraph2DTo3DView(dic);
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * 将2D图形展示为3D视图
	 * 
	 * @param dic
	 */
	private void showGraph2DTo3DView(Map<Character, Float> dic) {
		String json = analysisGraph(dic);
		
		// A new helper is fetched on each call; if it is null, nothing opens.
		i3dViewHelper = AnnotationHelper.get3DViewHelper(mContext, this);
		if (i3dViewHelper != null) {
			i3dViewHelper.open3DView(json);
		}
	}
	private I3DViewHelper i3dViewHelper ;

	/**
	 * 
	 * 分析2D图形
	 * 
	 * @param dic
	 * @return
	 */
	private String analysisGraph(Map<Character, Float> dic) {
		String retValue = "";
		float l, w, h, r;
		Float o, f;

		// Requires a 't' entry, whose value picks the shape.
		int t = dic.get('t').intValue();

		switch (t) {
		// Requires 'l', 'w' and 'h' entries. For example, l=12, w=5, h=3 yields
		// {"cube1":{"length":12,"width":5,"height":3,"type":"cube"}}.
		case 21: { // 立方体
			l = dic.get('l').floatValue();
			w = dic.get('w').floatValue();
			h = dic.get('h').floatValue();

			JSONObject jo = new JSONObject();
			try {
				jo.put("length", l);
				jo.put("width", w);
				jo.put("height", h);
				jo.put("type", "cube");

				JSONObject json = new JSONObject();
				json.put("cube1", jo);

				retValue = json.toString();
			} catch (JSONException e) {
				// A JSON failure makes the result null.
				retValue = null;
				e.printStackTrace();
			}
		}
			break;
		// A present 'o' turns the cylinder into a pipe with 'o' as its inner radius, and a present
		// 'f' adds "percent" 0.5 for the half shape; the outer key is "cylinder" or "pipe" to
		// match.
		case 23: { // 圆柱
			r = dic.get('r').floatValue();
			h = dic.get('h').floatValue();
			o = dic.get('o');
			f = dic.get('f');

			JSONObject jo = new JSONObject();
			JSONObject json = new JSONObject();
			try {
				if (o == null) {
					if (f == null) {
						jo.put("radius", r);
						jo.put("height", h);
						jo.put("type", "cylinder");
					} else // 半圆柱
					{
						jo.put("radius", r);
						jo.put("height", h);
						jo.put("type", "cylinder");
						jo.put("percent", 0.5f);
					}

					json.put("cylinder", jo);

				} else // 圆管
				{
					if (f == null) {
						jo.put("out_radius", r);
						jo.put("inner_radius", o.floatValue());
						jo.put("height", h);
						jo.put("type", "pipe");

					} else // 半圆管
					{
						jo.put("out_radius", r);
						jo.put("inner_radius", o.floatValue());
						jo.put("height", h);
						jo.put("type", "pipe");
						jo.put("percent", 0.5f);
					}

					json.put("pipe", jo);
				}

				retValue = json.toString();
			} catch (JSONException e) {
				retValue = null;
				e.printStackTrace();
			}

		}
			break;
		// Any other type keeps the empty string, which is still passed to open3DView.
		default:
		
			break;
		}
		return retValue;
	}
}
