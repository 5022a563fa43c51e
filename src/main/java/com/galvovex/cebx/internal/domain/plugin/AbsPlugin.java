/*
 * Holds the state every plugin built from a plist shares: the type codes the dispatcher matches,
 * border and logo styling, the bounding box, page index and size, a pixel value, a
 * first-visibility flag and a map of animations keyed by animation id. Parsers fill it through its
 * setters. PluginParser.setAnimations reads the id, bounding box and page size to stamp onto each
 * animation, so those must be set before animations are built.
 */
package com.galvovex.cebx.internal.domain.plugin;

import com.galvovex.cebx.internal.domain.journal.model.PluginAnimation;

import java.util.HashMap;

public abstract class AbsPlugin {
	
	/**
	 * Border style values; a new plugin starts with BODER_NONE.
	 */
	public static final String BODER_NONE = "NONE";
	public static final String BODER_SOLID = "SOLID";
	
	/**
	 * Logo position values; a new plugin starts at LOGO_POS_CENTER.
	 */
	public static final String LOGO_POS_CENTER = "CENTER";
	public static final String LOGO_POS_LEFT_UPPER= "LEFT_UPPER";
	public static final String LOGO_POS_RIGHT_UPPER= "RIGHT_UPPER";
	public static final String LOGO_POS_LEFT_DOWN= "LEFT_DOWN";
	public static final String LOGO_POS_RIGHT_DOWN= "RIGHT_DOWN";

	/**
	 * Type codes that ParsePluginUriHandler.parseMap compares with the plist's Function_Type
	 * string using equals, so a value must match exactly, case included: "video" would not select
	 * VIDEO.
	 */
	public static final String CLICLPLAY= "CLICKPLAY";//点读组件

	public static final String OBJ3D= "3D";		//3D组件（基于模型）

	public static final String ELFIN= "ELF";		//ELF组件
	public static final String REPEATER= "REPEATER";//人机对话(语音复读)组件
	public static final String SLIDELINE= "SLIDELINE";//轨迹组件
	public static final String PPT= "PPT";		//PPT组件
	public static final String TEXTFRAME= "TEXTFRAME"; //文本帧组件
	public static final String RECORDER= "RECORDER"; //录音组件
	public static final String QUIZ= "QUIZ";	//选择题组件
	public static final String MAP= "MAP";		//地图组件
	public static final String PICTURE= "PICTURE";	//拖拽组件
	public static final String VOTING= "VOTING"; 	//投票组件
	public static final String PUZZLE= "PUZZLE"; 	//拼图组件
	public static final String MAGICPIC= "MAGICPIC";	//神奇画布组件
	public static final String STATS= "STATS";		//统计组件
	public static final String POPUP= "POPUP";		//图标注释组件
	public static final String HYLNK= "HYLNK";		//热链接组件
	public static final String LABEL= "LABEL";		//标签组件
	public static final String IMCMP= "IMCMP";		//图片对比组件
	public static final String FRAMESEQ= "FRAMESEQ";//帧动画组件
	public static final String SLIDE= "SLIDE";
	public static final String ICOAN= "ICOAN";
	public static final String PANIM= "PANIM";		//序列帧组件
	
	public static final String AUDIO= "AUDIO";		//音频组件
	public static final String VIDEO= "VIDEO";		// 视频组件
	
	public static final String PANOR= "PANOR";	//全景组件

	/**
	 * Settable id, separate from the final ID below; setAnimations copies this one, through getId,
	 * into each animation's plugin id.
	 */
	private int id;  

	private String border = BODER_NONE; 
	private int borderWidth;
	private String borderColor;
	private String logoLoc;   // logo文件上的URI
	private String logoPos = LOGO_POS_CENTER;  //LOGO位置
	/**
	 * Logo scale factor, 1.0f unless set.
	 */
	private float logoScal = 1.0f;
	private Box boundBox;   //boundBox的坐标
	/**
	 * Null until setPluginAnimations is called; each successful setAnimations call replaces it
	 * with a fresh map.
	 */
	private HashMap<Integer, PluginAnimation> animationArray; //key:id ,value: animation
	private int pageIndex;   //插件所在页码数
	private int mPageWidth;
	private int mPageHeight;
	private float mPixelValue;
	private boolean isFirstVisible=true;   //当组件第一个动画为IN且带有触发事件时为false，其他时候为true

	/**
	 * Fixed at construction; setId does not change it.
	 */
	public final int ID;     //每个插件ID

	public AbsPlugin(int ID){
		this.ID = ID;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public Box getBoundBox() {
		return boundBox;
	}
	public void setBoundBox(Box boundBox) {
		this.boundBox = boundBox;
	}
	

	public String getBorder() {
		return border;
	}
	public void setBorder(String border) {
		this.border = border;
	}

	public int getBorderWidth() {
		return borderWidth;
	}
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public String getBorderColor() {
		return borderColor;
	}
	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public String getLogoLoc() {
		return logoLoc;
	}
	public void setLogoLoc(String logoLoc) {
		this.logoLoc = logoLoc;
	}

	public String getLogoPos() {
		return logoPos;
	}
	public void setLogoPos(String logoPos) {
		this.logoPos = logoPos;
	}


	public float getLogoScal() {
		return logoScal;
	}
	public void setLogoScal(float logoScal) {
		this.logoScal = logoScal;
	}

	/**
	 * Returns the stored map itself, so a caller's edits change this plugin's animations; null
	 * before any map is set.
	 */
	public HashMap<Integer, PluginAnimation> getPluginAnimations(){
		return animationArray;
	}

	public void setPluginAnimations(HashMap<Integer, PluginAnimation> animations){
		this.animationArray = animations;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageWidth() {
		return mPageWidth;
	}

	public void setPageWidth(int pageWidth) {
		this.mPageWidth = pageWidth;
	}

	public int getPageHeight() {
		return mPageHeight;
	}

	public void setPageHeight(int pageHeight) {
		this.mPageHeight = pageHeight;
	}

	public float getmPixelValue() {
		return mPixelValue;
	}

	public void setmPixelValue(float mPixelValue) {
		this.mPixelValue = mPixelValue;
	}

	public boolean isFirstVisible() {
		return isFirstVisible;
	}

	public void setFirstVisible(boolean firstVisible) {
		isFirstVisible = firstVisible;
	}
}
