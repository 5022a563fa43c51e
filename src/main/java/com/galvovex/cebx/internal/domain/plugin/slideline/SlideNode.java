/*
 * Describes one stop on a slider: its name, its numeric value, its audio file and the images shown
 * for it. Image file paths are built lazily from a directory and a list of names.
 */
package com.galvovex.cebx.internal.domain.plugin.slideline;

import java.io.File;

/**
 * 滑条控件模型
 */
public class SlideNode{
	
	/**
	 * 节点名称
	 */
	private String nodeName;
	/**
	 * 节点值
	 */
	private float nodeValue;
	/**
	 * 节点声音路径
	 */
	private String nodeAudioPath;
	/**
	 * 文件夹路径（存放图片）
	 */
	private String nodeImageDirectroy;
	/**
	 * 图片路径
	 */
	private String[] paths = null;
	/**
	 * 图片名称
	 */
	private String[] imageNames;
	
	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public float getNodeValue() {
		return nodeValue;
	}

	public void setNodeValue(float nodeValue) {
		this.nodeValue = nodeValue;
	}

	public String getNodeAudioPath() {
		return nodeAudioPath;
	}

	public void setNodeAudioPath(String nodeAudioPath) {
		this.nodeAudioPath = nodeAudioPath;
	}
	
	/**
	 * 设置图片文件夹路径
	 * @param nodeImageDirectroy 图片所在文件夹路径
	 * @param parentDirectory 父目录
	 */
	protected void setNodeImageDirectroy(String nodeImageDirectroy,String parentDirectory) {
		// Stores the joined path, not the relative name: parent "/data/j" and "imgs" give
		// "/data/j/imgs".
		this.nodeImageDirectroy =  parentDirectory+File.separator+nodeImageDirectroy;
	}

	protected void setImageNames(String[] imageNames) {
		this.imageNames = imageNames;
	}
	
	/**
	 * 获取图片路径
	 * @return 图片路径
	 */
	public String[] getNodeImagePath() {
		// Paths are built once and cached, so set both the directory and the names before the
		// first call; later changes are ignored. With no names, or an empty array, it returns
		// null. For example, "/data/j/imgs" with ["a.png","b.png"] gives ["/data/j/imgs/a.png",
		// "/data/j/imgs/b.png"].
		if (paths == null && imageNames != null && imageNames.length > 0) {
			paths = new String[imageNames.length];
			for (int i = 0; i < imageNames.length; i++) {
				paths[i] = nodeImageDirectroy + File.separator+ imageNames[i];
			}
		}
		return paths;
	}
}
