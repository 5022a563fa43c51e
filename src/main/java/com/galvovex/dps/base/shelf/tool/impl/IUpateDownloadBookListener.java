/*
 * Callback that passes a mode value and a TextBook to remove.
 */
package com.galvovex.dps.base.shelf.tool.impl;

import com.galvovex.dps.db.cf.entity.TextBook;

public interface IUpateDownloadBookListener {
	public void remove(int mode, TextBook tb);
}
