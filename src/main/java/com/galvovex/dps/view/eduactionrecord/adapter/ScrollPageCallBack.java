/*
 * Callback type with one method, finish, that takes no arguments and returns nothing.
 */
package com.galvovex.dps.view.eduactionrecord.adapter;

public interface ScrollPageCallBack {
	void finish();
}
