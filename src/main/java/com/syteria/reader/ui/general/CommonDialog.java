/*
 * Builds a modal dialog from one inflated layout holding a title, a prompt, a row of buttons, a
 * column of check boxes and an extra content area, and each section stays hidden until something
 * is put in it. Callers add buttons and check boxes one at a time and get back a position, which
 * they later use to read or change that control and which is reported back on clicks and check
 * changes. The two lists of wrapper frames are the shared state: each frame holds one control as
 * child 0, and the control's index is its place in its list. Clicks and check changes go first to
 * a protected hook a subclass may override, then to the registered listener.
 */
package com.syteria.reader.ui.general;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteria.core.ui.TopLevelDialog;
import com.syteria.reader.QzApp;
import com.syteria.reader.ReaderEnv;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

import java.util.ArrayList;

public class CommonDialog extends TopLevelDialog {

	private final View mContentView;

	private final TextView mTitleView;
	private final QzTextView mPromptView;
	private final ViewGroup mCheckFrameView;
	private final ViewGroup mButtonFrameView;
	private final ViewGroup mExtraContentFrameView;

	private static final int CHECK_MARGIN = 0;
	private static final int BUTTON_MARGIN = 15;

	/**
	 * Wrapper frames in insertion order; a frame's list position is the index returned by
	 * addCheckBoxView and passed to the check listener.
	 */
	private final ArrayList<FrameLayout> mCheckFrameList = new ArrayList<FrameLayout>();
	/**
	 * Holds both plain and orange button frames in one list, so both kinds share a single index
	 * numbering.
	 */
	private final ArrayList<FrameLayout> mButtonFrameList = new ArrayList<FrameLayout>();

	private OnCheckStateChangedListener mOnCheckStateChangedListener = null;
	private OnButtonClickedListener mOnButtonStateChangedListener = null;

	public CommonDialog(final Context context) {
		super(context, R.style.general__shared__common_dialog);

		final LayoutInflater inflater = LayoutInflater.from(context);

		mContentView = inflater.inflate(R.layout.general__common_dialog_view, null);
		setContentView(mContentView);

		mTitleView = (TextView)findViewById(R.id.general__common_dialog_view__title);
		mPromptView = (QzTextView)findViewById(R.id.general__common_dialog_view__prompt);
		mCheckFrameView = (ViewGroup)findViewById(R.id.general__common_dialog_view__check_frame);
		mButtonFrameView = (ViewGroup)findViewById(R.id.general__common_dialog_view__button_frame);
		mExtraContentFrameView = (ViewGroup)findViewById(R.id.general__common_dialog_view__extra_content_frame);

		// Runs after the content view is inflated and set, because both branches put a background
		// on mContentView.
		setWindowAttr();

		setCanceledOnTouchOutside(true);
	}

	public void setOnCheckStateChangedListener(final OnCheckStateChangedListener listener) {
		mOnCheckStateChangedListener = listener;
	}

	public void setOnButtonClickedListener(final OnButtonClickedListener listener) {
		mOnButtonStateChangedListener = listener;
	}

	@Override
	public void setTitle(final int titleId) {
		// A resource id of 0 means no title: the text is cleared and the view is set to GONE so it
		// takes no space.
		mTitleView.setText(titleId == 0 ? "" : getContext().getText(titleId));
		mTitleView.setVisibility(titleId == 0 ? View.GONE : View.VISIBLE);
	}
	
	public void setTitle(final String title) {
		mTitleView.setText(title);
		mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}
	
	public void setTitle(Drawable background) {
		// The two-space text is non-empty, so setTitle(String) makes the view VISIBLE and the
		// drawable shows even though no words appear.
		mTitleView.setBackgroundDrawable(background);
		setTitle("  ");
	}

	public void setPrompt(final int promptId) {
		mPromptView.setText(promptId == 0 ? "" : getContext().getText(promptId));
		mPromptView.setVisibility(promptId == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * A null or empty string hides the prompt, in the same way as setTitle(String).
	 */
	public void setPrompt(final String prompt) {
		mPromptView.setText(prompt);
		mPromptView.setVisibility(TextUtils.isEmpty(prompt) ? View.GONE : View.VISIBLE);
	}

	public int addButtonView(final int textId) {
		return addButtonView(getContext().getString(textId));
	}

	public int addButtonView(final String text) {
		final View btnView = newButtonView(text);

		final FrameLayout btnFrameView = newButtonFrameView(btnView);

		if (mButtonFrameView.getVisibility() != View.VISIBLE) {
			mButtonFrameView.setVisibility(View.VISIBLE);
		}

		// Each frame gets weight 1, so any extra width in the row is split equally among the
		// buttons; these LinearLayout params extend MarginLayoutParams, which the cast below
		// relies on.
		mButtonFrameView.addView(
				btnFrameView,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		mButtonFrameList.add(btnFrameView);

		// Only the second and later buttons get a left gap of BUTTON_MARGIN dip, so gaps sit
		// between buttons; for example three calls return 0, 1 and 2, and only buttons 1 and 2 are
		// shifted right.
		if (mButtonFrameList.size() > 1) {
			((ViewGroup.MarginLayoutParams)btnFrameView.getLayoutParams()).leftMargin = 
				PublicFunc.dip2px(getContext(), BUTTON_MARGIN);
		}

		return mButtonFrameList.size() - 1;
	}

	/**
	 * Same steps as addButtonView(String), but the button is inflated from the orange button
	 * layout.
	 */
	public int addOrangeButtonView(final int textId) {
		final View btnView = newOrangeButtonView(getContext().getString(textId));

		final FrameLayout btnFrameView = newButtonFrameView(btnView);

		if (mButtonFrameView.getVisibility() != View.VISIBLE) {
			mButtonFrameView.setVisibility(View.VISIBLE);
		}

		mButtonFrameView.addView(
				btnFrameView,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		mButtonFrameList.add(btnFrameView);

		if (mButtonFrameList.size() > 1) {
			((ViewGroup.MarginLayoutParams)btnFrameView.getLayoutParams()).leftMargin = 
				PublicFunc.dip2px(getContext(), BUTTON_MARGIN);
		}

		return mButtonFrameList.size() - 1;
	}

	public int addCheckBoxView(final int textId) {
		return addCheckBoxView(getContext().getString(textId));
	}

	public int addCheckBoxView(final String text) {
		final View chkView = newCheckBoxView(text);

		final FrameLayout chkFrameView = newCheckFrameView(chkView);

		mCheckFrameView.setVisibility(View.VISIBLE);

		// Check boxes are added to mCheckFrameView with weight 1 each and fill its height; the
		// second and later ones get a top margin of CHECK_MARGIN dip.
		mCheckFrameView.addView(
				chkFrameView,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

		mCheckFrameList.add(chkFrameView);

		if (mCheckFrameList.size() > 1) {
			((ViewGroup.MarginLayoutParams)chkFrameView.getLayoutParams()).topMargin = 
				PublicFunc.dip2px(getContext(), CHECK_MARGIN);
		}

		return mCheckFrameList.size() - 1;
	}

	/**
	 * The index must be one returned by addButtonView or addOrangeButtonView; a value outside 0 to
	 * count minus one makes the list lookup throw IndexOutOfBoundsException.
	 */
	public void setButtonText(final int btnIndex, final int textId) {
		getButton(btnIndex).setText(textId);
	}

	public void setButtonText(final int btnIndex, final String text) {
		getButton(btnIndex).setText(text);
	}

	public void setCheckBoxText(final int chkIndex, final String text) {
		getCheckBox(chkIndex).setText(text);
	}

	public void setExtraContentResource(final int resId) {
		setExtraContentView(LayoutInflater.from(getContext()).inflate(resId, null));
	}

	/**
	 * Removing all children first makes each call replace the previous extra content; passing null
	 * clears the area and collapses it.
	 */
	public void setExtraContentView(final View extraContentView) {
		mExtraContentFrameView.removeAllViews();
		if (extraContentView != null) {
			mExtraContentFrameView.addView(extraContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mExtraContentFrameView.setVisibility(View.VISIBLE);
		} else {
			mExtraContentFrameView.setVisibility(View.GONE);
		}
	}

	/**
	 * This also runs the check-changed hook and listener, because CompoundButton calls its
	 * OnCheckedChangeListener whenever the checked state actually changes.
	 */
	public void setChecked(final int chkIndex, final boolean checked) {
		getCheckBox(chkIndex).setChecked(checked);
	}

	public boolean isChecked(final int chkIndex) {
		return getCheckBox(chkIndex).isChecked();
	}

	protected View getContentView() {
		return mContentView;
	}

	/**
	 * Child 0 of the frame is the button that newButtonFrameView placed there.
	 */
	protected TextView getButton(final int btnIndex) {
		return (TextView)mButtonFrameList.get(btnIndex).getChildAt(0);
	}

	/**
	 * Empty hooks for subclasses; each runs before the registered listener and receives the same
	 * index.
	 */
	protected void onCheckStateChanged(final int chkIndex) {}
	protected void onButtonClicked(final int btnIndex) {}
	
	@Override
	public void dismiss() {
		// When there is no top activity or it is finishing, dismissal is skipped entirely and the
		// dialog is left as it is.
		Activity topActivity = QzApp.get().getTopActivity();
		if (topActivity == null || topActivity.isFinishing()) {
			return;
		}
		super.dismiss();
	}

	private void setWindowAttr() {
		Window win1 = getWindow();

		// HD builds give the content a rounded rectangle background with a 10 dip corner radius;
		// otherwise the window is pinned to the bottom edge, stretched to full width with
		// wrap-content height, and given the menu background.
		if (ReaderEnv.get().forHd()) {
			int radius = ReaderUi.dip2px(getContext(), 10);
			final int dlgBgColor = getContext().getResources().getColor(R.color.general__shared__f2f2f2);
			getWindow().setWindowAnimations(R.style.general__shared__spirt_dialog_animation_at_hd);
			mContentView.setBackgroundDrawable(new RoundRectDrawable(radius, radius, dlgBgColor));
		} else {
			win1.setWindowAnimations(R.style.general__shared__spirt_dialog_animation);
			WindowManager.LayoutParams wl = win1.getAttributes();
			wl.gravity = Gravity.BOTTOM;
			win1.setAttributes(wl);

			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			final View contentView = getContentView();

			contentView.setBackgroundResource(R.drawable.general__shared__menu_bg);
		}
	}

	/**
	 * Compares by identity and returns -1 when the view is not one of this dialog's check boxes.
	 */
	private int getCheckIndex(final View chkView) {
		for (int n = 0; n < mCheckFrameList.size(); ++n) {
			if (getCheckBox(n) == chkView) {
				return n;
			}
		}
		return -1;
	}

	private CheckBox getCheckBox(final int chkIndex) {
		return (CheckBox)mCheckFrameList.get(chkIndex).getChildAt(0);
	}

	private FrameLayout newCheckFrameView(final View chkView) {
		final FrameLayout chkFrameView = new FrameLayout(getContext());

		chkFrameView.addView(chkView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return chkFrameView;
	}

	private View newCheckBoxView(final String text) {
		final CheckBox chkView =
				(CheckBox)LayoutInflater.from(getContext()).inflate(R.layout.general__common_check_box_view, null);

		chkView.setText(text);
		chkView.setTypeface(ReaderEnv.get().getAppZhFontFace());

		// The index is looked up when the event fires rather than captured here, because the box
		// is created before its frame is added to mCheckFrameList.
		chkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int chkIndex = getCheckIndex(buttonView);
				onCheckStateChanged(chkIndex);
				if (mOnCheckStateChangedListener != null) {
					mOnCheckStateChangedListener.onCheckStateChanged(chkIndex);
				}
			}
		});

		return chkView;
	}

	private FrameLayout newButtonFrameView(final View btnView) {
		final FrameLayout btnFrameView = new FrameLayout(getContext());

		// The button fills the frame's width and is centered within it.
		btnFrameView.addView(btnView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		return btnFrameView;
	}

	private View newButtonView(final String text) {
		final QzLabelView btnView = (QzLabelView)LayoutInflater.from(getContext()).inflate(R.layout.general__common_button_view, null);

		btnView.setText(text);

		// The index is found at click time by scanning mButtonFrameList, since the button exists
		// before its frame is added to the list.
		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int btnIndex = getButtonIndex(v);
				onButtonClicked(btnIndex);
				if (mOnButtonStateChangedListener != null) {
					mOnButtonStateChangedListener.onButtonClicked(btnIndex);
				}
			}
		});

		return btnView;
	}

	private View newOrangeButtonView(final String text) {
		final QzLabelView btnView = (QzLabelView)LayoutInflater.from(getContext()).inflate(R.layout.general__common_orange_button_view, null);

		btnView.setText(text);

		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int btnIndex = getButtonIndex(v);
				onButtonClicked(btnIndex);
				if (mOnButtonStateChangedListener != null) {
					mOnButtonStateChangedListener.onButtonClicked(btnIndex);
				}
			}
		});

		return btnView;
	}

	/**
	 * Compares by identity and returns -1 when the view is not found, in which case a click
	 * reports -1 to the hook and listener.
	 */
	private int getButtonIndex(final View btnView) {
		for (int n = 0; n < mButtonFrameList.size(); ++n) {
			if (getButton(n) == btnView) {
				return n;
			}
		}
		return -1;
	}

	public interface OnButtonClickedListener {
		void onButtonClicked(int btnIndex);
	}

	public interface OnCheckStateChangedListener {
		void onCheckStateChanged(int chkIndex);
	}
}
