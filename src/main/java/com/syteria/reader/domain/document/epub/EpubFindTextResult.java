/*
 * Runnable base for a text search result, with a cancelled flag for subclasses.
 */
package com.syteria.reader.domain.document.epub;

import com.syteria.reader.domain.document.FindTextResult;

public abstract class EpubFindTextResult extends FindTextResult implements Runnable
{ 

	protected boolean mIsCancelled = false;

}
