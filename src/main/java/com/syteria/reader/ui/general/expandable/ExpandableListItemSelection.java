package com.syteria.reader.ui.general.expandable;

/**
 * 扩展的可展开列表的选择接口
 */
public interface ExpandableListItemSelection extends ListItemSelection {
    /**
     * 设置组的子项是否被选
     * 
     * @param groupIndex 组的序号
     * @param itemIndex 子项的序号
     * @param isSelected 是否被选
     */
    public void setIsChildItemSelected(int groupIndex, int itemIndex, boolean isSelected);

    /**
     * 得到组的子项是否已被选
     * 
     * @param groupIndex 组的序号
     * @param itemIndex 子项的序号
     * @return true为已选，false为未选
     */
    public boolean isChildItemSelected(int groupIndex, int itemIndex);
}
