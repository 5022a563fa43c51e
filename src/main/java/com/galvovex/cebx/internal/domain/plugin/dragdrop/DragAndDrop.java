/*
 * Holds the settings of a drag-and-drop plugin: an image location and a mode flag that
 * DragAndDropParser sets to ZOOM or DRAG.
 */
package com.galvovex.cebx.internal.domain.plugin.dragdrop;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * 拖拽插件
 */
public class DragAndDrop extends AbsPlugin {

	public static final int ZOOM = 1;
	public static final int DRAG = 2;
	private String imageLoc;
	private int needDragDrop;

	public DragAndDrop() {
		super(15);
	}

	public String getImageLoc() {
		return imageLoc;
	}

	public void setImageLoc(String imageLoc) {
		this.imageLoc = imageLoc;
	}

	/**
	 * Returns 0 when the parser found no Need_Drag_Drop entry.
	 */
	public int isNeedDragDrop() {
		return needDragDrop;
	}

	public void setNeedDragDrop(int needDragDrop) {
		this.needDragDrop = needDragDrop;
	}

}
