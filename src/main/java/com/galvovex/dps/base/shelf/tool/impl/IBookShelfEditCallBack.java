/*
 * Callback that receives one EBookCommand from the shelf edit controls.
 */
package com.galvovex.dps.base.shelf.tool.impl;

import com.galvovex.dps.base.shelf.tool.EBookCommand;

public interface IBookShelfEditCallBack {

	void doCommand(EBookCommand command);

}
