/*
 * Page view for EPUB documents. When the status color is set, it also passes the color to the
 * foreground view if that view implements FilledViewListener; all other behavior comes from the
 * base page view.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.view.View;

import com.syteria.reader.ui.general.PagesView;

public class EpubPageView extends DocPageView {

	public EpubPageView(Context context, PagesView.PageContext pc, DocPresenter presenter) {
		super(context, pc, presenter);
	}

	protected void onPageReady(DocPage page) {
		super.onPageReady(page);
	}

	public void setStatusColor(int color){
		super.setStatusColor(color);
		View mForegroundView=getForegroundView();
		if(mForegroundView!=null && mForegroundView instanceof FilledViewListener){
			((FilledViewListener)mForegroundView).setStatusColor(color);
		}

	}
}
