package com.galvovex.dps.view.glossary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search box whose right-hand drawable is a button: a tap on it calls the OnDrawableClick.
 */
public class SearchEditText extends EditText {

	public interface OnDrawableClick {
		void onClick();
	}

	private OnDrawableClick onDrawableClick;

	public SearchEditText(Context context) {
		super(context);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawableClick(OnDrawableClick onDrawableClick) {
		this.onDrawableClick = onDrawableClick;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (event.getAction() == MotionEvent.ACTION_UP && right != null && onDrawableClick != null
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			onDrawableClick.onClick();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
