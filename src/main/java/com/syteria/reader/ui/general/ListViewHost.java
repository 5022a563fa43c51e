/*
 * Lets callers reload or refresh a hosted list and scroll it to the top.
 */
package com.syteria.reader.ui.general;

public interface ListViewHost
{

    void reloadData();

    void refreshData();

    void scrollToListViewTop();

    void smoothlyScrollToListViewTop(int position, Runnable finishedCallback);

}
