package com.syteria.reader.ui.general.expandable;

import java.util.List;

/**
 * 列表的选择接口。
 */
public interface ListItemSelection {
    /**
     * 设置列表显示模式
     * 
     * @see ViewMode
     */
    public void setViewMode(ViewMode mode);

    /**
     * 得到列表的显示模式
     * 
     * @see ViewMode
     */
    public ViewMode getViewMode();

    /**
     * 设置列表选择模式
     * 
     * @see SelectionMode
     */
    public void setSelectionMode(SelectionMode mode);

    /**
     * 得到列表的选择模式
     * 
     * @see SelectionMode
     */
    public SelectionMode getSelectionMode();

    /**
     * 任务是否可以被选择
     * 
     * @param itemIndex 任务序号
     * @return true为可以选择
     */
    public boolean isItemCanSelected(int itemIndex);

    /**
     * 设置列表项是否被选中
     * 
     * @param itemIndex 列表项序号
     * @param isSelected true为被选中
     */
    public void setIsItemSelected(int itemIndex, boolean isSelected);

    /**
     * 列表项是否已被选中
     * 
     * @param itemIndex 列表项序号
     * @return true为已被选中
     */
    public boolean isItemSelected(int itemIndex);

    /**
     * 列表选中了多少
     * 
     * @return 列表项被选中的个数
     */
    public int getSelectedCount();

    /**
     * 全选
     */
    public void setSelectAll();

    /**
     * 取消全选
     */
    public void setUnSelectAll();

    /**
     * 得到被选中的列表项集合
     * 
     * @return List集合
     */
    public List<Object> getSelectedItems();
}
