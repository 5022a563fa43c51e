/*
 * Shows a floating bubble with one share button beside a selected picture, hosted inside a
 * full-screen dialog. The constructor builds the bubble and its toolbar first, then creates the
 * dialog around the bubble and stores the book, picture and listener that the share tap hands
 * back. showView opens the dialog and places the bubble against the given rectangle. Tapping share
 * logs an event, closes the dialog and calls the listener, while a tap elsewhere on the bubble
 * only closes it.
 */
package com.syteria.reader.ui.reading;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.reader.UmengManager;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.document.Picture;
import com.syteria.reader.ui.general.BubbleFloatingView;
import com.syteria.reader.ui.general.FullScreenDialog;
import com.syteria.reader.ui.general.QzLabelView;
import com.syteria.reader.ui.general.ToolBarView;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

public class SelectedImageController extends Controller {

	/**
	 * Called once the dialog is closed after the user taps share; it receives the book and picture
	 * given to the constructor.
	 */
	protected interface ShareBitmapListener {
		public void onShareBitmap(Book book, Picture pic);
	};

	private final FullScreenDialog mDialog;

	private final Book mBook;
	private final Picture mPicture;
	private final ShareBitmapListener mListener;

	public SelectedImageController(ManagedContextBase context, Book book,
			Picture picture, ShareBitmapListener listener) {
		super(context);
		// The content view must be set before initView runs, because getFloatingView casts
		// getContentView to BubbleFloatingView.
		setContentView(new BubbleFloatingView(getActivity(), null));
		initView();
		mDialog = new FullScreenDialog(getActivity(), true);
		mDialog.setContentView(getFloatingView());
		mBook = book;
		mPicture = picture;
		mListener = listener;
	}

	public void showView(Rect rect) {
		mDialog.show();
		// The single rectangle is wrapped in an array because that is the form
		// BubbleFloatingView.show takes.
		getFloatingView().show(new Rect[] { rect }, true, 300);
	}

	private BubbleFloatingView getFloatingView() {
		return (BubbleFloatingView) getContentView();
	}

	private void initView() {
		final BubbleFloatingView rootView = getFloatingView();
		final ToolBarView toolbarView = new ToolBarView(getActivity(), null);
		toolbarView
				.setScrollRightResource(R.drawable.general__shared__arrow_right_13dip_ffffff);
		// Equal 10dip margins on all four sides of the scroll arrows, converted to pixels.
		toolbarView.setScrollDrawableMargin(PublicFunc.dip2px(
				getActivity(), 10), PublicFunc.dip2px(getActivity(),
				10), PublicFunc.dip2px(getActivity(), 10), PublicFunc
				.dip2px(getActivity(), 10));
		toolbarView
				.setScrollLeftResource(R.drawable.general__shared__arrow_left_13dip_ffffff);
		toolbarView
				.setBackgroundResource(R.drawable.reading__annotation_operator_view__bg2);

		final View menu = LayoutInflater.from(getActivity()).inflate(R.layout.reading__menu_button_view,
				null);
		final QzLabelView share_btn = (QzLabelView) menu
				.findViewById(R.id.reading__menu_button_view__button);
		share_btn.setText(R.string.reading__textinteract_view___share);
		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengManager.get().onEvent("V2_READING_POPMENU",
						"ShareImage");
				// The dialog is closed before the listener runs, so the share flow starts with the
				// bubble already gone.
				mDialog.dismiss();
				mListener.onShareBitmap(mBook, mPicture);
			}
		});
		toolbarView.addToolView(menu);
		rootView.setCenterView(toolbarView, null);
		rootView.setBackgroundColor(Color.TRANSPARENT);
		rootView.setCenterViewShadow(0, PublicFunc.dip2px(getActivity(),
				14), 0, PublicFunc.dip2px(getActivity(), 14));
		rootView.setUpArrow(R.drawable.reading__annotation_operator_view__up_arrow2);
		rootView.setDownArrow(R.drawable.reading__annotation_operator_view__down_arrow2);
		// A tap on the bubble that the share button does not consume just closes the dialog
		// without sharing.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}
}
