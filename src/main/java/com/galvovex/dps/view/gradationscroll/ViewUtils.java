/*
 * Two static view helpers: one scrolls a ScrollView so that a given child view ends up at its top
 * edge, and the other limits a TextView to three lines and shows a separate view when the text
 * runs longer.
 */
package com.galvovex.dps.view.gradationscroll;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

public class ViewUtils {
	
	
	/**
     * 滚动到该view的位置
     * @param scrollView
     * @param view
     */
    public static void scrollToView(final ScrollView scrollView, final View view) {

        // The work is posted so that it runs after the pending layout pass, when on-screen
        // coordinates are valid.
        scrollView.post(new Runnable() {

            @Override
            public void run() {


                int[] location = new int[2];
                view.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
                int[] scrollLocation = new int[2];
                scrollView.getLocationOnScreen(scrollLocation);
                // The offset is the view's distance below the scroll view's top edge plus the
                // current scroll; for example, a view at screen y 900, a scroll view at y 200 and
                // scrollY 300 give 1000.
                int offset1 = location[1] - scrollLocation[1] + scrollView.getScrollY();
                Log.i("", "scrollToView offset: " + offset1);
                // A view above the scroll view's top can give a negative offset, so it is clamped
                // to the start.
                if(offset1 < 0){
                	offset1 = 0;
                }
                scrollView.smoothScrollTo(0, offset1);
            }
        });
    }
    
    public static void setTextMore(final TextView tvIngredients, final TextView tvMore){
    	
    	ViewTreeObserver vto = tvIngredients.getViewTreeObserver();   
    	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {   
    		@Override  
    		public void onGlobalLayout() {  
    			Log.i("", "onGlobalLayout");
    			ViewTreeObserver obs = tvIngredients.getViewTreeObserver();   
    			// The listener removes itself first so it runs once; setMaxLines triggers another
    			// layout that would otherwise call it again.
    			obs.removeGlobalOnLayoutListener(this);   
    			// getLineCount is only meaningful after layout, which is why this check waits for
    			// the global layout callback.
    			if (tvIngredients.getLineCount() > 3) {   
    				Log.i("", "onGlobalLayout 111");
    				tvIngredients.setMaxLines(3);   
    				tvMore.setVisibility(View.VISIBLE);   
    			} else {   
    				tvMore.setVisibility(View.GONE); 
    			}   
    		}   

    	});
    }
}
