/*
 * Keeps a list of checkables mutually exclusive by registering itself as each one's change
 * listener. When one reports checked, every other checked member is unchecked, and that member
 * becomes the current one.
 */
package com.syteria.reader.ui.general;

import java.util.LinkedList;

/**
 * 只能选中一个的菜单集合
 * */
public class QzSingleCheckGroup<T> implements QzCheckable.OnCheckedChangeListener<T> {

    private LinkedList<QzCheckable<T>> mCheckables = new LinkedList<QzCheckable<T>>();
    private QzCheckable<T> mCurrentChecked;

    public void addCheckable(QzCheckable<T> checkable) {
        // Duplicates, judged by equals, are skipped, so each checkable is listed and wired once.
        if (!mCheckables.contains(checkable)) {
            mCheckables.add(checkable);
            checkable.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(QzCheckable<T> checkable, boolean isChecked) {
        if (isChecked) {
            mCurrentChecked = checkable;
            for (QzCheckable<T> temp : mCheckables) {
                if (temp != checkable && temp.isChecked()) {
                    temp.setChecked(false);
                }
            }
        } else {
            // Cleared only when the current member itself unchecks, and unchecking any other
            // member leaves it in place.
            if (checkable == mCurrentChecked) {
                mCurrentChecked = null;
            }
        }
    }

    public QzCheckable<T> getCurrentChecked() {
        return mCurrentChecked;
    }

    /**
     * Checks each member whose id equals objectId and unchecks the rest. For ids a, b, c and
     * objectId b, a and c end unchecked and b checked, and with no match every member ends
     * unchecked. mCurrentChecked changes only through onCheckedChanged.
     */
    public void setCurrentChecked(String objectId) {
        for (QzCheckable<T> checkable : mCheckables) {
            if (checkable.getDataObjectId().equals(objectId)) {
                checkable.setChecked(true);
            } else {
                checkable.setChecked(false);
            }
        }
    }
}
