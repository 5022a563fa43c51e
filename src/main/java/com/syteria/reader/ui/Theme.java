/*
 * A single-method interface for list bottom padding; ModalPagesController returns zero.
 */
package com.syteria.reader.ui;

public interface Theme
{
	int getListPaddingBottom();
}
