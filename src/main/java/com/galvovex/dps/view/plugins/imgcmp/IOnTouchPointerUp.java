package com.galvovex.dps.view.plugins.imgcmp;

/**
 * InterfaceName IOnTouchPointerUp
 * 	两张图片靠近后，执行完移回原位置的动画时执行的接口
 *
 */
public interface IOnTouchPointerUp {
	/**
	 * 两张图片靠近后，执行完移回原位置的动画后调用的方法，
	 * @param imagesBackInfo 移除图片时的一些信息数据 （图片中左或上的对象，图片中右或下的对象，两张图片的方位属性）
	 * */
	public void touchPointerUp(DragImagesBackInfo imagesBackInfo);
}
