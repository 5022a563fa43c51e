/*
 * Builds and animates the phone layout of a pop-up menu. The constructor inflates one layout and
 * finds its item list, dim background, content panel and extra-view slot. It caps the content box
 * at 70% of screen height and makes a tap on the dim background call the controller's requestBack.
 * Callers mount getContentView and add rows from either createMenuItems overload into
 * getItemsLayout. onShowSpirt slides the panel in while fading the background to half opacity, and
 * onHideSpirt reverses both and runs its callback when the slide ends.
 */
package com.syteria.reader.ui.general;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syteria.core.app.Controller;
import com.syteria.core.ui.BoxView;
import com.syteria.reader.common.AnimationHelper;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

public class PhoneSpirtMenuContentPresenter implements ISpirtMenuContentPresenter {
	private final Controller mController;
	private final View mContentView;
	private final LinearLayout mItemsLayout;
	private final View mDarkBgView;
	private final View mContentLayout;
	private final ViewGroup mExtraViewGroup;

	public PhoneSpirtMenuContentPresenter(Controller controller) {
		mController = controller;

		// The null parent means no container layout params are applied here, so the caller decides
		// how the view is placed.
		mContentView = LayoutInflater.from(mController.getContext()).inflate(R.layout.general__spirt_menu_view, null);
		mItemsLayout = (LinearLayout) mContentView.findViewById(R.id.general__spirt_mene_view__content_items);
		mDarkBgView = mContentView.findViewById(R.id.general__spirt_mene_view__dark_bg);
		mContentLayout = mContentView.findViewById(R.id.general__spirt_mene_view__content);
		mExtraViewGroup = (ViewGroup) mContentView.findViewById(R.id.general__spirt_mene_view__extra_view);

		BoxView contentBox = (BoxView) mContentView.findViewById(R.id.general__spirt_mene_view__content_box);
		float maxPercent = 0.7f;
		// For example, a 1920-pixel-tall screen gives a maximum height of 1344 pixels.
		float maxHeight = maxPercent * PublicFunc.getScreenHeight(mController.getActivity());
		contentBox.setMaxHeight(Math.round(maxHeight));

		// A tap on the dimmed area outside the panel dismisses the menu through the controller's
		// back handling instead of hiding the view directly.
		mDarkBgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.requestBack();
			}
		});
	}

	/**
	 * This layout shows no title, so the call does nothing.
	 */
	@Override
	public void setTitle(String title) {
	}

	@Override
	public View getContentView() {
		return mContentView;
	}

	@Override
	public void onShowSpirt(Runnable postRunnable) {
		Animation animation = AnimationUtils.loadAnimation(mController.getActivity(),
				R.anim.general__shared__push_down_in);
		mContentLayout.startAnimation(animation);
		// The fade uses the slide's duration so both finish together, and postRunnable is handed
		// to the fade rather than to the slide.
		AnimationHelper.AlphaView(mDarkBgView, 0.0f, 0.5f, animation.getDuration(), true, postRunnable);
	}

	@Override
	public void onHideSpirt(final Runnable postRunnable) {
		Animation animation = AnimationUtils.loadAnimation(mController.getActivity(),
				R.anim.general__shared__push_down_out);
		// The callback waits for the slide-out to end, so a null postRunnable would throw at that
		// point, while the fade below gets no callback.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				postRunnable.run();
			}
		});
		mContentLayout.startAnimation(animation);
		AnimationHelper.AlphaView(mDarkBgView, 0.5f, 0.0f, animation.getDuration(), true, null);
	}

	@Override
	public LinearLayout getItemsLayout() {
		return mItemsLayout;
	}

	@Override
	public ViewGroup getExtraViewGroup() {
		return mExtraViewGroup;
	}

	@Override
	public View createMenuItems(String menuText, int iconResId) {
		LayoutInflater inflater = LayoutInflater.from(mController.getActivity());
		View root = inflater.inflate(R.layout.general__dk_spirt_menu_item_view, null);
		QzLabelView textView = (QzLabelView) root.findViewById(R.id.general__shared_spirt_menu_item_view__text);

		// A zero id means no icon, and otherwise the drawable sits left of the text with a 10dp
		// gap.
		if(iconResId != 0) {
			textView.setCompoundDrawablesWithIntrinsicBounds(mController.getResources().getDrawable(iconResId), null, null, null);
			textView.setCompoundDrawablePadding(PublicFunc.dip2px(mController.getActivity(), 10));
		}
		textView.setText(menuText);

		return root;
	}

	@Override
	public View createMenuItems(String title, String subTitle, int imgResId) {
		LayoutInflater inflater = LayoutInflater.from(mController.getActivity());
		View root = inflater.inflate(R.layout.general__dk_rich_menu_item_view, null);
		QzLabelView titleView = (QzLabelView) root.findViewById(R.id.general__shared_rich_menu_item_view__title);
		titleView.setText(title);
		QzLabelView subTitleView = (QzLabelView) root.findViewById(R.id.general__shared_rich_menu_item_view__sub_title);
		subTitleView.setText(subTitle);
		ImageView iconView = (ImageView) root.findViewById(R.id.general__shared_rich_menu_item_view__icon);
		// With a zero id the icon is set to GONE so it takes no space in the row.
		if(imgResId != 0)
			iconView.setImageResource(imgResId);
		else
			iconView.setVisibility(View.GONE);
		return root;
	}
}
