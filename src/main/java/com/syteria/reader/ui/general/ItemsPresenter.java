/*
 * Supplies a count of items and a view for each position.
 */
package com.syteria.reader.ui.general;

import android.view.View;

public interface ItemsPresenter {
    int getItemCount();

    View getItemView(int position);
}
