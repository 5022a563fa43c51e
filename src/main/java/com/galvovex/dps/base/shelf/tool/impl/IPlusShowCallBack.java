/*
 * Callback that passes a single show-or-hide flag for the plus control.
 */
package com.galvovex.dps.base.shelf.tool.impl;

public interface IPlusShowCallBack {

	void doCommand(boolean isShow);
}
