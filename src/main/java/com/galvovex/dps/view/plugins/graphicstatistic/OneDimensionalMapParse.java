package com.galvovex.dps.view.plugins.graphicstatistic;

import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * 一维数据获取类: the keys of TwoDimensionalMapParse, with one value in "Data".
 */
public class OneDimensionalMapParse {

	protected static OneDimensionalChartInfo getChartInfo(Map<String, Object> map) {
		OneDimensionalChartInfo info = new OneDimensionalChartInfo();
		info.setName(TypeConverter.parseString(map.get("name")));
		info.setColor(Integer.decode((String) map.get("Color")));
		info.setNote(TypeConverter.parseString(map.get("Note")));
		info.setPercentSize(TypeConverter.parseDouble(map.get("Data")));
		return info;
	}
}
