/*
 * Takes the text selected in the book view, clears the selection, and opens TextSearchActivity
 * with that text in the "text" extra.
 */
package org.geometerplus.android.fbreader;

import android.content.Intent;

import com.velrevio.TextSearchActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;

public class SelectionSearchAction extends FBAndroidAction
{
	
    SelectionSearchAction(FBReader baseApplication, FBReaderApp fbreader) {
        super(baseApplication, fbreader);
    }

    @Override
    protected void run(Object ... params) {
        final FBView fbview = Reader.getTextView();
        final String text = fbview.getSelectedText();
        fbview.clearSelection();
		
		Intent intent = new Intent(BaseActivity.getApplication(), TextSearchActivity.class);
		intent.putExtra("text", text);
		// The activity is started from the application context, not from an activity, and Android
		// requires FLAG_ACTIVITY_NEW_TASK for that.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BaseActivity.getApplication().startActivity(intent);
		
    }
}
