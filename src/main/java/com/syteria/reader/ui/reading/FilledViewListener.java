/*
 * Callback that lets a page's foreground view receive the status color set on EpubPageView.
 */
package com.syteria.reader.ui.reading;

public interface  FilledViewListener{
void setStatusColor(int color);
}
