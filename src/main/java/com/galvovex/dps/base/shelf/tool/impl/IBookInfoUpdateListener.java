/*
 * Callback carrying a mode value and textbook for updates or error codes.
 */
package com.galvovex.dps.base.shelf.tool.impl;

import com.galvovex.dps.db.cf.entity.TextBook;

public interface IBookInfoUpdateListener {

    public void updateBookInfo(int mode, TextBook tb);

    public void error(int errorCode, TextBook tb);
}
