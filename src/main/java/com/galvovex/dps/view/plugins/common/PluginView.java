package com.galvovex.dps.view.plugins.common;

import android.view.View;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * 插件的展现类,不同类型的插件展现各不相同. 规范接口
 * 
 * @param <T> 插件数据类型
 */
public interface PluginView<T extends AbsPlugin> {

	/**
	 * 将插件展现出来所需的最基本的杂项都提供好.
	 * 但是需要添加到Page上的显示内容,则需要调用.getView()获取
	 * 
	 * @param entity Model层的插件数据
	 */
	public void initialize(T entity);
	/**
	 * 在PageView中将插件加入页面所使用的View
	 * @return 插件的View
	 */
	public View getView();
	
	/**
	 * 当所属页面执行onRender方法时,该插件也执行此方法
	 */
	public void onRender();
	/**
	 * 当所属页面执行onPause方法时,该插件也执行此方法
	 */
	public void onPause();
	/**
	 * 当所属页面执行onResume方法时,该插件也执行此方法
	 */
	public void onResume();
	
	/**
	 * 执行动画
	 */
	public void playAnimation();
	
	
	/**
	 * 当所属页面执行Destroy方法时,该插件也执行此方法, 使得插件进行对外的一些清理工作
	 * 例如:当音频插件被destroy后，需要执行stop()方法，以停止音乐的播放
	 */
	public void destroy();
	 
	/**
	 * 释放掉不再需要的资源
	 */
	public void releaseResources();
}
