/*
 * Serves a fixed list of Fragments to a ViewPager in list order, so position n shows element n.
 */
package com.galvovex.dps.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 中按顺序显示一组 Fragment。
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private final List<Fragment> mFragments;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is kept by reference, so a later change to it needs notifyDataSetChanged before
		// the pager notices.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments == null ? 0 : mFragments.size();
	}
}
