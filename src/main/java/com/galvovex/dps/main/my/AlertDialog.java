/*
 * Builds a dialog in code from a vertical LinearLayout and exposes chained setters for its parts.
 * builder() must run first: it creates the title, the message, the item container, the subclass
 * content and the button row, top to bottom, plus the Dialog itself. Every setter reads those
 * views. Buttons and items get their listeners through dismissing(). Subclasses add views through
 * the addContent hook, which builder() calls between the item container and the button row.
 */
package com.galvovex.dps.main.my;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 应用自己的提示框：new AlertDialog(ctx).builder().setTitle(..).setMsg(..)
 * .setNegativeButton(..).setPositiveButton(..).show()。点按任何按钮或条目后先回调，再关闭。
 */
public class AlertDialog {

	protected final Context mContext;
	protected Dialog mDialog;
	protected LinearLayout mRoot;
	protected TextView mTitle;
	protected TextView mMsg;
	protected LinearLayout mItems;
	protected LinearLayout mButtons;
	private Button mNegative;
	private Button mPositive;

	public AlertDialog(Context context) {
		mContext = context;
	}

	public AlertDialog builder() {
		// pad / 2 gives 8dp at the bottom and around the message, against 16dp elsewhere.
		int pad = dp(16);
		mRoot = new LinearLayout(mContext);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mRoot.setBackgroundColor(Color.WHITE);
		mRoot.setPadding(pad, pad, pad, pad / 2);
		mRoot.setMinimumWidth(dp(280));

		mTitle = new TextView(mContext);
		mTitle.setTextSize(18);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setVisibility(View.GONE);
		mRoot.addView(mTitle, wrap());

		mMsg = new TextView(mContext);
		mMsg.setTextSize(15);
		mMsg.setTextColor(Color.DKGRAY);
		mMsg.setPadding(0, pad / 2, 0, pad / 2);
		mMsg.setVisibility(View.GONE);
		mRoot.addView(mMsg, wrap());

		mItems = new LinearLayout(mContext);
		mItems.setOrientation(LinearLayout.VERTICAL);
		mRoot.addView(mItems, wrap());
		// Runs after the item container is added, so subclass views land below the items and above
		// the buttons; the base class adds nothing.
		addContent(mRoot);

		mButtons = new LinearLayout(mContext);
		mButtons.setOrientation(LinearLayout.HORIZONTAL);
		mButtons.setGravity(Gravity.END);
		mRoot.addView(mButtons, wrap());

		mDialog = new Dialog(mContext);
		// Turns off the dialog's own title bar so mTitle is the only title; requestWindowFeature
		// has to come before setContentView.
		mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		mDialog.setContentView(mRoot);
		return this;
	}

	/** 子类在标题、内容与按钮之间加入自己的视图。 */
	protected void addContent(LinearLayout root) {
	}

	public AlertDialog setTitle(CharSequence title) {
		mTitle.setText(title);
		// A null or empty title hides the view, so no blank line is left; setMsg, by contrast,
		// shows the message even when its text is empty.
		mTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(CharSequence msg) {
		mMsg.setText(msg);
		mMsg.setVisibility(View.VISIBLE);
		return this;
	}

	/** 标题与内容的对齐方式，如 Gravity.CENTER。 */
	public AlertDialog setTvGravity(int gravity) {
		mTitle.setGravity(gravity);
		mMsg.setGravity(gravity);
		return this;
	}

	/** 加一个可点按的条目（如“删除”），按加入的先后排列。 */
	public AlertDialog setItem1(String text, final View.OnClickListener listener) {
		return addItem(text, listener);
	}

	/** Adds an item even where a subclass overrides setItem1. */
	public AlertDialog setItem2(String text, View.OnClickListener listener) {
		return addItem(text, listener);
	}

	private AlertDialog addItem(String text, View.OnClickListener listener) {
		Button item = new Button(mContext);
		item.setText(text);
		// Wrapped so that a tap runs the listener and then closes the dialog; a null listener just
		// closes it.
		item.setOnClickListener(dismissing(listener));
		mItems.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	/** 在内容区加入一个视图（如输入框）。 */
	public AlertDialog addView(View view) {
		mItems.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		if (mNegative == null) {
			mNegative = new Button(mContext);
			// Inserted at index 0, so the negative button stays left of the positive one whatever
			// order the two setters are called in; a second call reuses the button and replaces
			// its text and listener.
			mButtons.addView(mNegative, 0, wrap());
		}
		mNegative.setText(text);
		mNegative.setOnClickListener(dismissing(listener));
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		if (mPositive == null) {
			mPositive = new Button(mContext);
			mButtons.addView(mPositive, wrap());
		}
		mPositive.setText(text);
		mPositive.setOnClickListener(dismissing(listener));
		return this;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public boolean isShowing() {
		// The null check lets this return false before builder() has created the dialog.
		return mDialog != null && mDialog.isShowing();
	}

	private View.OnClickListener dismissing(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismissal comes after the listener, so the listener can still read views in the
				// dialog, such as the edit box of AlertEditDialog.
				mDialog.dismiss();
			}
		};
	}

	private LinearLayout.LayoutParams wrap() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	protected int dp(int value) {
		// Converts dp to pixels, rounding half up: dp(16) at density 1.5 is 24.5 after the +0.5
		// and truncates to 24; at density 1.33, 21.28 + 0.5 truncates to 21.
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
