package com.galvovex.dps.core.readerpage.view;

/**
 * Read and set the current page of the pager, and get the layout currently shown.
 */
public interface IViewPagerInfo {
	
	/**
	 * 得到pageview的当前页数
	 * @return
	 */
	public int getPageIndex();
	
	/**
	 * 将pageview从当前的页数中选中index页
	 * @param index
	 */
	public void setPageIndex(int index, boolean scroll);
	
	/**
	 * 得到当前选中的readerlayout
	 * @return
	 */
	public ReaderLayout getCurrentReaderLayout();
	

}
