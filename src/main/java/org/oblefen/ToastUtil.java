/*
 * Shows toast messages from any thread through one shared Toast. Each showMessage starts a short
 * thread that posts to a main-looper Handler, so the toast is created and changed on the main
 * thread. Under the synObj lock the existing toast gets new text, duration and gravity, or is
 * created on first use. cancelCurrentToast cancels the toast and clears it so the next message
 * builds a new one. The two-argument overloads use a short duration and bottom gravity.
 */
package org.oblefen;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
	 * showMessage.
	 */
	static Handler handler = new Handler(Looper.getMainLooper());
	static Toast toast = null;
	/**
	 * Serialises use of the shared toast between the posted runnables and cancelCurrentToast.
	 */
	static Object synObj = new Object();

    public static void showMessage(final Context act, final int msg) {
        showMessage(act, msg, Toast.LENGTH_SHORT,Gravity.BOTTOM);
    }

	public static void showMessage(final Context act, final String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT,Gravity.BOTTOM);
	}


    /**
     * 显示Toast消息
     */
    public static void showMessage(final Context act, final int msg, final int len,final int align) {
        // The new thread only posts the runnable, so the caller returns at once and the toast work
        // runs later on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (synObj) {
                            if (toast != null) {
                                // On API levels below 14 the showing toast is cancelled before it
                                // is changed and shown again.
                                if (Build.VERSION.SDK_INT < 14)
                                    toast.cancel();
                                toast.setText(msg);
                                toast.setDuration(len);
                                toast.setGravity(align, 0, 0);
                            } else {
                                // The first caller's application context is kept in the static
                                // toast, and later contexts go unused.
                                toast = Toast.makeText(act.getApplicationContext(), msg, len);
                                toast.setGravity(align, 0, 0);
                            }
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }

	/**
	 * 显示Toast消息
	 */
	public static void showMessage(final Context act, final String msg, final int len,final int align) {
		// Works like the resource-id overload but takes the message text itself.
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								if( Build.VERSION.SDK_INT < 14)
									toast.cancel();
								toast.setText(msg);
                                toast.setDuration(len);
								toast.setGravity(align, 0, 0);
							} else {
								toast = Toast.makeText(act.getApplicationContext(), msg, len);
								toast.setGravity(align, 0, 0);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 取消当前已显示Toast
	 */
	public static void cancelCurrentToast() {
		// A cancelled toast is dropped so the next message builds a new one.
		synchronized (synObj) {
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
		}
	}
}
