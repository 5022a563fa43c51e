/*
 * Shows toasts, one shared indeterminate progress dialog, and the builder for the standard prompt
 * dialog. The progress dialog lives in a static field, and each show dismisses the previous one
 * first, so at most one is tracked. It stays up until dismissProgress() is called. Toasts
 * requested off the main thread are posted to the main looper.
 */
package com.galvovex.dps.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息：Toast、进度框和确认对话框。同一时刻只有一个进度框。
 */
public class MyAlertMessage {

	/**
	 * Static, so it holds the Context that created it until dismissProgress() sets it back to
	 * null.
	 */
	private static ProgressDialog mProgressDialog;

	public MyAlertMessage() {
	}

	public MyAlertMessage(Context context) {
	}

	/** 可在任何线程调用，Toast 总在主线程显示。 */
	public static void showToast(final String msg, final Context context) {
		if (context == null || msg == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 显示不可取消的进度框。
	 */
	public static void showProgressBar(String msg, Context context) {
		show(msg, context, false);
	}

	/**
	 * 显示可按返回键取消的进度框。
	 */
	public static void showCustomProgressBar(String msg, Context context) {
		show(msg, context, true);
	}

	private static void show(String msg, Context context, boolean cancelable) {
		dismissProgress();
		// The old dialog is already dismissed here, so a null or finishing Activity leaves no
		// progress dialog at all.
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	public static void dismissProgress() {
		if (mProgressDialog != null) {
			// dismiss() can throw IllegalArgumentException once the owning window is gone; the
			// field is cleared either way, so the next show starts fresh.
			try {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 所属窗口已销毁
			}
			mProgressDialog = null;
		}
	}

	public static MyAlertDialog.Builder creatDialog(Context context) {
		// Every dialog made this way starts with the title "提示"; a later setTitle on the builder
		// replaces it.
		return new MyAlertDialog.Builder(context).setTitle("提示");
	}
}
