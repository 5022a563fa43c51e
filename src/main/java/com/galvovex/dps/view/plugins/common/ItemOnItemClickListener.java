/*
 * Base item-click listener for adapter views that adds plugin-action reporting to
 * StatisticDataUtil, with the current time and the page index read from
 * ReaderPageView.PAGE_NUM_INDEX at call time; subclasses implement onItemClick.
 */
package com.galvovex.dps.view.plugins.common;

import android.widget.AdapterView;

import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;

import java.util.HashMap;

public abstract class ItemOnItemClickListener implements AdapterView.OnItemClickListener {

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
