/*
 * Shows a progress dialog whose content is an inflated layout holding a message text view. The
 * constructor centers the window on HD builds; otherwise it places the window at the bottom at
 * full screen width and applies the shared dialog animation. The static show overloads fill in
 * defaults, then build, configure and display a dialog and return it so the caller can update or
 * dismiss it later.
 */
package com.syteria.reader.ui.general;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syteria.core.ui.TopLevelDialog;
import com.syteria.reader.QzApp;
import com.syteria.reader.ReaderEnv;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

public class DkProgressDialog extends TopLevelDialog {
	private View mContentView;

	public DkProgressDialog(final Context context) {
		super(context, R.style.general__shared__common_dialog);

		final LayoutInflater inflater = LayoutInflater.from(context);

		mContentView = inflater.inflate(R.layout.general__dk_progress_dialog_view, null);

		setContentView(mContentView);

		Window window = getWindow();
		
		// Only the non-HD layout sets a window animation here; the HD branch keeps what the dialog
		// style provides.
		if (!ReaderEnv.get().forHd()) {
			window.setWindowAnimations(R.style.general__shared__spirt_dialog_animation);
		}
		
		WindowManager.LayoutParams wl = window.getAttributes();
		if (ReaderEnv.get().forHd()) {
			wl.gravity = Gravity.CENTER;
		} else {
			wl.gravity = Gravity.BOTTOM;
			wl.width = PublicFunc.getScreenWidth(context);  // set dialog's width
		}
		
		window.setAttributes(wl);
	}

	/**
	 * The shorter overloads default indeterminate and cancelable to false and the cancel listener
	 * to null, so these dialogs cannot be cancelled with back or an outside touch.
	 */
	public static DkProgressDialog show(Context context, CharSequence title, CharSequence message) {
		return show(context, title, message, false);
	}

	public static DkProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	public static DkProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static DkProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		DkProgressDialog dialog = new DkProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// One flag drives both back-key cancel and touch-outside cancel, so the two never differ
		// for dialogs built here.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();

		return dialog;
	}
	
	public void setMessage(CharSequence message) {
		// The text view is looked up on each call, so the message can be changed at any time after
		// construction.
		TextView txtView = (TextView)mContentView.findViewById(R.id.general__shared__dkprogress_dialog_view);
		txtView.setText(message);
	}
	
	@Override
	public void dismiss() {
		// As in CommonDialog, dismissal is skipped when there is no top activity or that activity
		// is finishing.
		Activity topActivity = QzApp.get().getTopActivity();
		if (topActivity == null || topActivity.isFinishing()) {
			return;
		}
		super.dismiss();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}
	
	public void setIndeterminate(boolean indeterminate) {
		
	}
}
