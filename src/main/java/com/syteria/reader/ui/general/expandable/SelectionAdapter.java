/*
 * Keeps per-position selection state for a flat BaseAdapter list and also exposes the list through
 * the ItemsAdapter interface to registered observers. Selection lives in a lazily created map from
 * position to flag, and each public selection call funnels into the private three-argument
 * setIsItemSelected, which applies the Radio rule and decides whether to refresh. A refresh goes
 * through the overridden notifyDataSetChanged, which tells the Android list first and then each
 * ItemsObserver the current count. Subclasses supply getCount, getItem and getView, and counts and
 * selected items come from scanning positions 0 to getCount()-1.
 */
package com.syteria.reader.ui.general.expandable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syteria.core.ui.ItemsAdapter;
import com.syteria.core.ui.ItemsObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 实现了选择和观察者的抽象adapter类
 */
public abstract class SelectionAdapter extends BaseAdapter implements ListItemSelection,
        ItemsAdapter {
    /**
     * Observers are called in insertion order, and addObserver keeps each one at most once, so a
     * repeated add does not cause double callbacks.
     */
    private final LinkedList<ItemsObserver> mObserverList = new LinkedList<ItemsObserver>(); // 观察者列表
    private ViewMode mViewMode = ViewMode.Normal; // 列表显示模式
    private SelectionMode mSelectionMode = SelectionMode.Multiple; // 列表选择模式
    /**
     * Stays null until the first accepted selection write, and every reader treats null as nothing
     * selected; an absent key and a key mapped to false both read as unselected.
     */
    private Map<Integer, Boolean> mSelected; // 被选列表项集合

    /**
     * 设置列表显示模式，切换到正常模式时清空已选项
     * 
     * @param mode 列表显示模式
     */
    @Override
    public void setViewMode(ViewMode mode) {
        mViewMode = mode;
        // Leaving edit mode discards all selections, so going back to Edit starts empty; the
        // refresh below runs in every case, even when the mode did not change.
        if (mViewMode == ViewMode.Normal && mSelected != null) {
            mSelected.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 得到列表选择模式
     * 
     * @return 列表选择模式
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#getSelectionMode()
     */
    @Override
    public SelectionMode getSelectionMode() {
        return mSelectionMode;
    }

    /**
     * 设置列表选择模式
     * 
     * @param mode 列表选择模式
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#setSelectionMode(com.syteria.reader
     *      .ui.general.expandable.SelectionMode)
     */
    @Override
    public void setSelectionMode(SelectionMode mode) {
        // Only stores the mode; existing selections are kept, so switching from Multiple to Radio
        // leaves earlier selections in place until the next selection write clears the map.
        mSelectionMode = mode;
    }

    /**
     * 得到列表显示模式
     * 
     * @return 列表显示模式
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#getViewMode()
     */
    @Override
    public ViewMode getViewMode() {
        return mViewMode;
    }

    /**
     * 设置列表项的选择
     * 
     * @param itemIndex 列表项的序号
     * @param isSelected 是否被选择，双态
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#setIsItemSelected(int, boolean)
     */
    @Override
    public void setIsItemSelected(int itemIndex, boolean isSelected) {
        setIsItemSelected(itemIndex, isSelected, true);
    }

    /**
     * 实现全选
     * 
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#setSelectAll()
     */
    @Override
    public void setSelectAll() {
        // Does nothing in Radio mode, since selecting each item in turn would leave only the last
        // one. Only the last iteration passes refresh=true, so 5 items cause one
        // notifyDataSetChanged instead of five, and an empty list causes none.
        if (mSelectionMode != SelectionMode.Radio) {
            int nCount = getCount();
            for (int i = 0; i < nCount; i++) {
                setIsItemSelected(i, true, i == nCount - 1);
            }
        }
    }

    /**
     * 取消全选
     * 
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#setUnSelectAll()
     */
    public void setUnSelectAll() {
        // Same single-refresh loop as setSelectAll; entries are written as false rather than
        // removed, which every reader treats the same as an absent key.
        if (mSelectionMode != SelectionMode.Radio) {
            int nCount = getCount();
            for (int i = 0; i < nCount; i++) {
                setIsItemSelected(i, false, i == nCount - 1);
            }
        }
    }

    /**
     * 任务是否可以被选择
     * 
     * @param itemIndex 任务序号
     * @return true为可以选择
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#isItemCanSelected(int)
     */
    @Override
    public boolean isItemCanSelected(int itemIndex) {
        // Default lets every position be selected; an override returning false makes the private
        // setter ignore that position entirely, including the Radio clear and the refresh.
        return true;
    }

    /**
     * 列表项是否已被选中
     * 
     * @param itemIndex 列表项序号
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#isItemSelected(int)
     */
    @Override
    public boolean isItemSelected(int itemIndex) {
        // A null map, an absent key and a stored false all give false; the containsKey check keeps
        // get from returning null before it is unboxed.
        return mSelected != null && mSelected.containsKey(itemIndex) ? mSelected.get(itemIndex)
                .booleanValue() : false;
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
            // Only positions below getCount() are counted, so flags left at indexes past a
            // shrunken data set are not reported. Example: map {0:true, 2:false, 7:true} with
            // getCount() of 5 gives 1.
            int maxItemCount = getCount();
            for (int i = 0; i < maxItemCount; i++) {
                if (mSelected.containsKey(i)) {
                    if (mSelected.get(i).booleanValue()) {
                        selectedCount++;
                    }
                }
            }
            return selectedCount;
        }
        return 0;
    }

    /**
     * 得到被选中的列表项集合
     * 
     * @see com.syteria.reader.ui.general.expandable.ListItemSelection#getSelectedItems()
     */
    public List<Object> getSelectedItems() {
        List<Object> selectedObjectList = new ArrayList<Object>();
        if (mSelected != null) {
            // Entries come in position order as getItem(i), so the list reflects whatever data
            // sits at those positions now, not the objects present when they were selected.
            for (int i = 0; i < getCount(); i++) {
                if (mSelected.containsKey(i)) {
                    if (mSelected.get(i).booleanValue()) {
                        selectedObjectList.add(getItem(i));
                    }
                }
            }
            return selectedObjectList;
        }
        return selectedObjectList;

    }

    /**
     * 通知观察者列表内容发生变化
     */
    public void notifyItemsChanged() {
        // Each observer receives getItemCount, which is getCount at the moment of the call.
        for (ItemsObserver observer : mObserverList) {
            observer.onItemsChanged(getItemCount());
        }
    }

    /**
     * 为ItemsAdapter提供接口方法addObserver
     * 
     * @param observer 观察者
     */
    @Override
    public void addObserver(ItemsObserver observer) {
        // The assert is checked only when JVM assertions are enabled.
        assert observer != null;
        if (!mObserverList.contains(observer)) {
            mObserverList.add(observer);
        }
    }

    /**
     * 为ItemsAdapter提供接口方法removeObserver
     * 
     * @param observer 观察者
     */
    @Override
    public void removeObserver(ItemsObserver observer) {
        assert observer != null;
        mObserverList.remove(observer);
    }

    /**
     * 通知视图，数据发生变化
     */
    @Override
    public void notifyDataSetChanged() {
        // The Android list is refreshed before the ItemsObserver callbacks; setViewMode and the
        // private setter reach both through this override.
        super.notifyDataSetChanged();
        notifyItemsChanged();
    }

    /**
     * 为ItemsAdapter提供方法getItemCount
     * 
     * @return 子项总数
     * @see com.syteria.core.ui.ItemsAdapter#getItemCount()
     */
    @Override
    public int getItemCount() {
        return getCount();
    }

    /**
     * 为ItemsAdapter提供方法View
     * 
     * @param index 子项序号
     * @param oldView 原图像
     * @param cellView 子项父
     * @return 视图
     * @see com.syteria.core.ui.ItemsAdapter#getItemView(int,android.view.View,android.view.ViewGroup)
     */
    @Override
    public View getItemView(int index, View oldView, ViewGroup cellView) {
        // Delegates to the subclass's getView, so ItemsAdapter consumers and the Android list
        // render the same rows.
        return getView(index, oldView, cellView);
    }

    /**
     * 为ItemsAdapter提供方法getEmptyView
     * 
     * @param oldView 原图像
     * @param parentView 子项父
     * @return 视图
     * @see com.syteria.core.ui.ItemsAdapter#getEmptyView(android.view.View,android.view.ViewGroup)
     */
    @Override
    public View getEmptyView(View oldView, ViewGroup parentView) {
        return null;
    }

    /**
     * 设置列表项是否被选择，单选模式下先清空其余已选项
     * 
     * @param itemIndex 列表项序号
     * @param isSelected 是否被选择，双态
     * @param refresh 是否通知数据变化
     */
    private void setIsItemSelected(int itemIndex, boolean isSelected, boolean refresh) {
        // Radio mode clears the whole map before writing, so with position 1 selected, a call for
        // 3 with true leaves only 3, while a call with false leaves nothing selected. Bulk loops
        // pass refresh=false for all but their last item.
        if (isItemCanSelected(itemIndex)) {
            if (mSelected == null) {
                mSelected = new HashMap<Integer, Boolean>();
            }
            if (mSelectionMode == SelectionMode.Radio) {
                mSelected.clear();
            }
            mSelected.put(itemIndex, isSelected);
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }
}
