/*
 * Shows a dialog holding a two-page ViewFlipper, a subject page followed by a student page. Both
 * pages share one FlipperActionListener, which slides between pages with 500 ms animations or
 * cancels the dialog. initliaze sizes the window from the reader page dimensions and places it
 * relative to the top menu. Because the constructor casts the context to ReaderActivity, the
 * dialog must be created from that activity.
 */
package com.galvovex.dps.view.menu.studentcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.menu.PageTopMenu;

public class DropDialog extends AlertDialog {
	private static final String TAG = "DropDialog";
	private ViewFlipper mViewFlipper;
	private Context mContext;
	private ImageView mImageView;
	private LinearLayout mLinearLayout;
	private PageTopMenu mPageTopMenu;
	private int mPageWidth;
	private int mPageHeight;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mFlipperViewCount;
	private static final int MARGIN_LEFT = 10;

	private SubbjectFlipperView mSubbjectFlipperView;
	private StudentFlipperView mStudentFlipperView;

	protected DropDialog(Context context) {
		super(context);

	}

	/**
	 * Screen and page sizes are read only here, so later rotation or page resizing does not change
	 * the dialog's size.
	 */
	protected DropDialog(PageTopMenu pageTopMenu, Context context, int theme) {
		super(context, theme);
		mPageTopMenu = pageTopMenu;
		mContext = context;
		int[] wAh = AndroidUtils.getScreenWidthAndHeight(context);
		mScreenWidth = wAh[0];
		mScreenHeight = wAh[1];
		mPageWidth = ((ReaderActivity) mContext).getReaderLayout().getPage()
				.getWidth();
		mPageHeight = ((ReaderActivity) mContext).getReaderLayout().getPage()
				.getHeight();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 创建ViewFlipper实例 */
		mViewFlipper = new ViewFlipper(mContext);
		LinearLayout.LayoutParams parmas03 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mViewFlipper.setLayoutParams(parmas03);
		mViewFlipper.setBackgroundResource(R.drawable.lan);

		mSubbjectFlipperView = new SubbjectFlipperView(this, mContext);
		mStudentFlipperView = new StudentFlipperView(this, mContext);

		// Index 0 is the subject page and 1 the student page; prev and next bound their moves by
		// these indexes.
		mViewFlipper.addView(mSubbjectFlipperView, 0);
		mViewFlipper.addView(mStudentFlipperView, 1);

		setContentView(mViewFlipper);

		// 向左翻页时进入的动画
		Animation aniLeftIn = AnimationUtils.loadAnimation(mContext,
				R.anim.push_left_in);
		// All four slide animations are forced to 500 ms, whatever duration the animation
		// resources declare.
		aniLeftIn.setDuration(500);
		// 向左翻页时滑出的动画
		Animation aniLeftOut = AnimationUtils.loadAnimation(mContext,
				R.anim.push_left_out);
		aniLeftOut.setDuration(500);
		// 向右翻页时进入的动画
		Animation aniRightIn = AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_in);
		aniRightIn.setDuration(500);
		// 向右翻页时滑出的动画
		Animation aniRightOut = AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_out);
		aniRightOut.setDuration(500);

		FlipperActionListener mListener = new FlipperActionListener() {

			@Override
			public void prev() {
				// At the first page prev does nothing; the pages never wrap around.
				if (mViewFlipper.getDisplayedChild() != 0) {
					mViewFlipper.setInAnimation(aniRightIn);
					mViewFlipper.setOutAnimation(aniRightOut);
					mViewFlipper.showPrevious();
				}
			}

			@Override
			public void next() {
				// Next stops at the last child, so with two pages it only moves from subject to
				// student.
				if (mViewFlipper.getDisplayedChild() != mViewFlipper
						.getChildCount() - 1) {
					mViewFlipper.setInAnimation(aniLeftIn);
					mViewFlipper.setOutAnimation(aniLeftOut);
					mViewFlipper.setFlipInterval(500);
					mViewFlipper.showNext();

				}

			}

			@Override
			public void exit() {
				DropDialog.this.cancel();
			}
		};

		mSubbjectFlipperView.setFlipperViewListener(mListener);
		mStudentFlipperView.setFlipperViewListener(mListener);

		// initliaze runs after setContentView so the window size and position apply to the content
		// already set.
		initliaze();

	}

	/**
	 * The dialog is one third of the page width and 80% of its height, and the half-size terms
	 * give the position as a shift from centre. For example, with a 900 by 1200 page, a screen
	 * width of 1280 and a menu height of 60, width = 300, height = 960, x = 150 + 10 - 640 = -480
	 * and y = 60 + 480 - 600 = -60.
	 */
	public void initliaze() {

		int tDropDialogWidth = mPageWidth / 3;
		int tDropDialogHeight = (int) (mPageHeight * 0.8);

		Window win = this.getWindow();

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		params.x = tDropDialogWidth / 2 + MARGIN_LEFT - mScreenWidth / 2;

		params.y = mPageTopMenu.getHeight() + tDropDialogHeight / 2
				- mPageHeight / 2;

		win.setAttributes(params);
		win.setLayout(tDropDialogWidth, tDropDialogHeight);
		win.setBackgroundDrawableResource(R.drawable.dialog_windows_transparent);
	}

	/**
	 * mStudentFlipperView is created in onCreate, so this must only be called after the dialog has
	 * been shown.
	 */
	public void loadStudentFlipperViewDate(int type, String date) {
		mStudentFlipperView.loadDate(type, date);
	}

	/**
	 * Callbacks from the flipper pages: prev and next move between pages, and exit cancels the
	 * dialog.
	 */
	public interface FlipperActionListener {
		public void prev();

		public void next();

		public void exit();

	}

}
