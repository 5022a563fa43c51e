/*
 * Turns one property map into a SlideLine in a fixed order: the common plugin fields, the slider
 * icon path, one SlideNode per Node_List entry, the playback flags, and the animations last. File
 * paths are built against the inherited journalDataPath and the bounding box against pixelValue.
 * The output therefore depends on what those two fields hold on the single shared instance that
 * getInstance returns.
 */
package com.galvovex.cebx.internal.domain.plugin.slideline;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 拖动控件
 */
public class SlideLineParser extends PluginParser<SlideLine> {
	
	/**
	 * 拖动控件解析器的实例
	 */
	private static SlideLineParser slpInstance = new SlideLineParser();	
	
	/**
	 * 获取拖动控件解析器的实例
	 * @return 拖动控件解析器的实例
	 */
	public static SlideLineParser getInstance(){
		return slpInstance;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public SlideLine parseDocument(Map<String, Object> properties) throws Exception {
		SlideLine slideLine = new SlideLine();
		slideLine.setId(TypeConverter.parseInt(properties.get("ID")));
		slideLine.setLogoPos(TypeConverter.parseString(properties.get("Logo_Pos")));
		// journalDataPath "/data/j" and Logo_Loc "logo.png" give "/data/j/logo.png"; no Logo_Loc
		// gives null, so no logo is shown.
		slideLine.setLogoLoc(TypeConverter.parseFilePath(properties.get("Logo_Loc"),this.journalDataPath));
		slideLine.setBoundBox(TypeConverter.parseBox(properties.get("Bound_Box"),super.pixelValue));		
		
		
		//滑条图标路径
		slideLine.setSliderIconPath(this.journalDataPath+File.separator+TypeConverter.parseString(properties.get("Slider_Icon_Path")));		
		//节点列表
		ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) properties
				.get("Node_List");
		
		Map<String, Object> map;
		SlideNode node;
		ArrayList<SlideNode> nodes = new ArrayList<SlideNode>();
		// Node_List is required, because its size is read with no null check. Nodes keep the order
		// of the list.
		for (int i = 0; i < list.size(); i++) {
			map = list.get(i);
			node = new SlideNode();
			// split(",") keeps spaces and drops trailing empty parts: "a.png, b.png," gives
			// ["a.png", " b.png"].
			node.setImageNames(TypeConverter.parseString(map.get("Image_Name")).split(","));// Image_Name约定以“,”分割
			node.setNodeImageDirectroy(TypeConverter.parseString(map.get("Image_Directory")),this.journalDataPath);
			// As with the slider icon path above, the audio path is joined by plain concatenation
			// rather than parseFilePath: "/data/j" and "n1.mp3" give "/data/j/n1.mp3" where the
			// separator is "/".
			node.setNodeAudioPath(this.journalDataPath+File.separator+TypeConverter.parseString(map.get("Audio_Path")));
			node.setNodeName(TypeConverter.parseString(map.get("Node_Name")));
			node.setNodeValue(TypeConverter.parseFloat(map.get("Node_Value")));
			nodes.add(node);
		}
		slideLine.setNodes(nodes);
		//是否自动播放
		slideLine.setAutoPlay(TypeConverter.parseBoolean(properties.get("Auto_Play"), false));// 默认false
		//延迟自动播放时长
		slideLine.setDelayTime(TypeConverter.parseFloat(properties.get("Delay_Time")));
		//是否显示滑条
		slideLine.setShowSliderLine(TypeConverter.parseBoolean(properties.get("Show_Slider_Line"), true));// 默认true
		//动画
		setAnimations(slideLine,properties);
		return slideLine;
	}
}
