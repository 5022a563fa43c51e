/*
 * Horizontal scroll view whose touch handling catches IllegalArgumentException from the base class
 * and reports the event as unhandled.
 */
package com.galvovex.dps.view.controlpanel.music.piano;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * the layout used by scroll bar
 *
 */
public class HorizontalScrollBarView extends HorizontalScrollView {

	public HorizontalScrollBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizontalScrollBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollBarView(Context context) {
		super(context);
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The base handler runs once as a probe; if it throws, false marks the touch unconsumed,
        // otherwise the base result comes from a second call.
        try{
            super.onTouchEvent(ev);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
            return false;
        }
        return super.onTouchEvent(ev);
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false on the exception means no interception, so the touch goes on to child
		// views.
		try{
			super.onInterceptTouchEvent(ev);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
}
