/*
 * Base click listener that passes button presses and plugin actions to StatisticDataUtil, each
 * stamped with the current time and the page index read from ReaderPageView.PAGE_NUM_INDEX at the
 * moment of the call; subclasses still implement onClick.
 */
package com.galvovex.dps.view.plugins.common;

import android.view.View;

import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;

import java.util.HashMap;

public abstract class ButtonOnClickListener implements View.OnClickListener {

	/**
	 * 上报按钮点击信息
	 */
	public void readButtonInfo(final int buttonName) {
		// A button value of -1 sends nothing; any other value is reported.
		if(buttonName!=-1){
			StatisticDataUtil.readButtonInfo(buttonName, System.currentTimeMillis(), ReaderPageView.PAGE_NUM_INDEX);
		}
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
