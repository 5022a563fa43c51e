/* Stand-in for the outside reader library (FBReader-style, not served): an action of the reader application. */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class FBAction extends ZLApplication.ZLAction {
	protected final FBReaderApp Reader;

	public FBAction(FBReaderApp reader) {
		Reader = reader;
	}
}
