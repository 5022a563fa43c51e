package com.syteria.reader.ui.general;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.syteria.core.ui.TopLevelDialog;
import com.syteria.readercore.R;

/**
 * A dialog standing in the middle of the screen, without a title.
 */
public class CenterDialog extends TopLevelDialog {

	public CenterDialog(Context context) {
		super(context, R.style.general__shared__common_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.CENTER);
	}
}
