/*
 * Popup element that jumps to another page instead of showing content: intent reads the target
 * page number from the item's object path and passes it to the outline click listener, while each
 * lifecycle method does nothing.
 */
package com.galvovex.dps.view.plugins.popup;

import android.content.Context;

import com.galvovex.cebx.internal.domain.plugin.popup.PopupItems;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.outline.OutlineView;

public class PopupPage extends PopupElement {
	private String TAG = "PopupPage";

    private OutlineView.OutlineOnClickListener outlineOnClickListener;
	private PopupItems popupItems;
	public PopupPage(Context context,PopupItems popupItems,OutlineView.OutlineOnClickListener outlineOnClickListener) {
		super(context, popupItems);
		this.popupItems = popupItems;
        this.outlineOnClickListener = outlineOnClickListener;
	}



	public void intent() {
		LogTag.d(TAG, popupItems.getObjectPath());
		//对象路径的最后一段为目标页号
		String[] pages = popupItems.getObjectPath().split("/");
		// For example "x/y/12" gives 12; a last segment that is not a number throws
		// NumberFormatException, and a null listener means nothing happens.
		String pageS = pages[pages.length - 1];
		int pageI = Integer.parseInt(pageS);

		if(outlineOnClickListener!=null)
			outlineOnClickListener.onClick(pageI);

	}

	@Override
	public void onRender() {

	}

	@Override
	public void reset() {
		
	}


	@Override
	public void show() {
		
	}

	@Override
	public void dismiss() {
		
	}



	@Override
	public void destroy() {
		
	}

}
