/*
 * Pairs a row of tab title views with a ViewFlipper of pages, where the title at position i
 * belongs to the page at position i. Callers place getGroupTitleView and getGroupContentView in
 * their own layout, fill both through addFragments, and switch pages through setActivedFragment.
 * The tab row's delayed selection callback turns the selected title's child index into the page to
 * show, and then notifies the listener with the new and old indices.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.syteria.core.ui.LinearSelectableView;
import com.syteria.readercore.R;

public class FragmentGroup {
	
	/**
	 * Starts at -1 so that the first selection of any tab is applied; the listener then receives
	 * -1 as the old index.
	 */
	private int mCurrentIndex = -1;
	private ViewFlipper mViewFlipper;
	private TabView mIndicatorsView;
	private ActivedFragmentChangedListener mListener;
	
	public interface ActivedFragmentChangedListener {
		public abstract void onActivedFragmentChanged(int newActivedIndex,
				int oldActivedIndex);
	}
	@SuppressWarnings("deprecation")
	public FragmentGroup(Context context) {
		mViewFlipper = new ViewFlipper(context);
		mIndicatorsView = new TabView(context);
		mIndicatorsView.setSelectAnimateEnable(false);
		mIndicatorsView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		mIndicatorsView.setOrientation(LinearLayout.HORIZONTAL);
		mIndicatorsView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.general__shared__channel_tab));
		mIndicatorsView.setOnDelayedSelectionChangeListener(new LinearSelectableView.OnDelayedSelectionChangeListener() {
			@Override
			public void onDelayedSelectionChange(LinearSelectableView parent,
					View oldSelectedChild, View newSelectedChild,
					boolean fromUser) {
				// indexOfChild turns the selected title back into a page position, which works
				// because addFragments adds titles and pages in lockstep.
				onActivedFragmentChanged(mIndicatorsView.indexOfChild(newSelectedChild));
			}
		});
	}
	public View getGroupTitleView() {
		return mIndicatorsView;
	}
	public View getGroupContentView() {
		return mViewFlipper;
	}
	public void setActivedFragment(int index) {
		mIndicatorsView.selectChildByIndex(index);
	}
	public void setActivedFragmentChangedListener(ActivedFragmentChangedListener listener) {
		mListener = listener;
	}
	public void setAllTitleViewEnable(boolean enable) {
		int indicatorNum = mIndicatorsView.getChildCount();
		for (int i = 0; i < indicatorNum; ++i) {
			mIndicatorsView.getChildAt(i).setEnabled(enable);
		}
	}
	/**
	 * titles needs at least as many entries as fragmentContentViews. Index is the tab's position
	 * in the whole row, and max is the row's tab count once this batch is added.
	 */
	public void addFragments(View[] fragmentContentViews, String[] titles) {
		int length = fragmentContentViews.length;
		for (int i = 0; i < length; ++i) {
			// 添加内容view
			mViewFlipper.addView(fragmentContentViews[i], new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// 添加标题view
			View titleView = genIndicatorView(titles[i], mIndicatorsView.getChildCount(),
					mIndicatorsView.getChildCount() + length - i);
			mIndicatorsView.addView(titleView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	// 如需使用默认的TitleView，直接调用addFragments，如要定制化TitleView，则重新继承FragmentGroup并覆写genIndicatorView方法。
	protected View genIndicatorView(String title, int index, int max) {
		LayoutInflater inflater = LayoutInflater.from(mIndicatorsView.getContext());
		View fragmentTitleView = inflater.inflate(
        		R.layout.general__fragment_group_title_view, mIndicatorsView, false);
        
        TextView textTitle = (TextView) fragmentTitleView.findViewById(R.id.general__fragment_group_title_view__text);
        View splitView = fragmentTitleView.findViewById(R.id.general__fragment_group_title_view__split);
        textTitle.setText(title);
        // Only the tab with index max-1 hides its separator, so the last tab of the batch has no
        // trailing divider.
        splitView.setVisibility(index==max-1?View.GONE:View.VISIBLE);
        return fragmentTitleView;
	}

	private void onActivedFragmentChanged(int newIndex) {
		// Selecting the tab that is already active neither flips the page nor notifies the
		// listener.
		if (mCurrentIndex != newIndex) {
			int lastIndex = mCurrentIndex;
			mCurrentIndex = newIndex;
			mViewFlipper.setDisplayedChild(mCurrentIndex);
			if (mListener != null) {
				mListener.onActivedFragmentChanged(mCurrentIndex, lastIndex);
			}
		}
	}
}
