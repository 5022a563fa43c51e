/*
 * Holds what the listener receives when two joined images are pulled back to their box: the
 * orientation flag, with true meaning side by side and false stacked, plus which image sits left
 * or upper and which sits right or lower.
 */
package com.galvovex.dps.view.plugins.imgcmp;

/**
 * ClassName DragImagesBackInfo
 *	两张图片拖动结合移除未完全结合时回调的信息类
 *
 */
public class DragImagesBackInfo {

	//两张图片的方位情况，true：左右，false：上下
	private boolean orientation;
	
	//根据两张图片的位置，设置左或上所在的位置
	private ImageItem topImageItem;
	
	//根据两张图片的位置，设置右或下所在的位置
	private ImageItem bottomImageItem;

	public boolean isOrientation() {
		return orientation;
	}

	public void setOrientation(boolean orientation) {
		this.orientation = orientation;
	}

	public ImageItem getTopImageItem() {
		return topImageItem;
	}

	public void setTopImageItem(ImageItem topImageItem) {
		this.topImageItem = topImageItem;
	}

	public ImageItem getBottomImageItem() {
		return bottomImageItem;
	}

	public void setBottomImageItem(ImageItem bottomImageItem) {
		this.bottomImageItem = bottomImageItem;
	}
}
