/*
 * Navigation operations the activity calls on the embedded web view, which implements them, to
 * drive loading, history and toolbar state.
 */
package com.galvovex.dps.view.browser;

public interface IWebviewLinstener {
	/**
	 *
	 * 加载网址
	 */
	public void load(String url);


	/**
	 *
	 * 是否能前进
	 */
	public boolean canGoForward();


	/**
	 *
	 * 是否能后退
	 */

	public boolean canGoBack();

	/**
	 *
	 * 是否有网页
	 */

	public boolean isHasPage();

	/**
	 *
	 * 刷新
	 */

	public void reflash();

	/**
	 *
	 * 后退
	 */

	public void back();

	/**
	 *
	 * 前进
	 */

	public void forward();

}
