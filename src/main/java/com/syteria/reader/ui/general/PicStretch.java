/*
 * Lists the ways a picture can be fitted into its display area.
 */
package com.syteria.reader.ui.general;

public enum PicStretch {
	CENTER, SCALE_CROP /*拉伸居中，crop不保证图片完整性*/, SCALE_INSIDE /*内含，保证图片完整性，多余区域显示空白色*/, SCALE_FILL /*铺满，保证图片完整性，多余区域显示模糊的图片*/;
}
