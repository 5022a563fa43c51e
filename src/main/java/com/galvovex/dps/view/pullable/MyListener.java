/*
 * Stands in for real refresh and load work. Each callback creates a Handler on the calling
 * thread's Looper, so that thread must have one, and posts an empty message. Five seconds later
 * the layout is told the request finished, with code 0.
 */
package com.galvovex.dps.view.pullable;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * <p>Description: 上拉下拉监听Handler</p>
 */
@SuppressLint("HandlerLeak")
public class MyListener  implements PullToRefreshLayout.OnRefreshListener{
	
	/**
	 * 刷新
	 * 
	 * @param pullToRefreshLayout
	 */
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		
		new Handler() {
			// Runs five seconds after onRefresh, on the thread that called it.
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * 加载
	 * 
	 * @param pullToRefreshLayout
	 */
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}
}
