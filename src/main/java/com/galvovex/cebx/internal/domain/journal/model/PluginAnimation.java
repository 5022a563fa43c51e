/*
 * Describes one animation attached to a plugin. String constants name the keys and allowed values
 * for event, action type, style, run and delay time, ids and path. The instance fields hold one
 * set of these values plus the plugin's bound box, page size and plugin id. The setters only store
 * values and accept any string or number without checking it against the constants. mAnimPath
 * starts as PATH_TOP and isLast as false, while the other strings start null and the numbers 0, so
 * a caller that never sets event or style reads null.
 */
package com.galvovex.cebx.internal.domain.journal.model;

import com.galvovex.cebx.internal.domain.plugin.Box;

public class PluginAnimation {

	/**
	 * Animation event: 
	 * EVENT_NONE: Will run this animation after page is loaded. 
	 * EVENT_CLICK_PAGE: Will
	 * run this animation after page is clicked.
	 */
	public static final String ANIMATION_EVENT = "Animation_Event";
	public static final String EVENT_NONE = "NONE";
	public static final String EVENT_CLICK_PAGE = "CLICK_PAGE";

	/**
	 * Animation action type: 
	 * ACTION_TYPE_IN: Will play animation and show plugin.
	 * ACTION_TYPE_OUT: Will play animation and hide plugin. 
	 */
	public static final String ANIMATION_ACTION_TYPE = "Animation_Action_Type";
	public static final String ACTION_TYPE_IN = "IN";
	public static final String ACTION_TYPE_OUT = "OUT";

	/**
	 * Animation style: 
	 * STYLE_POP: Will open by pop.
	 * STYLE_FADE: Will open by fading.
	 * STYLE_SLIDE: Will open by slide.
	 */
	public static final String ANIMATION_STYLE = "Animation_Style";
	public static final String STYLE_POP = "POP";
	public static final String STYLE_FADE = "FADE";
	public static final String STYLE_SLIDE = "SLIDE";
	/**
	 * Further style values beyond the three described above; like the others, they are plain
	 * strings that setAnimStyle stores unchecked.
	 */
	public static final String STYLE_FLY = "FLY";
	public static final String STYLE_BOUNCE = "BOUNCE";
	public static final String STYLE_FALL = "FALL";
	public static final String STYLE_FLIP = "FLIP";
	
	/**
	 * Animation run time.
	 */
	public static final String ANIMATION_RUN_TIME = "Animation_Run_Time";

	/**
	 * Animation delay time.
	 */
	public static final String ANIMATION_DELAY_TIME = "Animation_Delay_Time";

	/**
	 * animation id
	 */
	public static final String ANIMATION_ID = "Animation_ID";
	
	/**
	 * related animation id
	 */
	public static final String ANIMATION_RELATED_ANIMATION_ID = "Related_Animation_ID";
	/**
	 * Animation direction.
	 */
	public static final String ANIMATION_PATH = "Animation_Path";
	/**
	 * Values for ANIMATION_PATH: four plain sides and four combined directions pairing LEFT or
	 * RIGHT with DOWN or UPPER.
	 */
	public static final String PATH_TOP = "TOP";
	public static final String PATH_BOTTOM = "BOTTOM";
	public static final String PATH_LEFT = "LEFT";
	public static final String PATH_RIGHT = "RIGHT";
	public static final String PATH_LEFT_DOWN = "LEFT_DOWN";
	public static final String PATH_RIGHT_DOWN = "RIGHT_DOWN";
	public static final String PATH_LEFT_UPPER = "LEFT_UPPER";
	public static final String PATH_RIGHT_UPPER = "RIGHT_UPPER";

	private String mAnimEvent;
	private String mAnimActionType;
	private String mAnimStyle;
	/**
	 * Run and delay times are floats with no unit fixed in this class; both default to 0 until
	 * set.
	 */
	private float mAnimRunTime;
	private float mAnimDelayTime;
	/**
	 * Defaults to PATH_TOP, so an animation whose path is never set still reports a direction
	 * rather than null.
	 */
	private String mAnimPath = PATH_TOP;
	private int mAnimId;
	/**
	 * Holds another animation's id; this class cannot tell the default 0 apart from a real id of
	 * 0.
	 */
	private int mRelatedAnimId;
	/**
	 * Kept separate from mPageWidth and mPageHeight; this class does no scaling between the box
	 * and the page size.
	 */
	private Box mBoundBox;
	private int mPageWidth;
	private int mPageHeight;
	private int mPluginId;
	/**
	 * The only boolean field, defaulting to false; setLast's parameter shadows it, which is why
	 * the setter writes through this.
	 */
	private boolean isLast = false;


	public boolean isLast() {
		return isLast;
	}

	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}

	public String getAnimEvent() {
		return mAnimEvent;
	}

	public void setAnimEvent(String mAnimEvent) {
		this.mAnimEvent = mAnimEvent;
	}

	public String getAnimActionType() {
		return mAnimActionType;
	}

	public void setAnimActionType(String mAnimActionType) {
		this.mAnimActionType = mAnimActionType;
	}

	public String getAnimStyle() {
		return mAnimStyle;
	}
	
	public void setAnimStyle(String mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}

	public float getAnimRunTime() {
		return mAnimRunTime;
	}

	public void setAnimRunTime(float mAnimRunTime) {
		this.mAnimRunTime = mAnimRunTime;
	}

	public float getAnimDelayTime() {
		return mAnimDelayTime;
	}

	public void setAnimDelayTime(float mAnimDelayTime) {
		this.mAnimDelayTime = mAnimDelayTime;
	}

	public String getAnimPath() {
		return mAnimPath;
	}
	
	public void setAnimPath(String mAnimPath) {
		this.mAnimPath = mAnimPath;
	}

	public Box getBoundBox() {
		return mBoundBox;
	}

	public void setBoundBox(Box box) {
		mBoundBox = box;
	}

	public int getAnimId() {
		return mAnimId;
	}

	public void setAnimId(int mAnimId) {
		this.mAnimId = mAnimId;
	}
	
	public int getRelatedAnimId() {
		return mRelatedAnimId;
	}

	public void setRelatedAnimId(int mRelatedAnimId) {
		this.mRelatedAnimId = mRelatedAnimId;
	}

	public int getPageWidth() {
		return mPageWidth;
	}

	public void setPageWidth(int mPageWidth) {
		this.mPageWidth = mPageWidth;
	}

	public int getPageHeight() {
		return mPageHeight;
	}

	public void setPageHeight(int mPageHeight) {
		this.mPageHeight = mPageHeight;
	}

	public int getPluginId() {
		return mPluginId;
	}

	public void setPluginId(int mPluginId) {
		this.mPluginId = mPluginId;
	}

}
