/*
 * Turns a multi-finger drag into book-navigation callbacks. A TranslateGesture tracks the drag.
 * The first translation seen while more than one pointer is down switches the gesture into its
 * pulled-out state, holds detection for it and reports start. Later translations report the
 * translation point, and lifting the last pointer reports end. doRestart clears the pulled-out
 * state and sets up the translate detector again, so each navigation drag begins after a restart.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.TranslateGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.ui.general.ReaderUi;

public class NavigationGesture extends ViewGesture {
	
	public interface OnBookNavigatInfoListener
	{
	    public void onBookNavigatInfo(float leftTopPercent, float rightBottomPercent);
		public void onBookNavigatInfoStart();
		public void onBookNavigatInfoEnd();
	}
	
    private final TranslateGesture mTranslateGesture = new TranslateGesture();

    /**
     * Set when a multi-pointer drag begins and cleared only by doRestart, so every later
     * translation and the final ACTION_UP go to the listener.
     */
    private boolean mPulledOut = false;
    
    private OnBookNavigatInfoListener mListener = null;

    public NavigationGesture(OnBookNavigatInfoListener listener)
    {
        mListener = listener;
    }
    
    @Override
    public void doDetect(View view, final MotionEvent event, boolean captured, final GestureListener listener) {

        // Detect translate
        mTranslateGesture.detect(view, event, captured, new TranslateGesture.GestureListener() {
            @Override
            public void onTouchUp(View v, PointF upPoint) {
            }

            @Override
            public void onTouchDown(View v, PointF downPoint) {
            }

            @Override
            public void onTouchCancel(View v, PointF cancelPoint) {
            }

            @Override
            public void onTranslate(ViewGesture sender, View view, PointF o, PointF t) {
                if (!mPulledOut) {
                    // Reads the outer event captured by the callback, so a one-finger drag never
                    // starts navigation.
                    if (event.getPointerCount() > 1)
                    {
                        mPulledOut = true;
                        holdDetecting(true);
                        skipNextDetecting(true);
                        mListener.onBookNavigatInfoStart();
                    }
                } else {
                    // Passes the translation point's x and y as the two listener values.
                    mListener.onBookNavigatInfo(t.x, t.y);
                }
            }
        });
        
        // ACTION_UP comes only when the last pointer lifts, so raising one of several fingers does
        // not end navigation.
        if(mPulledOut && event.getActionMasked() == MotionEvent.ACTION_UP)
        {
            mListener.onBookNavigatInfoEnd();
        }
    }

    @Override
    public void doRestart(View view, boolean force) {
        mPulledOut = false;
        // The translate detector restarts when a forced restart is asked for or when it has
        // stopped detecting. It then gets the paging touch slop and an angle window of -30 to 30.
        mTranslateGesture.restart(view, force || !mTranslateGesture.keepDetecting());
        mTranslateGesture.setTranslateSlop(ReaderUi.getScaledPagingTouchSlop(view.getContext()));
        mTranslateGesture.setMinAngle(-30.0f);
        mTranslateGesture.setMaxAngle(30.0f);
    }
}
