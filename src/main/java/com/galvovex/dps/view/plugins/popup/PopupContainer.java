/*
 * Builds the elements of one popup from its item list and shows, hides or resets them together.
 * IMAGE, INTERACT and PAGE items become PopupImage, PopupInteract and PopupPage elements. respond
 * toggles between show and dismiss. show loads the interact elements and fires the page intents,
 * creates a PopupAnimationManager over mAnimations and animationPluginViews the first time, shows
 * the plugins that have no animation, starts the first animation level, and then shows every
 * element.
 */
package com.galvovex.dps.view.plugins.popup;

import android.content.Context;

import com.galvovex.cebx.internal.domain.journal.model.PluginAnimation;
import com.galvovex.cebx.internal.domain.plugin.popup.PopupItems;
import com.galvovex.cebx.internal.domain.plugin.popup.PopupObjects;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.outline.OutlineView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 弹出窗口的内容容器，管理其中的图片、交互、页面等元素及其动画
 */
public class PopupContainer {
	
	private OutlineView.OutlineOnClickListener outlineOnClickListener;

	private static final String TAG = "PopupContariner";
	
	private boolean mIsDisplay = false;  //此处PopupContainer为单位
	private Context mContext;
	private int mPageWidth;
	private int mPageHeight;
	private int mPopupElementNum;
	private ArrayList<PopupElement> mPopupElements; //元素
	/**
	 * Public maps filled from outside. The animation manager sorts mAnimations into levels only
	 * when the first show creates it, so entries added afterwards never join a level.
	 */
	public HashMap<Integer, PluginAnimation> mAnimations = new HashMap<Integer, PluginAnimation>();
	public HashMap<Integer, PopupInteractFrameLayout> mPluginViews = new HashMap<Integer, PopupInteractFrameLayout>();
	public HashMap<Integer, PluginView<?>> animationPluginViews =
            new HashMap<Integer, PluginView<?>>();
	private PopupAnimationManager popupAnimationManager;
	private static final String TYPE_IMAGE = "IMAGE";
	private static final String TYPE_INTERACT = "INTERACT";
	private static final String TYPE_PAGE = "PAGE";
	
	/**
	 * Elements keep the popup item order, and other item types are skipped. The loops below run
	 * over the elements that were built.
	 */
	public PopupContainer(PopupContentView popupContentView, Context context, 
			PopupObjects popupObj, OutlineView.OutlineOnClickListener outlineOnClickListener,
			int pageWidth, int pageHeight) {
		mContext = context;
		mPageWidth = pageWidth;
		mPageHeight = pageHeight;	
		this.outlineOnClickListener = outlineOnClickListener;
		
		// mPopupElementNum is the declared item count, not the number of built elements, and the
		// loop reads that many items from the list.
		mPopupElementNum = popupObj.getObjectNum();
		mPopupElements = new ArrayList<PopupElement>();
		for(int i=0; i<mPopupElementNum; i++){
			PopupItems tPI = popupObj.getPopupItems().get(i);
			if(TYPE_IMAGE.equals(tPI.getObjectType())){
				PopupElement tPE = new PopupImage(popupContentView, this, mContext, tPI);
				mPopupElements.add(tPE);
			}
			else if(TYPE_INTERACT.equals(tPI.getObjectType())){
				PopupElement tPE = new PopupInteract(popupContentView, this, mContext, tPI,outlineOnClickListener);
				mPopupElements.add(tPE);
			}
			else if(TYPE_PAGE.equals(tPI.getObjectType())){
				PopupElement tPE = new PopupPage(mContext, tPI,outlineOnClickListener);
				mPopupElements.add(tPE);
			}			
		}
	}
	
	public void respond(){
		// The flag flips first, so the first call shows and the next one dismisses; reset sets it
		// back to false.
		mIsDisplay = !mIsDisplay;
		LogTag.d(TAG, "mIsDisplay = " + mIsDisplay);
		if(mIsDisplay)
			show();
		else
			dismiss();
	}

	public void show() {
		
		for(int i=0; i<mPopupElements.size(); i++){
			if(mPopupElements.get(i) instanceof PopupInteract) {
				((PopupInteract)mPopupElements.get(i)).load();
			}else if(mPopupElements.get(i) instanceof PopupPage){
				((PopupPage)mPopupElements.get(i)).intent();
			}
		}
		
		
		if (popupAnimationManager == null) {
			popupAnimationManager = new PopupAnimationManager(mAnimations,
					animationPluginViews, mPageWidth, mPageHeight);
		}

		// resetData stops and hides every animated plugin view and rewinds to level 0 before
		// anything is shown, so a repeated show starts from the same state.
		popupAnimationManager.resetData();

		/**
		 * 显示无动画plugin
		 */
		popupAnimationManager.showNoAnimPluginView();
		/**
		 * 播放加载页面时动画
		 */
		popupAnimationManager.playPageLoadAnimation();
		
		
		// Elements are shown only after the first animation level has been started.
		for(int i=0; i<mPopupElements.size(); i++)
			mPopupElements.get(i).show();
	}

	/**
	 * mIsDisplay is left unchanged, so calling this directly does not alter what the next respond
	 * does.
	 */
	public void dismiss() {
		
		if (popupAnimationManager != null) {
			popupAnimationManager.resetData();
		}
		for(int i=0; i<mPopupElements.size(); i++)
			mPopupElements.get(i).dismiss();
	}
	
	public void onRender(){
		
	}
	
	/**
	 * 初始化
	 * 
	 */
	public void reset() {
		
		mIsDisplay = false;
		
		if (popupAnimationManager != null) {
			popupAnimationManager.resetData();
		}
		
		for(int i=0; i<mPopupElements.size(); i++)
			mPopupElements.get(i).reset();
	}

	public boolean isDisplay() {
		return mIsDisplay;
	}
	
	/**
	 * Elements are reset here, not destroyed; releaseResources is what calls each element's
	 * destroy.
	 */
	public void destroy() {
		/**
		 * 进行与reset相同的操作
		 */
		reset();
		
	}

	public void releaseResources() {
		for(int i=0; i<mPopupElements.size(); i++)
			mPopupElements.get(i).destroy();
	}

	public int getPopupElementNum() {
		return mPopupElementNum;
	}

}
