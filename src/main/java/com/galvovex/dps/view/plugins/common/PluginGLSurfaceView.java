/*
 * GLSurfaceView base for plugins that draw with OpenGL, adding plugin-action reporting to
 * StatisticDataUtil; each report carries the current time and the page index read from
 * ReaderPageView.PAGE_NUM_INDEX at call time.
 */
package com.galvovex.dps.view.plugins.common;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;

import java.util.HashMap;

public class PluginGLSurfaceView extends GLSurfaceView {

	public PluginGLSurfaceView(Context context) {
		super(context);
	}
	
	/**
	 * 上报插件触发规则的插件动作信息
	 * @param behaviorName 执行内容
	 * @param behavior  插件行为参数
	 * @param pluginId  插件id
	 */
	public void readPluginInfo(final int behaviorName, final HashMap<String, Object> behavior, final int pluginId) {
		StatisticDataUtil.readPluginInfo(behaviorName, System.currentTimeMillis(), behavior, pluginId,ReaderPageView.PAGE_NUM_INDEX );
	}
}
