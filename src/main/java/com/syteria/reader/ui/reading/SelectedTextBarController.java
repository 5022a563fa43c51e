/*
 * Fills the first row of the selection bar with text actions once the base refresh has emptied
 * both rows. Editable selections get all five buttons, with correct and search first when the book
 * is correctable and last otherwise. Read-only selections get only search and copy.
 */
package com.syteria.reader.ui.reading;

import android.view.View;

import com.syteria.core.app.ManagedContextBase;

class SelectedTextBarController extends SelectionBarController {

    public SelectedTextBarController(ManagedContextBase context, OnCommandListener onCommandListener) {
        super(context, onCommandListener);
    }

    @Override
    public void refresh(String subject, boolean readOnly) {
        // The base call empties and hides both rows, so buttons added earlier can be added again
        // here without already having a parent.
        super.refresh(subject, readOnly);

        if (!readOnly) {
            if (super.bookCorrectable()) {
                mLineView1.setVisibility(View.VISIBLE);

                mLineView1.addView(mCorrectView);
                mLineView1.addView(mSearchView);
                mLineView1.addView(mCopyView);
                mLineView1.addView(mExcerptView);
                mLineView1.addView(mCommentView);
            } else {
                mLineView1.setVisibility(View.VISIBLE);
                mLineView1.addView(mCopyView);
                mLineView1.addView(mExcerptView);
                mLineView1.addView(mCommentView);
                mLineView1.addView(mCorrectView);
                mLineView1.addView(mSearchView);
            }
        } else {
            // Both branches add the same two buttons, so correctability does not change the
            // read-only bar.
            if (super.bookCorrectable()) {
                mLineView1.setVisibility(View.VISIBLE);
                mLineView1.addView(mSearchView);
                mLineView1.addView(mCopyView);
            } else {
                mLineView1.setVisibility(View.VISIBLE);
                mLineView1.addView(mSearchView);
                mLineView1.addView(mCopyView);
            }
        }
    }
}
