/*
 * Callback fired when the map marker's popup is clicked.
 */
package com.galvovex.dps.view.plugins.mapnew.map;

public interface INodeViewListener {
    public void showNodeView();
}
