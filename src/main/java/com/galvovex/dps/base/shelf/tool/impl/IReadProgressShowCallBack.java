/*
 * Callback that passes a single show-or-hide flag for reading progress.
 */
package com.galvovex.dps.base.shelf.tool.impl;

public interface IReadProgressShowCallBack {

	void doCommand(boolean isShow);
}
