package com.seldato.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 下载中心
 */
public class DownloaderPagerAdapter extends FragmentPagerAdapter {

	/**
	 * fragments and titleList line up by index.
	 */
	private List<Fragment> fragments;
	private List<String> titleList; // fragment的标题

	public DownloaderPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titleList) {
		super(fm);
		this.fragments = fragments;
		this.titleList = titleList;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titleList.get(position);
	}

	/**
	 * The page count comes from titleList, so fragments needs at least as many entries.
	 */
	@Override
	public int getCount() {
		return titleList.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

}
