package com.galvovex.dps.view.annotation;

public interface IJSAnnotationHelper {
	/***
	 * 打开JS标注页面
	 * @param jsonStr
	 * @param listener
	 */
	public void open(String jsonStr, OnCloseListener listener);
	
	public void open(OnCloseListener listener);
	
	/***
	 * 获取JS标注的图形数据，返回JSON字符串
	 */
	public String getShapes();
	
	/***
	 * 取消JS标注对象
	 */
	public void cancal();
	
	/***
	 * 获取JS标注对象的位图，默认大小
	 */
	public byte[] getBitmap();
	
	/**
	 * Returns the bitmap at the given width and height instead of the default size.
	 */
	public byte[] getBitmap(int width, int height);
	
	/***
	 * 根据放大倍数获取JS标注对象的位图
	 * @param scale  位图的放大倍数，大于1为放大，小于1为缩小
	 */
	public byte[] getBitmap(float scale);
}
