/*
 * Shows controllers as popups over this one, in a single full-screen dialog whose content is a
 * FrameLayout created together with it on first use. showPopup adds the controller to the ordered
 * list, makes it a sub-controller, moves its content view into the frame and activates it, opening
 * the dialog only for the first popup. dismissPopup undoes those steps in reverse and closes the
 * dialog when the list empties. The fading and balloon variants build on these two, and Back and
 * detach requests go to dismissPopup for the top or the named popup.
 */
package com.syteria.reader.ui.general;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.UiUtils;

import java.util.ArrayList;

/**
 * A controller that can show other controllers as popups above its content: they stack in a
 * full-screen dialog, the last shown on top; Back or a detach request closes the top one.
 */
public class PopupsController extends Controller {
	/**
	 * Order of showing, with the last element on top, which getTopPopup, onBack and
	 * dismissAllPopups rely on; showPopup keeps it free of duplicates.
	 */
	private final ArrayList<Controller> mPopups = new ArrayList<Controller>();
	/**
	 * Created together in getPopupDialog, so any popup in mPopups means the frame exists, as
	 * dismissPopup assumes.
	 */
	private FullScreenDialog mPopupDialog = null;
	private FrameLayout mPopupFrame = null;

	public PopupsController(ManagedContextBase context) {
		super(context);
	}

	public final FullScreenDialog getPopupDialog() {
		if (mPopupDialog == null) {
			mPopupDialog = new FullScreenDialog(getContext(), true);
			mPopupFrame = new FrameLayout(getContext());
			mPopupDialog.setContentView(mPopupFrame);
		}
		return mPopupDialog;
	}

	public final int getPopupCount() {
		return mPopups.size();
	}

	public final boolean isPopup(Controller controller) {
		return mPopups.contains(controller);
	}

	public final Controller getTopPopup() {
		return mPopups.isEmpty() ? null : mPopups.get(mPopups.size() - 1);
	}

	public boolean showPopup(Controller popup) {
		// A null popup or one already shown returns false and changes nothing.
		if (popup == null || mPopups.contains(popup)) {
			return false;
		}
		// Called before the frame is used, since the frame is created along with the dialog.
		FullScreenDialog dialog = getPopupDialog();
		mPopups.add(popup);
		addSubController(popup);
		View view = popup.getContentView();
		// addView throws IllegalStateException for a child that still has a parent, so the view is
		// detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mPopupFrame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		activate(popup);
		// Later popups join the already open frame, each drawn above the earlier ones as a later
		// FrameLayout child.
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return true;
	}

	public boolean showPopupSmoothly(Controller popup, Runnable onFinish) {
		if (!showPopup(popup)) {
			return false;
		}
		// The fade starts only after the popup is fully shown.
		UiUtils.fadeViewIn(popup.getContentView(), onFinish);
		return true;
	}

	public boolean dismissPopup(Controller popup) {
		// An unknown controller makes remove return false, so none of the teardown runs.
		if (!mPopups.remove(popup)) {
			return false;
		}
		deactivate(popup);
		mPopupFrame.removeView(popup.getContentView());
		removeSubController(popup);
		// The dialog is only dismissed and kept for reuse; the next showPopup shows it again.
		if (mPopups.isEmpty() && mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		return true;
	}

	public boolean dismissPopupSmoothly(final Controller popup, final Runnable onFinish) {
		// The popup stays in the list during the fade, so Back can dismiss it first; dismissPopup
		// then returns false in the runnable, but onFinish still runs.
		if (!mPopups.contains(popup)) {
			return false;
		}
		UiUtils.fadeViewOut(popup.getContentView(), new Runnable() {
			@Override
			public void run() {
				dismissPopup(popup);
				if (onFinish != null) {
					onFinish.run();
				}
			}
		});
		return true;
	}

	/**
	 * Shows the popup as a balloon next to the anchor view: below it for Gravity.BOTTOM, above it
	 * otherwise, offset px away and centred on it horizontally.
	 */
	public boolean showBalloonPopup(Controller popup, View anchor, int gravity, int offset) {
		// Read before showPopup, whose addView replaces the layout params with MATCH_PARENT ones;
		// a positive width survives, while MATCH_PARENT or WRAP_CONTENT both become WRAP_CONTENT.
		ViewGroup.LayoutParams oldLp = popup != null ? popup.getContentView().getLayoutParams() : null;
		int width = oldLp != null && oldLp.width > 0 ? oldLp.width
				: FrameLayout.LayoutParams.WRAP_CONTENT;
		if (!showPopup(popup)) {
			return false;
		}
		int[] at = new int[2];
		anchor.getLocationOnScreen(at);
		View view = popup.getContentView();
		// Only BOTTOM puts the popup below; TOP, CENTER or no vertical gravity put it above.
		boolean below = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | (below ? Gravity.TOP : Gravity.BOTTOM));
		// Anchor at x 100 and 80 wide with a 200-wide popup gives 100 + 40 - 100 = 40; with
		// WRAP_CONTENT the popup's left edge sits at the anchor's centre, 140; the result never
		// goes below 0.
		lp.leftMargin = Math.max(0, at[0] + anchor.getWidth() / 2 - Math.max(width, 0) / 2);
		if (below) {
			lp.topMargin = at[1] + anchor.getHeight() + offset;
		} else {
			// Above the anchor the margin counts up from the display's bottom: height 1920, anchor
			// top 500 and offset 10 give 1430, so the popup ends 10 px above the anchor.
			lp.bottomMargin = anchor.getResources().getDisplayMetrics().heightPixels - at[1] + offset;
		}
		view.setLayoutParams(lp);
		return true;
	}

	/** Closes every popup, the top one first. */
	public void dismissAllPopups() {
		// Each pass removes the current top, so the loop ends once the list is empty.
		while (!mPopups.isEmpty()) {
			dismissPopup(getTopPopup());
		}
	}

	@Override
	protected boolean onBack() {
		// Each Back press closes only the top popup; with none shown, the base handling applies.
		Controller top = getTopPopup();
		if (top != null) {
			return dismissPopup(top);
		}
		return super.onBack();
	}

	@Override
	protected boolean onRequestDetach(Controller sub) {
		if (mPopups.contains(sub)) {
			return dismissPopup(sub);
		}
		return super.onRequestDetach(sub);
	}
}
