/*
 * Shows a dialog with a cancel button row above a text field that displays an answer given through
 * setTextValue. Page and screen sizes are read in onCreate and drive both the field height and the
 * window geometry in initliaze. Outside touches do not close it; the cancel button's listener
 * cancels it. The context must be a ReaderActivity, because onCreate casts it.
 */
package com.galvovex.dps.view.menu.studentcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

public class StudentAnswerDialog extends AlertDialog {
	private static final String TAG = "DropDialog";
	private Context mContext;
	private LinearLayout mLinearLayout;
	private EditText mEditText;
	private Button mCancelButton;
	private LinearLayout mTopLinearLayout;
	private int mPageWidth;
	private int mPageHeight;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Shared by the cancel button; cancelling fires any cancel and dismiss listeners the caller
	 * registered.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StudentAnswerDialog.this.cancel();
		}
	};

	protected StudentAnswerDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sizes are read in onCreate, not in the constructor, so they reflect the page when the
		// dialog is first created.
		int[] wAh = AndroidUtils.getScreenWidthAndHeight(mContext);
		mScreenWidth = wAh[0];
		mScreenHeight = wAh[1];

		mPageWidth = ((ReaderActivity) mContext).getReaderLayout().getPage()
				.getWidth();
		mPageHeight = ((ReaderActivity) mContext).getReaderLayout().getPage()
				.getHeight();

		mTopLinearLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lparmas01 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mTopLinearLayout.setLayoutParams(lparmas01);
		mTopLinearLayout.setBackgroundResource(R.drawable.bg);
		// Vertical, so the button row sits above the text.
		mTopLinearLayout.setOrientation(LinearLayout.VERTICAL);

		mLinearLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lparmas02 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLinearLayout.setLayoutParams(lparmas02);
		mLinearLayout.setBackgroundResource(R.drawable.btnshape);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		mCancelButton = new Button(mContext);
		LinearLayout.LayoutParams mCanceLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, (float) 5.0);
		mCancelButton.setLayoutParams(mCanceLayout);
		mCancelButton.setBackgroundResource(R.drawable.shape);
		mCancelButton.setText(com.syteria.readerx.R.string.cancel);
		mCancelButton.setOnClickListener(listener);

		mEditText = new EditText(mContext);
		mEditText.setFocusable(true);
		mEditText.setGravity(Gravity.TOP);
		// Touching the field does not give it focus, so in touch mode the text cannot be edited by
		// tapping.
		mEditText.setFocusableInTouchMode(false);
		mEditText.setBackgroundResource(R.drawable.lrcshape);
		mEditText.setTextSize(20);
		mEditText.setTextColor(Color.BLACK);
		// The field height is half the page width, for example 450 for a 900-wide page.
		mEditText.setHeight(mPageWidth / 2);
		mEditText.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

		mLinearLayout.addView(mCancelButton);

		mTopLinearLayout.addView(mLinearLayout);
		mTopLinearLayout.addView(mEditText);

		setContentView(mTopLinearLayout);
		initliaze();
	}

	/**
	 * The window is half the page in each dimension, offset by half the page-to-screen difference.
	 * For example, a 900 by 1200 page on a 1280 by 1200 screen gives a 450 by 600 window with x =
	 * -190 and y = 0.
	 */
	private void initliaze() {
		int tDialogWidth = mPageWidth / 2;
		int tDialogHeight = mPageHeight / 2;
		Window win = this.getWindow();

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		params.x = (mPageWidth - mScreenWidth) / 2;
		params.y = (mPageHeight - mScreenHeight) / 2;
		win.setAttributes(params);
		win.setLayout(tDialogWidth, tDialogHeight);
		win.setBackgroundDrawableResource(R.drawable.dialog_windows_transparent);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * mEditText exists only after onCreate, so call this after show().
	 */
	public void setTextValue(String text) {
		mEditText.setText(text);
	}

}
