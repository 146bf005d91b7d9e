/*
 * Feeds a pager from three parallel collections indexed by page position: fragments, titles and
 * tab icon resource ids. The page count comes from the title list, so the fragment list and icon
 * array need at least as many entries. The one-argument constructor leaves all three null, so
 * every getter then throws NullPointerException.
 */
package com.seldato.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seldato.app.astuetz.PagerSlidingTabStrip4SelectionFragment;

import java.util.List;

public class SelectionPagerAdapter extends FragmentPagerAdapter implements
		PagerSlidingTabStrip4SelectionFragment.IconTabProvider {

	private List<Fragment> fragments;
	private List<String> titleList;
	private int[] imgs;

	public SelectionPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public SelectionPagerAdapter(FragmentManager fm,List<Fragment> fragments,List<String> titleList,int[] imgs) {
		super(fm);
		this.fragments = fragments;
		this.titleList = titleList;
		this.imgs = imgs;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titleList.get(position);
	}

	/**
	 * Supplies the tab strip, through IconTabProvider, with the icon drawn for each tab.
	 */
	@Override
	public int getPageIconResId(int position) {
		return imgs[position];
	}

	@Override
	public int getCount() {
		return titleList.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

}
