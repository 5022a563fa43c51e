/*
 * Builds an AlertDialog subclass from values gathered by a fluent Builder. Each setter stores one
 * value and returns the builder. create() copies only the values that were set onto a new dialog,
 * and show() is create() followed by displaying that dialog.
 */
package com.galvovex.dps.utils;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 应用的提示对话框，由 {@link MyAlertMessage#creatDialog(Context)} 得到它的 Builder。
 */
public class MyAlertDialog extends android.app.AlertDialog {

	protected MyAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;
		/**
		 * Dialogs stay cancelable by default unless setCancelable(false) is called before
		 * create().
		 */
		private boolean mCancelable = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/**
		 * Each call makes a new dialog, so one builder can produce several dialogs with the same
		 * settings.
		 */
		public MyAlertDialog create() {
			MyAlertDialog dialog = new MyAlertDialog(mContext);
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mMessage != null) {
				dialog.setMessage(mMessage);
			}
			// A button is added only when its text was set; its listener may be null.
			if (mPositiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			}
			if (mNegativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			}
			dialog.setCancelable(mCancelable);
			return dialog;
		}

		public MyAlertDialog show() {
			MyAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
