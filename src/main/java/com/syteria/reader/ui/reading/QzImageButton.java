/*
 * Turns press-and-hold into a repeating callback. After a 500 ms hold the listener fires, then
 * again every 100 ms, and lifting the finger fires it once more, so a tap shorter than 500 ms
 * gives exactly one call. With no listener set, or with the button disabled, touches go straight
 * to ImageButton.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class QzImageButton extends ImageButton {
	
	public interface OnKeepLongPressListener
	{
		public void onKeepLongPress();
	}

	public QzImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QzImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QzImageButton(Context context) {
		super(context);
	}
	
	public final int ON_KEEPLONGPRESS_MSG = 0;
	private boolean bKeepOnLongPress = false;
	private long SEND_MSG_DELAYMILLIS = 100;
	private OnKeepLongPressListener mListener;
	
	// Repeats the long-press callback while the button stays pressed.
	private Handler mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == ON_KEEPLONGPRESS_MSG && mListener != null) {
					mListener.onKeepLongPress();
				}
				// The handler reposts itself on each message while the hold lasts, which produces
				// the 100 ms repeat.
				if (bKeepOnLongPress) {
					mHandler.sendEmptyMessageDelayed(ON_KEEPLONGPRESS_MSG, SEND_MSG_DELAYMILLIS);
				}
			}
	};
		
	public void setOnKeepLongPressListener(OnKeepLongPressListener listener)
	{
		mListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListener != null && isEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				bKeepOnLongPress = true; 
				if (mHandler != null) {
					// Queued messages are cleared first so that a quick second press cannot leave
					// two chains running.
					mHandler.removeMessages(ON_KEEPLONGPRESS_MSG);
					mHandler.sendEmptyMessageDelayed(ON_KEEPLONGPRESS_MSG, 5 * SEND_MSG_DELAYMILLIS);
				}
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP
					|| event.getAction() == MotionEvent.ACTION_POINTER_2_UP
					|| event.getAction() == MotionEvent.ACTION_POINTER_3_UP) {
				if (mHandler != null) {
					mHandler.removeMessages(ON_KEEPLONGPRESS_MSG);
				}
				
				// The flag is true only while a press is in progress, so the final callback fires
				// once per press.
				if(bKeepOnLongPress)
				{
				    bKeepOnLongPress = false; 
				    mListener.onKeepLongPress();
				}
			}
			
			// A cancelled gesture stops the repeat without giving the final callback.
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				bKeepOnLongPress = false;
				if (mHandler != null) {
					mHandler.removeMessages(ON_KEEPLONGPRESS_MSG);
				}
			}
			// Both branches hand the event to ImageButton, which keeps normal click and
			// pressed-state behaviour.
			return super.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}
	
}
