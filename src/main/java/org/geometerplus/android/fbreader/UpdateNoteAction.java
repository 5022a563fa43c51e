/*
 * Saves a Bookmark passed as the first parameter through the shared books database; a null or
 * non-Bookmark value is ignored, while an empty parameter list throws.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BooksDatabase;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class UpdateNoteAction extends FBAndroidAction

{

	UpdateNoteAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params)
	{
		Object bean = params[0];
		if (bean instanceof Bookmark)
		{
			Bookmark bm = (Bookmark) bean;
			BooksDatabase.Instance().saveBookmark(bm);
		}
	}
}
