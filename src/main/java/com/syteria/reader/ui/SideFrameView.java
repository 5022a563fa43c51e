/*
 * A two-page FlipperView with a side menu at index 0 and the content at index 1. The menu is 75%
 * of the screen width, measured once at construction. The menu starts INVISIBLE, and run, posted
 * through MainThread.runLater, first shows child 1 and only then reveals the menu, so the menu is
 * not seen while the initial position is applied. showSideMenu and hideSideMenu flip between the
 * two indices with smoothShowChild. isSideMenuShowing relies on getShowingChildIndex, which checks
 * which child lies inside the viewport.
 */
package com.syteria.reader.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syteria.core.sys.MainThread;
import com.syteria.core.ui.UiUtils;
import com.syteria.reader.ui.general.FlipperView;

public class SideFrameView extends FlipperView implements Runnable
{
	private final FrameLayout mContentView;
	private final FrameLayout mSideMenuView;

	public SideFrameView(Context context)
	{
		super(context);
		mContentView = new FrameLayout(getContext());
		mSideMenuView = new FrameLayout(getContext());

		addPageView(mSideMenuView, new LinearLayout.LayoutParams(Math.round(UiUtils.getScreenWidth(context) * 0.75f), LinearLayout.LayoutParams.MATCH_PARENT));
		mSideMenuView.setVisibility(INVISIBLE);
		addPageView(mContentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Taps that reach the menu frame itself close it. Children that handle their own clicks
		// keep those taps.
		mSideMenuView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideSideMenu(null);
			}
		});

		MainThread.runLater(this);
	}

	public void setSideMenuView(int viewId)
	{
		setSideMenuView(LayoutInflater.from(getContext()).inflate(viewId, mSideMenuView, false));
	}

	/**
	 * Each call adds another child to the menu frame, and views added earlier stay. setContentView
	 * behaves the same way for the content frame.
	 */
	public void setSideMenuView(View menuView)
	{
		mSideMenuView.addView(menuView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void setContentView(int viewId)
	{
		setContentView(LayoutInflater.from(getContext()).inflate(viewId, mContentView, false));
	}

	public void setContentView(View contentView)
	{
		mContentView.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void showSideMenu(Runnable onEnd)
	{
		smoothShowChild(0, onEnd, null);
	}

	public void hideSideMenu(Runnable onEnd)
	{
		smoothShowChild(1, onEnd, null);
	}

	public boolean isSideMenuShowing()
	{
		return getShowingChildIndex() == 0;
	}

	@Override
	public void run()
	{
		showChild(1);
		mSideMenuView.setVisibility(VISIBLE);
	}

	/**
	 * Returns the first child whose bounds fit inside the viewport, or -1 if none does. For
	 * example, if the viewport is (540,0,1260,H), the menu at (0,0,540,H) fails and the content at
	 * (540,0,1260,H) matches, giving 1.
	 */
	@Override
	public int getShowingChildIndex()
	{
		int index = -1;
		Rect viewport = getViewportBounds();
		for (int i = 0, n = getChildCount(); i < n; ++i)
		{
			View view = getChildAt(i);
			Rect bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
			if (viewport.contains(bounds) || viewport.equals(bounds))
			{
				index = i;
				break;
			}
		}
		return index;
	}
}
