/*
 * Shows a puzzle result dialog whose background and two button images depend on a flag given at
 * construction. When the flag is set it shows ranking and OK buttons, otherwise view-picture and
 * next. Each click is forwarded to a DialogButtonClick that the caller registers with one of the
 * two setters. Both setters must be called before a button is pressed.
 */
package com.galvovex.dps.view.plugins.puzzlegame;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galvovex.dps.founderreader.R;

public class PuzzleGameBarriersSuccessDialog extends Dialog {
	private Context mContext;
	private LinearLayout layout;
	private Button btnLeft;
	private Button btnRight;
	/**
	 * The single-context constructor leaves this false, which gives the goal, view-picture and
	 * next variant.
	 */
	private boolean mIsBarriersOrAllSuccess;
	private DialogButtonClick leftButtonClickInterface;
	private DialogButtonClick rightButtonClickInterface;

	public PuzzleGameBarriersSuccessDialog(Context context) {
		super(context);
		mContext = context;
	}

	public PuzzleGameBarriersSuccessDialog(Context context, int theme,
			boolean isBarrriersOrAllSuccess) {
		super(context, theme);
		mContext = context;
		mIsBarriersOrAllSuccess = isBarrriersOrAllSuccess;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookups must follow setContentView because the ids belong to the puzzle_dialog
		// layout.
		setContentView(R.layout.puzzle_dialog);
		btnLeft = (Button) findViewById(R.id.dialog_btn_left);
		btnRight = (Button) findViewById(R.id.dialog_btn_right);
		layout = (LinearLayout) findViewById(R.id.layout);
		if (mIsBarriersOrAllSuccess) {
			layout.setBackgroundResource(R.drawable.ic_success_background);
		    btnLeft.setBackgroundResource(R.drawable.ic_ranking);
		    btnRight.setBackgroundResource(R.drawable.ic_ok);
		}else {
			layout.setBackgroundResource(R.drawable.ic_goal);
			btnLeft.setBackgroundResource(R.drawable.ic_view_picture);
			btnRight.setBackgroundResource(R.drawable.ic_next);
		}
		// The listeners read the callback fields at click time, so the setters may run even after
		// the dialog is shown, as long as no button has been pressed yet.
		btnLeft.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftButtonClickInterface.onButtonClick();
			}
		});
		btnRight.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightButtonClickInterface.onButtonClick();
			}
		});
	}

	public void setLeftButtonClickInterface(DialogButtonClick mDialogButtonClick) {
		leftButtonClickInterface = mDialogButtonClick;
	}

	public void setRightButtonClickInterface(
			DialogButtonClick mDialogButtonClick) {
		rightButtonClickInterface = mDialogButtonClick;
	}

}
