/*
 * Builds a GraphicStatistic from a property map through one shared instance. It sets the id and
 * bounding box first, then style, speed, orientation, text colour, data path and two flags, and
 * the animations last.
 */
package com.galvovex.cebx.internal.domain.plugin.stats;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * 图形统计插件解析器
 * 
 */
public class GraphicStatisticParser extends PluginParser<GraphicStatistic> {
	/**
	 * 图形统计插件解析器的实例
	 */
	private static GraphicStatisticParser gspInstance = new GraphicStatisticParser();

	/**
	 * 获取图形统计插件解析器的实例
	 * 
	 * @return 图形统计插件解析器的实例
	 */
	public static GraphicStatisticParser getInstance() {
		return gspInstance;
	}

	@Override
	public GraphicStatistic parseDocument(Map<String, Object> properties)
			throws Exception {
		GraphicStatistic gs = new GraphicStatistic();
		gs.setId(TypeConverter.parseInt(properties.get("ID")));
		gs.setBoundBox(TypeConverter.parseBox(properties.get("Bound_Box"), super.pixelValue));
		
		gs.setStyle(TypeConverter.parseString(properties.get("Style")));// 风格*
		// The fallbacks "NORMAL" and "VERTICAL" match the field initializers in GraphicStatistic,
		// so an absent key gives the same value either way.
		gs.setSpeed(TypeConverter.parseString(properties.get("Speed"),"NORMAL"));// 速度
		gs.setOrientation(TypeConverter.parseString(properties.get("Orientation"),"VERTICAL"));// 方向
		
		// -16777216 is 0xFF000000 as a signed int. It sits in the second-argument place where the
		// other calls here pass their defaults.
		gs.setTextColor(
				TypeConverter.parseRGBColor(properties.get("Text_Color"),-16777216));// 文字颜色
		
		gs.setDatePath(TypeConverter.parseFilePath(properties.get("Data_Path"),this.journalDataPath));// 数据文件路径*
		gs.setTextAnimation(TypeConverter.parseBoolean(properties.get("Text_Animation"), true));//是否显示文字动画
		gs.setIs3D(TypeConverter.parseBoolean(properties.get("3D"), true));//是否显示3D
		setAnimations(gs, properties);
		return gs;

	}

}
