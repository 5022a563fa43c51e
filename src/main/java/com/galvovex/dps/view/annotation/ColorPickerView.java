package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour palette: the hues run left to right, full colour at the top fading to white at the
 * bottom. A touch picks the colour under the finger.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private OnColorChangedListener listener;
	private final Paint paint = new Paint();

	public ColorPickerView(Context context) {
		super(context);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	private int colorAt(float x, float y) {
		float hue = 360f * Math.max(0, Math.min(x, getWidth() - 1)) / Math.max(1, getWidth());
		float sat = 1f - Math.max(0, Math.min(y, getHeight())) / Math.max(1, getHeight());
		return Color.HSVToColor(new float[] { hue, sat, 1f });
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int step = 4;
		for (int x = 0; x < getWidth(); x += step) {
			for (int y = 0; y < getHeight(); y += step) {
				paint.setColor(colorAt(x, y));
				canvas.drawRect(x, y, x + step, y + step, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener != null) {
			listener.onColorChanged(colorAt(event.getX(), event.getY()));
		}
		return true;
	}
}
