/*
 * Feeds the ranklist ViewPager with fragments, and its tab strip with titles and icon resource
 * ids, all looked up by the same position in three parallel collections passed to the constructor.
 */
package com.seldato.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seldato.app.astuetz.PagerSlidingTabStrip4RanklistFragment;

import java.util.List;

/**
 * 榜单
 */
public class RanklistPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip4RanklistFragment.IconTabProvider {

    private List<Fragment> fragments;
    private List<String> titleList; // fragment的标题
    private int[] imgs;

    /**
     * Leaves all three collections null, so getCount or getPageTitle then throws
     * NullPointerException.
     */
    public RanklistPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public RanklistPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titleList, int[] imgs) {
        super(fm);
        this.fragments = fragments;
        this.titleList = titleList;
        this.imgs = imgs;
    }

    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    public int getPageIconResId(int position) {
        return imgs[position];
    }

    /**
     * Page count comes from titleList alone, so fragments and imgs must have at least as many
     * entries.
     */
    public int getCount() {
        return titleList.size();
    }

    public Fragment getItem(int position) {

        return fragments.get(position);
    }

}
