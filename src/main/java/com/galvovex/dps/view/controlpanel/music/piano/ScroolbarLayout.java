/*
 * A LinearLayout that takes every touch it gets and, on each event, sets whether its parent may
 * intercept touches, using the flag set by setRequestDisallow.
 */
package com.galvovex.dps.view.controlpanel.music.piano;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

//此　ScroolbarLayout用来解决通过ScroolbarLayout滑动TextView时父容器ViewGroup拦截onTouchEvent事件的问题。
public class ScroolbarLayout extends LinearLayout  {

    public ScroolbarLayout(Context context) {
        super(context);
    }

    private boolean isDisAllow;

    public void setRequestDisallow(boolean isDisAllow) {
        this.isDisAllow = isDisAllow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)                //重载父类的onTouchEvent方法，当滑动本视图的时候，修改父容器是否拦截onTouchEvent事件
    {
        // Passes the inverse flag: true lets the parent intercept again, false blocks it.
        getMyView().getParent().requestDisallowInterceptTouchEvent(!isDisAllow);    
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
    
    public ScroolbarLayout getMyView()
    {
        return this;
    }
}
