package com.syteria.reader.ui.general;

import android.content.Context;

/**
 * A message dialog with one button that closes it (onOk runs first).
 */
public class OkDialog extends CommonDialog {
	private int mOkLabel = -1;

	public OkDialog(Context context) {
		super(context);
	}

	public void setOkLabel(int okLabelId) {
		mOkLabel = addButtonView(getContext().getString(okLabelId));
	}

	protected void onOk() {
	}

	@Override
	protected void onButtonClicked(int btnIndex) {
		if (btnIndex == mOkLabel) {
			onOk();
			dismiss();
		}
	}
}
