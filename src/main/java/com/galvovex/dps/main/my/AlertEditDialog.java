/*
 * Adds a single-line EditText to AlertDialog and reuses setItem1 to fill it, with covariant
 * overrides so chained calls keep this type.
 */
package com.galvovex.dps.main.my;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galvovex.dps.founderreader.R;

/**
 * 带一个输入框（id txt_edit_item1）的提示框。按钮在输入框的同一父视图中，
 * 所以按钮的回调可以用 ((View) v.getParent().getParent()).findViewById(R.id.txt_edit_item1) 取到输入框。
 */
public class AlertEditDialog extends AlertDialog {

	private EditText mEdit;

	public AlertEditDialog(Context context) {
		super(context);
	}

	@Override
	public AlertEditDialog builder() {
		super.builder();
		return this;
	}

	@Override
	protected void addContent(LinearLayout root) {
		// Runs inside builder(), so mEdit exists only once builder() has been called, and setItem1
		// needs it.
		mEdit = new EditText(mContext);
		mEdit.setId(R.id.txt_edit_item1);
		mEdit.setSingleLine(true);
		root.addView(mEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** 输入框的初始文字；listener 在输入框被点按时调用。 */
	@Override
	public AlertEditDialog setItem1(String text, View.OnClickListener listener) {
		mEdit.setText(text);
		if (text != null) {
			// Puts the cursor after the initial text; with null text the box is emptied and the
			// cursor is left where it was.
			mEdit.setSelection(text.length());
		}
		// This listener is not wrapped by dismissing(), so a tap on the box leaves the dialog
		// open.
		mEdit.setOnClickListener(listener);
		return this;
	}

	@Override
	public AlertEditDialog setTitle(CharSequence title) {
		super.setTitle(title);
		return this;
	}
}
