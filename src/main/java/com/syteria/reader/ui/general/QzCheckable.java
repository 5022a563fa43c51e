/*
 * Checkable item that carries a data object and its id, and notifies a listener when its checked
 * state changes.
 */
package com.syteria.reader.ui.general;

import android.widget.Checkable;

public interface QzCheckable<T> extends Checkable {
    
    T getDataObject();
    
    String getDataObjectId();
    
    
    public static interface OnCheckedChangeListener<T> {
        void onCheckedChanged(QzCheckable<T> checkable, boolean isChecked);
    }
    
    void setOnCheckedChangeListener(OnCheckedChangeListener<T> listener);
}
