/*
 * Provides a Dialog base class that records which managed dialogs are showing, grouped by the
 * Activity resolved from the dialog's context and ordered by zIndex. show() and dismiss() go
 * through safeShow and safeDismiss. safeShow waits on the main thread until the activity window
 * has a token, writes the touch and input flags, shows the dialog, registers it in its activity's
 * group and then calls onShow. safeDismiss runs prepareDismiss, dismisses, unregisters the dialog,
 * sweeps all groups and then calls onDismiss. The touch, focus and input-method settings are kept
 * in fields and pushed to the live window whenever they change while it is showing.
 */
package com.syteria.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.syteria.core.sys.MainThread;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * 有Z轴顺序的Dialog，更易于管理，并按所属Activity分组记录正在显示的dialog。<br>
 */
public abstract class ManagedDialog extends Dialog {

	/**
	 * Drives FLAG_NOT_TOUCHABLE through setupTouchFlags. mFocusable and mBehindInputMethod
	 * together drive FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM through setupInputFlags.
	 */
	private boolean mTouchable;
	private boolean mFocusable;
	private boolean mBehindInputMethod;

	public ManagedDialog(Context context, int theme) {
		super(context, theme);

		// With all three defaults true, prepareShow clears FLAG_NOT_TOUCHABLE, FLAG_NOT_FOCUSABLE
		// and FLAG_ALT_FOCUSABLE_IM.
		mTouchable = true;
		mFocusable = true;
		mBehindInputMethod = true;
	}

	public ManagedDialog(Context context) {
		this(context, 0);
	}

	/**
	 * index值越大的窗口，显示在越靠前的位置。
	 */
	protected abstract int zIndex();

	/**
	 * put() reads this value to place the dialog in its group's list. The subclass's zIndex()
	 * should return a stable value for as long as the dialog is registered.
	 */
	final public int getZIndex() {
		return zIndex();
	}

	final public Activity getActivity() {
		// The activity returned here is the key used to find this dialog's group in the static
		// list.
		return UiUtils.getActivity(getContext());
	}

	/**
	 * dialog是否阻断触摸事件的传递。<br>
	 * 如果不可触摸，则dialog和它的所有子窗口都无法接受触摸事件。
	 */
	final public boolean getTouchable() {
		return mTouchable;
	}

	/**
	 * dialog是否阻断触摸事件的传递。<br>
	 * 如果不可触摸，则dialog和它的所有子窗口都无法接受触摸事件。
	 * 
	 * @param touchable
	 */
	final public void setTouchable(boolean touchable) {
		// Setting the same value again does nothing. While the dialog is hidden, only the field
		// changes, and prepareShow applies it at the next show. While showing, the window's
		// attributes are read, edited and written back so the change takes effect at once.
		if (mTouchable != touchable) {
			mTouchable = touchable;

			if (isShowing()) {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				setupTouchFlags(params);
				getWindow().setAttributes(params);
			}
		}
	}

	/**
	 * dialog是否可以接收输入(例如键盘事件)。
	 */
	final public boolean getFocusable() {
		return mFocusable;
	}

	/**
	 * dialog是否可以接收输入(例如键盘事件)。
	 * 
	 * @param focusable
	 */
	final public void setFocusable(boolean focusable) {
		if (mFocusable != focusable) {
			mFocusable = focusable;

			if (isShowing()) {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				// Both the focusable and the behind-input-method settings go through
				// setupInputFlags, because the correct FLAG_ALT_FOCUSABLE_IM value depends on both
				// of them.
				setupInputFlags(params);
				getWindow().setAttributes(params);
			}
		}
	}

	/**
	 * 当dialog需要接收输入的时候，(getFocusable() == true)，
	 * dialog是否可以出现在输入法键盘的后方。<br>
	 * 为false的情况下，如果同时打开了输入法键盘，dialog将会挡在键盘前面覆盖它。
	 */
	final public boolean getBehindInputMethod() {
		return mBehindInputMethod;
	}

	/**
	 * 当dialog需要接收输入的时候，(getFocusable() == true)，
	 * dialog是否可以出现在输入法键盘的后方。<br>
	 * 为false的情况下，如果同时打开了输入法键盘，dialog将会挡在键盘前面覆盖它。
	 * 
	 * @param behindInputMethod
	 *            是否在输入法键盘后面。
	 */
	final public void setBehindInputMethod(boolean behindInputMethod) {
		if (mBehindInputMethod != behindInputMethod) {
			mBehindInputMethod = behindInputMethod;

			if (isShowing()) {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				setupInputFlags(params);
				getWindow().setAttributes(params);
			}
		}
	}

	/**
	 * 获取当前dialog的下方的一个dialog。
	 */
	final public ManagedDialog getLowerDialog() {
		// A hidden dialog gets null here without the registry being consulted.
		if (isShowing() == false)
			return null;

		ManagedDialogs dialogs = showingDialogs(getActivity());
		// Returns the first entry after this dialog that is still showing. Because the list runs
		// from highest to lowest zIndex, that entry is the next dialog below this one.
		return dialogs.getLowerDialog(this);
	}

	/**
	 * 获取正在显示的最顶层的ManagedDialog。
	 * 
	 * @param activity
	 *            指定dialog所有者。
	 * @return null时表示没有正在显示的ManagedDialog。
	 */
	final public static ManagedDialog getTopDialog(Activity activity) {
		// Can add an empty group for an activity that has none yet. The result is the first live
		// entry, which has the highest zIndex, and its isShowing state is not checked.
		return showingDialogs(activity).getTopDialog();
	}

	@Override
	public void show() {
		// All show requests, including retries scheduled later, take the registering path.
		safeShow();
	}

	@Override
	public void dismiss() {
		safeDismiss();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Each key, touch and trackball event reports user interaction to the owning activity
		// before the normal dispatch.
		notifyUserInteraction();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		notifyUserInteraction();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		notifyUserInteraction();
		return super.dispatchTrackballEvent(ev);
	}

	final protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * 通知关联的activity此次交互使得用户操作阻止了lock screen。
	 */
	final private void notifyUserInteraction() {
		getActivity().onUserInteraction();
	}

	/**
	 * 安全的打开对话框，忽略一切可能的表面状态。
	 */
	private void safeShow() {
		// A dialog that is already showing goes straight to Dialog.show. Flag setup, registration
		// and onShow are skipped, so onShow runs once per actual show.
		if (isShowing()) {
			super.show();
			return;
		}

		Activity activity = getActivity();
		// A show request on a finishing activity is dropped silently, and this includes retries
		// that were posted earlier.
		if (activity.isFinishing()) {
			return;
		}

		Window activityWindow = activity.getWindow();
		// A null token means the activity's decor view has no window yet. The retry re-runs every
		// check, so it repeats until a token appears, the activity finishes or the dialog is
		// already showing.
		IBinder activityWindowToken = activityWindow.getDecorView().getWindowToken();
		if (activityWindowToken == null) {
			// activity 的窗口尚未就绪，稍后重试
			Log.i("", "hua,......safeShow runLater");
			MainThread.runLater(new Runnable() {
				public void run() {
					safeShow();
				}
			});
		} else {
			Window dialogWindow = getWindow();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();

			// The flags are written into the attributes obtained from the window right before
			// Dialog.show. Unlike the setters, no setAttributes call follows here.
			prepareShow(params);

			// Registration and onShow run only if Dialog.show returns normally. If anything is
			// thrown, the stack trace is printed and the dialog is left unregistered.
			try {
				super.show();
				Log.i("", "hua,......safeShow");
				showingDialogs(activity).put(this);
				onShow();
			} catch (Throwable e) {
				e.printStackTrace();
            }
		}
	}

	/**
	 * 安全的关闭对话框，忽略一切可能的表面状态。
	 */
	private void safeDismiss() {
		// Dismissing a dialog that is not showing is a no-op, so prepareDismiss and onDismiss run
		// only for a real dismissal.
		if (isShowing() == false) {
			return;
		}

		prepareDismiss();
		try {
			super.dismiss();
			showingDialogs(getActivity()).remove(this);
			// This sweep covers every activity group, not only this dialog's group, and it is the
			// only place where groups are pruned.
			cleanShowingDialogs();
			onDismiss();
		} catch (Throwable e) {
            e.printStackTrace();
        }
	}

	/**
	 * 显示之前准备dialog外观的方法。<br>
	 * 会在按照dialog的设置调整完参数后调用。<br>
	 * <br>
	 * 子类可覆盖此方法变成自己的需要。
	 */
	protected void prepareShow(WindowManager.LayoutParams dialogWindowParams) {
		// 根据Touchable的值设定dialog可否触摸
		setupTouchFlags(dialogWindowParams);
		// 根据Focusable的值设定dialog是否可接受输入
		setupInputFlags(dialogWindowParams);
	}

	/**
	 * 关闭之前准备dialog外观的方法。<br>
	 * <br>
	 * 子类可覆盖此方法变成自己的需要。
	 */
	protected void prepareDismiss() {
	}

	/**
	 * 显示时执行的回调。<br>
	 * 子类可覆盖此方法变成自己的需要。
	 */
	protected void onShow() {
	}

	/**
	 * 关闭时执行的回调。<br>
	 * 子类可覆盖此方法变成自己的需要。
	 */
	protected void onDismiss() {
	}

	/**
	 * 根据Touchable设定FLAG_NOT_TOUCHABLE。如果可触摸，将阻断所有触摸到dialog上的消息
	 */
	private void setupTouchFlags(WindowManager.LayoutParams dialogWindowParams) {
		// Only the FLAG_NOT_TOUCHABLE bit changes. The other flag bits are preserved.
		if (mTouchable) {
			dialogWindowParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		} else {
			dialogWindowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		}
	}

	/**
	 * FLAG_NOT_FOCUSABLE: dialog窗口是否可获取输入焦点。如果不可获取，所有输入事件（例如按键）都将传向在后台的窗口。<br>
	 * FLAG_ALT_FOCUSABLE_IM: 决定了该dialog相对输入法键盘的位置。
	 */
	private void setupInputFlags(WindowManager.LayoutParams dialogWindowParams) {
		// Resulting flags by case: focusable and behind the input method sets neither flag;
		// focusable and in front sets FLAG_ALT_FOCUSABLE_IM; not focusable and behind sets both
		// flags; not focusable and in front sets only FLAG_NOT_FOCUSABLE.
		if (mFocusable) {
			// 清除窗口的“不可获取输入焦点”的标志
			dialogWindowParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// 如果窗口需要输入法键盘出现在它的下方
			if (mBehindInputMethod) {
				// 清除窗口的“需要显示在输入法键盘前的”标志
				dialogWindowParams.flags &= ~WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			} else {
				// 设定窗口的“需要显示在输入法键盘前的”标志
				dialogWindowParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			}
		} else {
			// 设定窗口的“不可获取输入焦点”的标志
			dialogWindowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// 不可获取焦点时FLAG_ALT_FOCUSABLE_IM的含义相反，因此按相反方式设定
			if (mBehindInputMethod) {
				dialogWindowParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			} else {
				dialogWindowParams.flags &= ~WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			}
		}
	}

	/**
	 * Holds at most one group per live activity. showingDialogs creates groups lazily, and
	 * cleanShowingDialogs removes a group once it is empty.
	 */
	private static final LinkedList<ManagedDialogs> mShowingDialogsList = new LinkedList<ManagedDialogs>();

	/**
	 * 获取指定activity上的ManagedDialogs。
	 * 
	 * @param activity
	 * @return
	 */
	private static ManagedDialogs showingDialogs(Activity activity) {
		// Groups are matched by activity identity through each group's weak reference.
		for (ManagedDialogs dialogs : mShowingDialogsList) {
			if (dialogs.getActivity() == activity)
				return dialogs;
		}

		// Because any lookup can append an empty group, empty groups can remain until the next
		// dismissal sweep.
		ManagedDialogs dialogs = new ManagedDialogs(activity);
		mShowingDialogsList.add(dialogs);
		return dialogs;
	}

	private static void cleanShowingDialogs() {
		// Removing through the iterator allows groups to be deleted during traversal without a
		// ConcurrentModificationException.
		for (Iterator<ManagedDialogs> it = mShowingDialogsList.iterator(); it.hasNext();) {
			ManagedDialogs dialogs = it.next();

			dialogs.clean();
			if (dialogs.isEmpty()) {
				it.remove();
			}
		}
	}

	/**
	 * Holds the activity and its dialogs only through weak references, so a group does not keep
	 * them alive. mDialogList is kept in descending zIndex order, so its head is the top dialog.
	 */
	private static class ManagedDialogs {
		private final WeakReference<Activity> mActivityRef;
		private final LinkedList<WeakReference<ManagedDialog>> mDialogList;

		public ManagedDialogs(Activity activity) {
			mActivityRef = new WeakReference<Activity>(activity);
			mDialogList = new LinkedList<WeakReference<ManagedDialog>>();
		}

		public boolean isEmpty() {
			return mDialogList.isEmpty();
		}

		public Activity getActivity() {
			return mActivityRef.get();
		}

		public ManagedDialog getLowerDialog(ManagedDialog dialog) {
			Activity activity = mActivityRef.get();
			if (activity == null) {
				return null;
			}

			boolean found = false;
			// Scans from the top down. If the given dialog is not in the list, found never becomes
			// true and the method returns null.
			for (WeakReference<ManagedDialog> dialogRef : mDialogList) {
				ManagedDialog d = dialogRef.get();
				if (d == null)
					continue;

				if (d == dialog) {
					found = true;
				} else if (found && d.isShowing()) {
					return d;
				}
			}

			return null;
		}

		public ManagedDialog getTopDialog() {
			Activity activity = mActivityRef.get();
			if (activity == null) {
				return null;
			}

			for (WeakReference<ManagedDialog> dialogRef : mDialogList) {
				ManagedDialog d = dialogRef.get();
				if (d == null)
					continue;

				return d;
			}

			return null;
		}

		public void put(ManagedDialog dialog) {
			// A dialog that is already registered is not added a second time, so remove() needs to
			// drop only one entry.
			if (contains(dialog))
				return;

			// 列表按zIndex从大到小排列
			ListIterator<WeakReference<ManagedDialog>> it = mDialogList.listIterator();
			// Example: with zIndex values [5,3,1], inserting a dialog with zIndex 3 stops at the
			// existing 3, and previous() steps back so add() places the new dialog before it,
			// giving [5,3new,3,1]; inserting 0 runs off the end and is appended. Cleared
			// references are skipped.
			while (it.hasNext()) {
				ManagedDialog d = it.next().get();
				if (d == null)
					continue;
				if (d.getZIndex() <= dialog.getZIndex()) {
					it.previous();
					break;
				}
			}

			it.add(new WeakReference<ManagedDialog>(dialog));
		}

		public void remove(ManagedDialog dialog) {
			for (Iterator<WeakReference<ManagedDialog>> it = mDialogList.iterator(); it.hasNext();) {
				ManagedDialog d = it.next().get();
				// The comparison is by identity. A cleared reference yields null, so it never
				// matches a real dialog.
				if (d == dialog) {
					it.remove();
					break;
				}
			}
		}

		public boolean contains(ManagedDialog dialog) {
			for (WeakReference<ManagedDialog> dialogRef : mDialogList) {
				ManagedDialog d = dialogRef.get();
				if (d == dialog)
					return true;
			}
			return false;
		}

		public void clean() {
			// If the activity has been collected, the whole list is emptied so the caller drops
			// the group. Otherwise only cleared dialog references are removed.
			Activity activity = mActivityRef.get();
			if (activity == null) {
				mDialogList.clear();
			} else {
				for (Iterator<WeakReference<ManagedDialog>> it = mDialogList.iterator(); it.hasNext();) {
					ManagedDialog dialog = it.next().get();
					if (dialog == null) {
						it.remove();
					}
				}
			}
		}
	}

}
