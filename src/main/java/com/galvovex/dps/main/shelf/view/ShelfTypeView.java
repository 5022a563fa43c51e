/*
 * Builds two text tabs, local first and cloud second, and keeps one of them dark. A tap darkens
 * the tapped tab, greys the other and then passes that tab's shelf command to the callback, if one
 * is set. The constructor marks the local tab without calling the callback.
 */
package com.galvovex.dps.main.shelf.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.main.shelf.impl.ITopShelfTypeOnClickCallBack;
import com.galvovex.dps.base.shelf.tool.EBookCommand;

/**
 * The two shelf tabs, local and cloud: a tap marks the tab and tells the callback which shelf to
 * show.
 */
public class ShelfTypeView extends LinearLayout {

	private final TextView mLocal;
	private final TextView mCloud;
	private ITopShelfTypeOnClickCallBack mCallBack;

	public ShelfTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		mLocal = tab(context, "本地书架", EBookCommand.SHELF_LOCAL);
		mCloud = tab(context, "云端书架", EBookCommand.SHELF_CLOUD);
		select(mLocal);
	}

	private TextView tab(Context context, String text, final EBookCommand command) {
		final TextView tab = new TextView(context);
		tab.setText(text);
		tab.setPadding(24, 8, 24, 8);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(tab);
				if (mCallBack != null) {
					mCallBack.doCommand(command);
				}
			}
		});
		addView(tab);
		return tab;
	}

	private void select(TextView tab) {
		mLocal.setTextColor(tab == mLocal ? Color.BLACK : Color.GRAY);
		if (mCloud != null) {
			mCloud.setTextColor(tab == mCloud ? Color.BLACK : Color.GRAY);
		}
	}

	public void addTopShelfMenuOnClickCallBack(ITopShelfTypeOnClickCallBack callBack) {
		mCallBack = callBack;
	}

	public void performCloudClick() {
		// Goes through the same click listener as a tap, so the cloud tab is marked and the
		// callback receives SHELF_CLOUD.
		mCloud.performClick();
	}
}
