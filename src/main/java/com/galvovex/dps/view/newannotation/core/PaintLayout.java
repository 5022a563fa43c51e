/*
 * Hosts one drawing panel: open builds a fresh PaintHelperAdapter, attaches a plain graph view or
 * a surface view to this layout, applies the background if one is given, selects the "splines"
 * command and then adds itself to the parent at full size. setBackground, close and getViewHelper
 * all act on that adapter, so they depend on open having run first.
 */
package com.galvovex.dps.view.newannotation.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvovex.dps.view.newannotation.models.GraphViewStyle;

public class PaintLayout extends FrameLayout {

	private PaintHelperAdapter mViewHelper;
	private Context mContext;
	public PaintLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		
	}

	public PaintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PaintLayout(Context context) {
		super(context);
		init(context);
	}
	
	
	public void init(Context context)
	{
		mContext = context;
	}

	public void open(ViewGroup parent, GraphViewStyle style, Drawable drawable)
	{
		mViewHelper = new PaintHelperAdapter();
		
		// A style other than the two handled cases creates no drawing view, yet the background and
		// command calls still go to the adapter.
		switch (style) 
		{
		case GRAPHVIEW:
			mViewHelper.createGraphView(mContext, this);
			break;
		case SURFACE_VIEW:
			
			mViewHelper.createSurfaceView(mContext, this);
			break;
		default:
			break;
		}
		
		if (drawable != null) 
		{
			mViewHelper.setBackground(drawable);
		}
		
		// Runs after the view is created, so drawing starts in spline mode.
		init();
		
		parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void setBackground(Drawable background) {
		mViewHelper.setBackground(background);
	}
	private void init()
	{
		mViewHelper.setCommand("splines");
	}
	
	public void close() {
		mViewHelper.close();
	}
	
	public PaintHelperAdapter getViewHelper() {
		return mViewHelper;
	}
}
