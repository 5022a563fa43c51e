package com.galvovex.dps.view.controlpanel.music.piano;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One keyboard of the piano screen: it draws the activity's keys (white ones first, so the black
 * ones lie on them) and hands each finger's touches to the keys, which play their sounds.
 */
public class PianoView extends View {

	/** The white keys labelled with their C: C1 is key 2, then every seventh white key. */
	public static final List<Integer> tagList = Arrays.asList(2, 9, 16, 23, 30, 37, 44, 51);

	private final PianoActivity activity;

	public PianoView(PianoActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ArrayList<PianoKey> keys = activity.keySet;
		for (int i = 0; keys != null && i < keys.size(); i++) {
			keys.get(i).drawSelf(canvas, i);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ArrayList<PianoKey> keys = activity.keySet;
		if (keys == null) {
			return false;
		}
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			for (PianoKey key : keys) {
				key.keyDownAction(this, event.getX(index), event.getY(index));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for (int p = 0; p < event.getPointerCount(); p++) {
				for (PianoKey key : keys) {
					key.keyMoveAction(this, event.getX(p), event.getY(p), event.getPointerId(p));
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			for (PianoKey key : keys) {
				if (key.isInArea(event.getX(index), event.getY(index))) {
					key.keyUpAction(this, event.getX(index), event.getY(index));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (PianoKey key : keys) {
				key.keyUpAction(this, event.getX(), event.getY());
			}
			break;
		default:
			break;
		}
		return true;
	}
}
