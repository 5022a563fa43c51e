/*
 * Holds string constants, namely a URI scheme name and intent action names sharing the
 * com.syteria.reader.actions prefix. QzMainActivity compares incoming intent actions against four
 * of these to decide whether to finish and relaunch with the new intent.
 */
package com.syteria.reader;

public class QzActions {

    /**
     * A bare scheme name, without a colon or slashes.
     */
    public static final String  QZ_SCHEME                  = "qzone-reader";
    public static final String  OPEN_BOOK                  = "com.syteria.reader.actions.OPEN_BOOK";
    public static final String  SHOW_STORE                 = "com.syteria.reader.actions.SHOW_STORE";
    public static final String  SHOW_BOOKSHELF             = "com.syteria.reader.actions.SHOW_BOOKSHELF";
    public static final String  SHOW_RUNNING_DOWNLOAD_TASKS= "com.syteria.reader.actions.SHOW_RUNNING_DOWNLOAD_TASKS";
    public static final String  SHOW_PROMPT                = "com.syteria.reader.actions.SHOW_PROMPT";
    
    public static final String  OPEN_REPLY_MESSAGES                 = "com.syteria.reader.actions.OPEN_REPLY_MESSAGES";
}
