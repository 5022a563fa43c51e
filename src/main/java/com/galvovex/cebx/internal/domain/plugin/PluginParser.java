/*
 * Base for type-specific parsers: keeps the pixel value and journal data path set through
 * chainable setters, declares parseDocument to build a plugin of type T from a plist map, and
 * fills a plugin's animation map from its Animation_Array list.
 */
package com.galvovex.cebx.internal.domain.plugin;

import com.galvovex.cebx.internal.domain.journal.model.PluginAnimation;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class PluginParser<T extends AbsPlugin> {

	protected float pixelValue;
	protected String journalDataPath;
	
	public PluginParser<T> setPixelValue(float pixelValue) {
		this.pixelValue = pixelValue;
		return this;
	}

	public PluginParser<T> setJournalDataPath(String journalDataPath) {
		this.journalDataPath = journalDataPath;
		return this;
	}
	
	public abstract T parseDocument(Map<String, Object> map) throws Exception;
	
	/**
	 * Builds one PluginAnimation per list entry and stores the new map on the plugin, replacing
	 * any earlier one. The plugin's id, bounding box and page size are passed on as they are at
	 * call time, so set them first. An empty list gives an empty map and leaves first visibility
	 * unchanged.
	 */
	protected void setAnimations(AbsPlugin rpe, Map<String, Object> map) throws Exception {
		ArrayList<Map<String, Object>> animationList = TypeConverter.parseArrayList(map.get("Animation_Array"));
		HashMap<Integer, PluginAnimation> animations = new HashMap<>();

		for(int i=0; i < animationList.size(); i++){
			Map<String, Object> anim = animationList.get(i);
			// Only the first entry decides first visibility: action type IN with any non-null
			// event sets it false.
			if(i==0 ){
				String str=TypeConverter.parseString(anim.get("Animation_Action_Type"));
				String event=TypeConverter.parseString(anim.get("Animation_Event"));
				if("IN".equals(str) && event!=null){
					rpe.setFirstVisible(false);
				}
			}

			PluginAnimation pa = new PluginAnimation();
			pa.setPluginId(rpe.getId());
			pa.setAnimEvent(TypeConverter.parseString(anim.get("Animation_Event")));
			pa.setAnimId(TypeConverter.parseInt(anim.get("Animation_ID")));
			pa.setRelatedAnimId(TypeConverter.parseInt(anim.get("Related_Animation_ID")));
			pa.setAnimActionType(TypeConverter.parseString(anim.get("Animation_Action_Type")));
			pa.setAnimStyle(TypeConverter.parseString(anim.get("Animation_Style")));
			pa.setAnimRunTime(TypeConverter.parseFloat(anim.get("Animation_Run_Time")));
			pa.setAnimPath(TypeConverter.parseString(anim.get("Animation_Path")));
			pa.setAnimDelayTime(TypeConverter.parseFloat(anim.get("Animation_Delay_Time")));
			pa.setBoundBox(rpe.getBoundBox());
			pa.setPageWidth(rpe.getPageWidth());
			pa.setPageHeight(rpe.getPageHeight());

			//设置组件中最后一个动画
			if(animationList.size()-1 == i){
				pa.setLast(true);
			}
			// Keyed by Animation_ID, so an entry that repeats an earlier id replaces it, and the
			// map can hold fewer animations than the list.
			animations.put(new Integer(pa.getAnimId()), pa);
		}
		rpe.setPluginAnimations(animations);
	}
}
