/*
 * States a drag item reports through setItemStatus and getItemStatus.
 */
package com.syteria.reader.ui.general.drag;

public enum DragItemStatus {

	Normal,
	Draged,
	Actived
}
