/*
 * A confirmation dialog on CommonDialog: each set-label method adds a button and keeps the value
 * addButtonView returns, and onButtonClicked matches the clicked index to run the onYes or onNo
 * hook, then dismisses. cancel() runs onCancel after the base cancel.
 */
package com.syteria.reader.ui.general;

import android.content.Context;

public class YesNoDialog extends CommonDialog {
	private int mOkLabel;
	private int mCancelLabel;
	private boolean mOKBtnEnable;

	public YesNoDialog(Context context) {
		super(context);
	}

	public void setOkLabel(int okLabelId) {
		mOKBtnEnable = true;
		mOkLabel = addButtonView(getContext().getString(okLabelId));
	}
	
	public void setCancelLabel(int cancelLabelId) {
		mCancelLabel = addButtonView(getContext().getString(cancelLabelId));
	}

	protected void onYes() {
	}
	
	protected void onNo() {
	}
	
	protected void onCancel() {
	}
	
	@Override
	protected void onButtonClicked(int btnIndex) {
		if (btnIndex == mOkLabel && mOKBtnEnable) {
			// Cleared before onYes, so repeated OK clicks do nothing until show() sets the flag
			// again.
			mOKBtnEnable = false;
			onYes();
			dismiss();
		} else if (btnIndex == mCancelLabel) {
			onNo();
			dismiss();
		}
	}
	
	public void cancel() {
	    super.cancel();
	    onCancel();
	}
	
	public void show() {
	    mOKBtnEnable = true;
	    super.show();
	}
	
}
