/*
 * Hosts one ModalPagesController whose content view becomes this controller's own view. The stack
 * is added as a sub controller and activated at construction. The push and popup methods call
 * activate on the stack again and then forward the call, returning its result. The home-view,
 * page-count and back-to-home methods forward directly without activating.
 */
package com.syteria.reader.ui;

import android.view.View;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;

/**
 * 承载一个场景的Controller，把页堆叠控制器作为唯一子Controller，页面的弹入都交给它处理。
 */
public class SceneController extends Controller
{
	private final ModalPagesController mPagesController;

	public SceneController(ManagedContextBase context)
	{
		super(context);
		mPagesController = new ModalPagesController(getContext());
		setContentView(mPagesController.getContentView());
		addSubController(mPagesController);
		activate(mPagesController);
	}

	public View getHomeView()
	{
		return mPagesController.getHomeView();
	}

	public void setHomeView(View view)
	{
		mPagesController.setHomeView(view);
	}

	public int getPageCount()
	{
		return mPagesController.getPageCount();
	}

	public boolean pushPage(Controller page)
	{
		// Every push or popup goes through activate first. backToHome and backToHomeSmoothly skip
		// it.
		activate(mPagesController);
		return mPagesController.pushPage(page);
	}

	public boolean pushPageSmoothly(Controller page, Runnable onFinish)
	{
		activate(mPagesController);
		return mPagesController.pushPageSmoothly(page, onFinish);
	}
	
	public boolean pushFloatingPage(Controller page)
	{
	    activate(mPagesController);
	    return mPagesController.pushFloatingPage(page);
	}
	
	public boolean pushFloatingPageSmoothly(Controller page, Runnable onFinish)
	{
	    activate(mPagesController);
	    return mPagesController.pushFloatingPageSmoothly(page, onFinish);
	}

	public boolean showPopup(Controller popup)
	{
		activate(mPagesController);
		return mPagesController.showPopup(popup);
	}

	public boolean showPopupSmoothly(Controller popup, Runnable onFinish)
	{
		activate(mPagesController);
		return mPagesController.showPopupSmoothly(popup, onFinish);
	}

	public boolean pushHalfPage(Controller page)
	{
		activate(mPagesController);
		return mPagesController.pushHalfPage(page);
	}

	public boolean pushHalfPageSmoothly(Controller page, Runnable onFinish)
	{
		activate(mPagesController);
		return mPagesController.pushHalfPageSmoothly(page, onFinish);
	}

	public boolean backToHome()
	{
		return mPagesController.bringHomeToTop();
	}

	public boolean backToHomeSmoothly(Runnable onFinish)
	{
		return mPagesController.bringHomeToTopSmoothly(onFinish);
	}
}
