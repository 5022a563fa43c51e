package com.galvovex.dps.view.plugins.slide;

/**
 * Ids may run past the last item; SlideView wraps them modulo itemCount.
 */
public interface IItemChanged {
	/**
	 * 自动播放过程中下一页事件
	 * @param id
	 */
	public void onItemChanged(int id);
	
	/**
	 * 人工播放，不会延迟几秒
	 * @param id
	 */
	public void onItemForceChanged(int id);
	
	/**
	 * 获取当前相册索引
	 * @return
	 */
	public int getCurrentIndex();

}
