package com.galvovex.dps.view.laserpen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Laser pointer over the page: a red dot with a glow follows the finger while it touches the
 * screen and disappears when it lifts.
 */
public class LaserPenView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float x, y;
	private boolean down;

	public LaserPenView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		int action = event.getAction();
		down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!down) {
			return;
		}
		paint.setColor(Color.argb(80, 255, 0, 0));
		canvas.drawCircle(x, y, 24, paint);
		paint.setColor(Color.RED);
		canvas.drawCircle(x, y, 10, paint);
	}
}
