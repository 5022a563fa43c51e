/*
 * A dialog with a title, one EditText prefilled with the given text, and Cancel and OK buttons
 * added through CommonDialog. OK passes the typed text to the listener and closes only if it
 * returns true; any other button closes without calling the listener.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.syteria.readercore.R;

public class TextInputDialog extends CommonDialog {

	public interface OnFinishListener {
		boolean onFinish(final String text);
	}

	private String mInputText;
	private OnFinishListener mListener;

	private EditText mEditText;

	/**
	 * Ids returned by addButtonView, Cancel first and then OK, matched in onButtonClicked.
	 */
	final int BTN_NEGATIVE_ID;
	final int BTN_POSITIVE_ID;

	public TextInputDialog(final Context context, final String title, final String inputText, OnFinishListener listener) {
		super(context);

		this.setTitle(title);
		mInputText = inputText;
		mListener = listener;

		LayoutInflater inflater = LayoutInflater.from(context);
		mEditText = (EditText)inflater.inflate(R.layout.general__dk_text_input_dialog_view, null);
		this.setExtraContentView(mEditText);
		mEditText.setText(mInputText);

		BTN_NEGATIVE_ID = addButtonView(context.getString(R.string.general__shared__cancel));
		BTN_POSITIVE_ID = addButtonView(context.getString(R.string.general__shared__ok));
	}

	@Override
	protected void onButtonClicked(int buttonId) {

		if (buttonId == BTN_POSITIVE_ID) { // click OK
			// Updated before the listener runs, so it holds the last submitted text even when the
			// dialog stays open.
			mInputText = mEditText.getText().toString();
			// Returning false leaves the dialog open with the typed text still in the field.
			if (mListener.onFinish(mInputText)) {
				dismiss();
			}

		} else {
			dismiss();
		}
	}
}
