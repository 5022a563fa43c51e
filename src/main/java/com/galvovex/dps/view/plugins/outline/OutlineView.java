/*
 * Shows a transparent, clickable area over an outline rectangle and reports that rectangle's page
 * number when it is tapped. Call initalize first: it stores the page, sets the view's size and its
 * FrameLayout left and top margins, and installs the click handler. The handler forwards to
 * whichever listener setOutlineOnClickListener holds when the click happens. release detaches both
 * the handler and the listener.
 */
package com.galvovex.dps.view.plugins.outline;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.journal.model.OutlineRect;
import com.galvovex.dps.utils.LogTag;

public class OutlineView extends Button {
	private int pageNumber = 0;
	private OutlineOnClickListener outlineOnClickListener;
	
	public OutlineView(Context context){
		super(context);
		
		this.setWillNotCacheDrawing(true);
		this.setDrawingCacheEnabled(false);
		this.setBackgroundColor(0x0);
	}
	
	public void initalize(OutlineRect outlineRect){
		LogTag.i("", "当前的组件是目录");
		pageNumber = outlineRect.getPageNumber();

		// The int cast drops fractions. For example, left 10.7 and right 60.2 give a width of
		// 49.5, which becomes 49.
		int width = (int) (outlineRect.getRight() - outlineRect.getLeft());
		int height = (int) (outlineRect.getBottom() - outlineRect.getTop());

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				width, height, Gravity.LEFT);
		layoutParams.leftMargin = (int) outlineRect.getLeft();
		layoutParams.topMargin = (int) outlineRect.getTop();

		this.setLayoutParams(layoutParams);
		
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(outlineOnClickListener != null)
					outlineOnClickListener.onClick(pageNumber);
			}
		});
	}
	
	public void setOutlineOnClickListener(OutlineOnClickListener outlineOnClickListener){
		this.outlineOnClickListener = outlineOnClickListener;
	}
	
	public interface OutlineOnClickListener{
		void onClick(int pageNumber);
	}
	
	public void release(){
		this.setOnClickListener(null);
		outlineOnClickListener = null;
		if(this.getDrawingCache() != null){
			this.destroyDrawingCache();
		}
	}
	
}
