/*
 * Turns the parent dialog's first item into its message: the text shows as the message, and the
 * item's listener runs when the message is tapped.
 */
package com.galvovex.dps.utils;

import android.content.Context;
import android.view.View;

import com.galvovex.dps.main.my.AlertDialog;

/**
 * 只显示一段文字的确认框：setItem1 的文字作为提示内容。
 */
public class AlertTextDialog extends AlertDialog {

	public AlertTextDialog(Context context) {
		super(context);
	}

	/**
	 * Returns this as the subclass type, so chained calls keep it.
	 */
	@Override
	public AlertTextDialog builder() {
		super.builder();
		return this;
	}

	@Override
	public AlertTextDialog setItem1(String text, View.OnClickListener listener) {
		setMsg(text);
		mMsg.setOnClickListener(listener);
		return this;
	}
}
