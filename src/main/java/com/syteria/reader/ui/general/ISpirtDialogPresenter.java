/*
 * Builds menu item views for a dialog and exposes its item and extra layouts, title and
 * outside-touch setting.
 */
package com.syteria.reader.ui.general;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public interface ISpirtDialogPresenter {
    View createMenuItems(String itemLabel, int itemTextColor);

    ViewGroup getExtraLayout();

    LinearLayout getItemsLayout();

    void setTitle(String title);

    void setCanceledOnTouchOutside(boolean val);
}
