/*
 * Tracks selection for an expandable list per group and child, in a lazily created map from group
 * index to a map from child index to flag. Group-level calls work through the children: selecting
 * a group writes each of its children, and a group reads as selected only when all its children
 * do. Counts and selected items scan groups 0 to getGroupCount()-1 and their children, reading
 * through isChildItemSelected. Each write ends in notifyDataSetChanged, and in Radio mode the
 * whole map is cleared before a write, so afterwards at most one group holds entries.
 */
package com.syteria.reader.ui.general.expandable;

import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现单选和多选的可展开列表的适配器类。
 */
public abstract class SelectionExpandableAdapter extends BaseExpandableListAdapter implements
        ExpandableListItemSelection {
    private ViewMode mViewMode = ViewMode.Normal; // 列表显示模式
    private SelectionMode mSelectionMode = SelectionMode.Multiple; // 选择模式
    /**
     * Null until the first write, and readers treat null as nothing selected. Inner child maps are
     * created on demand, and a missing group, a missing child or a stored false all read as
     * unselected.
     */
    private Map<Integer, Map<Integer, Boolean>> mSelected; // 任务选择集合

    /**
     * 设置列表的显示模式
     * 
     * @param mode 显示模式变量如normal,edit
     */
    @Override
    public void setViewMode(ViewMode mode) {
        mViewMode = mode;
        // Switching to Normal drops every group and child selection; notifyDataSetChanged runs
        // whether or not anything changed.
        if (mViewMode == ViewMode.Normal && mSelected != null) {
            mSelected.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 得到列表的显示模式
     * 
     * @return 显示模式变量如normal,edit
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#getViewMode()
     */
    @Override
    public ViewMode getViewMode() {
        return mViewMode;
    }

    /**
     * 得到列表的选择模式
     * 
     * @return 选择模式变量如radio选择模式和multiple选择模式
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#getSelectionMode()
     */
    @Override
    public SelectionMode getSelectionMode() {
        return mSelectionMode;
    }

    /**
     * 设置列表的选择模式
     * 
     * @param mode 选择模式变量如radio选择模式和multiple选择模式
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#setSelectionMode(com.syteria.reader
     *      .ui.general.expandable.SelectionMode)
     */
    @Override
    public void setSelectionMode(SelectionMode mode) {
        // Stores the mode only; selections already made are not trimmed.
        mSelectionMode = mode;
    }

    /**
     * 判断列表项是否可以选择
     * 
     * @param itemIndex 列表项的序号
     * @return true为可选，false为不可选
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#isItemCanSelected(int)
     */
    @Override
    public boolean isItemCanSelected(int itemIndex) {
        // Only setIsItemSelected consults this hook; setIsChildItemSelected writes without it, so
        // an override blocks group-level selection but not direct child selection.
        return true;
    }

    /**
     * 设置列表项（组内所有子项）是否被选择
     * 
     * @param itemIndex 列表项的序号
     * @param isSelected true为被选择，false为未被选择
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#setIsItemSelected(int, boolean)
     */
    @Override
    public void setIsItemSelected(int itemIndex, boolean isSelected) {
        if (isItemCanSelected(itemIndex)) {
            if (mSelected == null) {
                mSelected = new HashMap<Integer, Map<Integer, Boolean>>();
            }
            // In Radio mode the children go straight into a fresh inner map instead of through
            // setIsChildItemSelected, which would clear the map again for each child and keep only
            // the last one. A single refresh is issued here. Example: group 2 with 3 children
            // gives {2:{0:true,1:true,2:true}}, and a group with no children gives {2:{}}.
            if (mSelectionMode == SelectionMode.Radio) {
                mSelected.clear();
                HashMap<Integer, Boolean> childItemSelected = new HashMap<Integer, Boolean>();
                for (int i = 0; i < getChildrenCount(itemIndex); i++) {
                    childItemSelected.put(i, isSelected);
                }
                mSelected.put(itemIndex, childItemSelected);
                notifyDataSetChanged();
                return;
            }
            // Multiple mode: each child goes through setIsChildItemSelected, which keeps other
            // groups and refreshes once per child, so a group of 4 children causes 4 notifications
            // and an empty group causes none.
            for (int i = 0; i < getChildrenCount(itemIndex); i++) {
                setIsChildItemSelected(itemIndex, i, isSelected);
            }
        }
    }

    /**
     * 列表项是否已被选中
     * 
     * @param itemIndex 列表项的序号
     * @return true为已被选中，false为未被选中
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#isItemSelected(int)
     */
    @Override
    public boolean isItemSelected(int itemIndex) {
        if (mSelected != null) {
            // Starts true and ANDs in each child, so one unselected child makes the group false,
            // while a group with zero children reads as selected once the map exists; a null map
            // gives false.
            boolean isSelected = true;
            for (int i = 0; i < getChildrenCount(itemIndex); i++) {
                isSelected &= isChildItemSelected(itemIndex, i);
            }
            return isSelected;
        }
        return false;
    }

    /**
     * 列表选中了多少
     * 
     * @return 选中总数
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#getSelectedCount()
     */
    @Override
    public int getSelectedCount() {
        if (mSelected != null) {
            int selectedCount = 0;
            // Counts selected children, not groups, within the current group and child counts, so
            // entries outside those bounds are ignored. Example: {0:{0:true,1:false}, 1:{0:true}}
            // with both groups present gives 2.
            for (int i = 0; i < getGroupCount(); i++) {
                for (int j = 0; j < getChildrenCount(i); j++) {
                    if (isChildItemSelected(i, j)) {
                        selectedCount++;
                    }
                }
            }
            return selectedCount;
        }
        return 0;
    }

    /**
     * 设置组的子项是否被选
     * 
     * @param groupIndex 组的序号
     * @param itemIndex 子项的序号
     * @param isSelected true为被选择，false为未被选择
     * @see com.syteria.reader.ui.general.expandable.ExpandableListItemSelection#setIsChildItemSelected(int,
     *      int, boolean)
     */
    @Override
    public void setIsChildItemSelected(int groupIndex, int itemIndex, boolean isSelected) {
        if (mSelected == null) {
            mSelected = new HashMap<Integer, Map<Integer, Boolean>>();
        }
        if (mSelectionMode == SelectionMode.Radio) {
            mSelected.clear();
        }
        HashMap<Integer, Boolean> childItemSelected;
        // Reuses the group's inner map so sibling children keep their flags; after a Radio clear
        // the group is always absent, so a fresh map holding only this child is stored.
        if (mSelected.containsKey(groupIndex)) {
            // Group maps are always stored as HashMap, so the cast holds.
            childItemSelected = (HashMap<Integer, Boolean>) mSelected.get(groupIndex);
        } else {
            childItemSelected = new HashMap<Integer, Boolean>();
        }
        childItemSelected.put(itemIndex, isSelected);
        // Needed to store a newly created inner map; for a reused one it puts back the same
        // reference.
        mSelected.put(groupIndex, childItemSelected);
        notifyDataSetChanged();
    }

    /**
     * 得到组的子项是否已被选
     * 
     * @param groupIndex 组的序号
     * @param itemIndex 子项的序号
     * @see com.syteria.reader.ui.general.expandable.ExpandableListItemSelection#isChildItemSelected(int,
     *      int)
     * @return true为已被选择，false为未被选择
     */
    @Override
    public boolean isChildItemSelected(int groupIndex, int itemIndex) {
        // The containsKey checks at both levels keep get from returning null before unboxing, so
        // any missing level reads as false.
        return mSelected != null && mSelected.containsKey(groupIndex)
                && mSelected.get(groupIndex).containsKey(itemIndex) ? mSelected.get(groupIndex)
                .get(itemIndex).booleanValue() : false;
    }

    /**
     * 得到被选中的列表项集合
     * 
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#getSelectedItems()
     */
    @Override
    public List<Object> getSelectedItems() {
        List<Object> selectedObjectList = new ArrayList<Object>();
        if (mSelected != null) {
            // Adds getChild(i, j) for each selected child in group-then-child order; the result is
            // empty, not null, when nothing is selected.
            for (int i = 0; i < getGroupCount(); i++) {
                for (int j = 0; j < getChildrenCount(i); j++) {
                    if (isChildItemSelected(i, j)) {
                        selectedObjectList.add(getChild(i, j));
                    }
                }
            }
            return selectedObjectList;
        }
        return selectedObjectList;
    }

    /**
     * 实现全选
     * 
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#setSelectAll()
     */
    @Override
    public void setSelectAll() {
        // Skipped in Radio mode; each group goes through setIsItemSelected, so notifications come
        // once per child rather than once overall.
        if (mSelectionMode != SelectionMode.Radio) {
            int nCount = getGroupCount();
            for (int i = 0; i < nCount; i++) {
                setIsItemSelected(i, true);
            }
        }
    }

    /**
     * 取消全选
     * 
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#setUnSelectAll()
     */
    @Override
    public void setUnSelectAll() {
        // Writes false into every child instead of removing entries, and is skipped in Radio mode
        // like setSelectAll.
        if (mSelectionMode != SelectionMode.Radio) {
            int nCount = getGroupCount();
            for (int i = 0; i < nCount; i++) {
                setIsItemSelected(i, false);
            }
        }

    }
}
