/*
 * Turns one plist dictionary into a TwoDimensionalChartInfo: name, Color and Note go to the
 * matching setters, and each entry of the Data list becomes one ChartData built from that entry's
 * single key and its numeric value.
 */
package com.galvovex.dps.view.plugins.graphicstatistic;

import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 二维数据获取类
 * 
 */
public class TwoDimensionalMapParse {

	/**
	 * 解析二维图表数据
	 * 
	 * @param map
	 * @return
	 */
	private static TwoDimensionalChartInfo workByEntry(Map<String, Object> map) {
		TwoDimensionalChartInfo twoDimensionalChartInfo = new TwoDimensionalChartInfo();
		twoDimensionalChartInfo.setName(TypeConverter.parseString(map.get("name")));
		// Color must be a String in a form Integer.decode accepts, such as "0xFF0000", "#FF0000"
		// or plain decimal.
		twoDimensionalChartInfo.setColor(Integer.decode((String) map.get("Color")));
		twoDimensionalChartInfo.setNote(TypeConverter.parseString(map.get("Note"))); // 处理注释内容
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> datamap = (List<Map<String, Object>>) map.get("Data"); //分组：二维图数据
		// Data must be present; a missing list throws here, before any ChartData is built.
		ChartData []chartDatas = new ChartData[datamap.size()];
		for (int i = 0; i < datamap.size(); i++)
		{
			ChartData chartdata ;
			try {
				Map<String, Object> data = datamap.get(i);
				Set<String> key = data.keySet();
				Iterator<String> it = key.iterator();
				// Only the first key the iterator yields is used; an empty entry gets a ChartData
				// from the no-argument constructor.
				if (it.hasNext()) { //每组有且只有一对数据充当数组
					String s = it.next();
					chartdata = new ChartData(s.toString(), TypeConverter.parseDouble(data.get(s)));
					chartDatas[i] = chartdata;
				} else {
					chartDatas[i] = new ChartData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		twoDimensionalChartInfo.setData(chartDatas);
		return twoDimensionalChartInfo;
	}
	
	protected static TwoDimensionalChartInfo getChartInfo(Map<String, Object> map) {
		return workByEntry(map);
	}
}
