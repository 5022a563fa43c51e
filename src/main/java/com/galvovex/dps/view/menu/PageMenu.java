/*
 * Owns a reader top menu and a bottom menu, attaches both to the ReaderActivity content view, and
 * runs an auto-hide timer through one shared Handler. show() reveals the top menu and queues
 * message 0 for later. When that message fires, the menu closes only if it is still showing and
 * auto-hide is on. close() removes any pending message 0. Both menus get the same Handler, so they
 * can cancel or re-post that message themselves. releaseResource() must come last, since it nulls
 * the Handler and both menus.
 */
package com.galvovex.dps.view.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.core.readerpage.ReaderActivity;

public class PageMenu {

    private final static String TAG = "PageMenu";

    private ReaderPageTopMenu mPageTopMenu = null;
    private PageBottomMenu    mPageBottomMenu = null;
    private boolean isShow =  false;
    private boolean isAutoHide = true;
    
    /**
     * Auto-hide delay in milliseconds, so the top menu closes ten seconds after show() unless
     * message 0 is removed first.
     */
    private final static int PAGE_MENU_DELAY_TIME = 10000;
    /**定时关闭浮层handler*/
	private Handler mHandler=new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isShow && isAutoHide){
				close();
			}
		}	
	};
    
    
    /**
     * The context must be a ReaderActivity, or the casts throw ClassCastException. The top menu
     * spans the full width at the frame's default top position. The bottom menu is pinned to the
     * bottom-right corner.
     */
    public PageMenu(Context context, Cover cover){
        
        if(mPageTopMenu == null){
            mPageTopMenu = new ReaderPageTopMenu(context, cover);
            ((ReaderActivity)context).addContentView(mPageTopMenu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mPageTopMenu.setHandler(mHandler);
        }
        
        if(mPageBottomMenu == null){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT; 
            mPageBottomMenu = new PageBottomMenu(context);
            ((ReaderActivity)context).addContentView(mPageBottomMenu, params);
            mPageBottomMenu.setHandler(mHandler);
        }
        
    }
    
    public void setAllButtonClick(ReaderPageTopMenu.ButtonOnClick btnButtonOnClick){
        mPageTopMenu.setAllButtonClick(btnButtonOnClick);
        mPageBottomMenu.setAllButtonClick(btnButtonOnClick);
    }
    
    public boolean isShow(){
        return isShow;
    }
    
    public void setAutoHide(boolean x){
    	isAutoHide = x;
    }
    
    public void show(){
        mPageTopMenu.showView();
        isShow = true;
        mHandler.sendEmptyMessageDelayed(0, PAGE_MENU_DELAY_TIME);
    }
    
    public void close() {
    	mPageTopMenu.clearView();
    	isShow = false;
    	mHandler.removeMessages(0);
    }
    
    public void releaseResource() {
    	if (mHandler != null) {
    		
    		// Pending messages are removed before the Handler is dropped, so a queued auto-hide
    		// cannot call close() on the menus that are nulled below.
    		mHandler.removeMessages(0);
    		mHandler = null;
    	}
    	
    	if (mPageTopMenu != null) {
    		mPageTopMenu.releaseResource();
    		mPageTopMenu.removeAllViews();
    		mPageTopMenu = null;
    	}
    	
    	if (mPageBottomMenu != null) {
    		
    		mPageBottomMenu.releaseResource();
    		mPageBottomMenu.removeAllViews();
    		mPageBottomMenu = null;
    	}
    }
    
	/**
	 * @return the mPageTopMenu
	 */
	public ReaderPageTopMenu getPageTopMenu() {
		return mPageTopMenu;
	}
	
	/**
	 * @return the mPageBottomMenu
	 */
	public PageBottomMenu getPageBottomMenu() {
		return mPageBottomMenu;
	}
    
}
