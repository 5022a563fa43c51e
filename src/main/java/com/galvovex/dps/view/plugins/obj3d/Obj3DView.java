/*
 * Frame layout that hosts a 3D model viewer, either as a page plugin or inside an annotation
 * dialog. As a plugin, initialize records the entity, its animation and its box layout. onRender
 * then creates the GL child and registers with the reader's page and button listener lists, and
 * releaseResources removes both and destroys the GL child. The annotation path,
 * init3DViewFromPostil, skips initialize and builds a full-size annotation view instead. The state
 * field follows these steps from NOSTART to FINISH and back.
 */
package com.galvovex.dps.view.plugins.obj3d;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.obj3D.Obj3D;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.IGeneralBtnEventListener;
import com.galvovex.dps.view.plugins.common.IPageViewEventListener;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.obj3d.view.Annotation3DView;
import com.galvovex.dps.view.plugins.obj3d.view.GLESFrameLayout;
import com.galvovex.dps.view.plugins.obj3d.view.IOnClickBtnListener;
import com.galvovex.dps.view.plugins.obj3d.view.Plugins3DView;

public class Obj3DView extends FrameLayout implements PluginView<Obj3D>,
		IPageViewEventListener, IGeneralBtnEventListener {
	public enum Obj3DViewState {
		NOSTART, // 还没有生成
		LONDING, // 已初始化，尚未完成onRender
		FINISH
		//onRender调用完成
	}

	private static final String TAG = "Obj3DView";
	private AnimationPair mAnimationPair = null;

	private Obj3DViewState state = Obj3DViewState.NOSTART;

	private ReaderLayout mReaderLayout;
	private Context mContext;
	private GLESFrameLayout mGlesViewHandler;
	private Obj3D mEntity;

	public Obj3DView(Context context) {
		super(context);
		this.mContext = context;
		state = Obj3DViewState.NOSTART;
	}

	@Override
	public void initialize(Obj3D entity) {
		LogTag.i(TAG, "当前的组件是3D组件");
		state = Obj3DViewState.LONDING;
		mEntity = entity;
		mAnimationPair = AnimationUtil.getAnimationPair(
				entity.getPluginAnimations(), entity.getPageWidth(),
				entity.getPageHeight());
		setLayoutParams(getLayoutParams(this.mEntity.getBoundBox()));
	}

	/**
	 * Needs initialize first, since it reads mEntity. An existing but detached GL view is only
	 * re-added, keeping its state.
	 */
	public void init3DView() {
		if (mGlesViewHandler == null) {
			mGlesViewHandler = new Plugins3DView(mContext, mEntity.getId()
					+ "", mEntity.getObj3DFilePath(),
					mEntity.getInitAngleDegree(), mEntity.getInitScale());
			mGlesViewHandler.setAllowScale(mEntity.getAllowScale());
			mGlesViewHandler.setRotateStyle(mEntity.getRotateStyle());
			addView(mGlesViewHandler);
		} else if (indexOfChild(mGlesViewHandler) == -1) {
			addView(mGlesViewHandler);
		}
	}
	
	
	/**
	 * 显示批注上的3D文件
	 */
	public void init3DViewFromPostil(String absolutePath , IOnClickBtnListener listener){
		// Unlike init3DView it needs no entity, and the GL view fills the whole layout.
		if(mGlesViewHandler == null){
			mGlesViewHandler = new Annotation3DView(mContext, listener , "234", absolutePath);
			mGlesViewHandler.setAllowScale(true);
			FrameLayout.LayoutParams fm = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(mGlesViewHandler,fm);
		}else if(indexOfChild(mGlesViewHandler) == -1){
			addView(mGlesViewHandler);
		}
		this.initListener();
		this.state = Obj3DViewState.FINISH;
		mGlesViewHandler.bringToFront();
	}

	/**
	 * Box size and margins become left-gravity frame params: a 300x200 box with margins 40 and 60
	 * sits 40 px from the left and 60 px from the top.
	 */
	private LayoutParams getLayoutParams(Box box) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				box.getWidth(), box.getHeight(), Gravity.LEFT);
		lp.leftMargin = box.getLeftMargin();
		lp.topMargin = box.getTopMargin();
		return lp;
	}

	/**
	 * Registers only when hosted by a ReaderActivity; other contexts get no page or button events.
	 */
	public void initListener() {
		if (mContext instanceof ReaderActivity) {
			mReaderLayout = ((ReaderActivity) mContext).getReaderLayout();
			mReaderLayout.addPageViewEventListener(this);
			((ReaderActivity) mContext).getmIGBElist().add(this);
		}
	}

	@Override
	public void onRender() {
		this.init3DView();
		this.initListener();
		this.state = Obj3DViewState.FINISH;
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * The pause, resume, page-selected and slide-finish callbacks do nothing here.
	 */
	@Override
	public void onPause() {

	}

	@Override
	public void destroy() {
		releaseResources();
	}

	

	/**
	 * Needs initialize first, which builds mAnimationPair.
	 */
	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	@Override
	public void releaseResources() {
		// Undoes initListener and init3DView. Because mGlesViewHandler is nulled, a later onRender
		// or open builds a fresh GL view, and a repeat call skips the GL teardown.
		getView().clearAnimation();

		if (mReaderLayout != null) {
			mReaderLayout.removePageViewEventListener(this);
		}
		if (mContext instanceof ReaderActivity) {
			// 释放组件占有的所有资源
			((ReaderActivity) mContext).getmIGBElist().remove(this);
		}
		if (mGlesViewHandler != null) {
			removeView(mGlesViewHandler);
			mGlesViewHandler.onDestory();
			mGlesViewHandler = null;
		}
		this.state = Obj3DViewState.NOSTART;
	}

	@Override
	public void onPageSelected() {
	
	}

	@Override
	public void onPageSlideListener() {
		// The start of a page slide is passed on to the GL view as onPageSlide(true).
		if (mGlesViewHandler != null) {
			mGlesViewHandler.onPageSlide(true);
		}
	}

	@Override
	public void onPageSlideFinish(boolean finish) {

	}

	@Override
	public void generalButtonClick(boolean state) {
		// Forwards the reader's general button state to the GL view.
		mGlesViewHandler.onGenelButtonClick(state);
	}

	@Override
	public void onResume() {
		
	}
}
