/*
 * Hosts three ranking pages (rise, people, new) in a swipeable ViewPager with a sliding tab strip
 * above it. onCreateView delegates to initView, which inflates and wires everything on the first
 * call only and afterwards reuses the cached view, detaching it from any previous parent so it can
 * be returned again. Titles come from string resources, and the adapter receives one icon id per
 * tab plus a trailing 0. Page-change events are routed to a listener whose callbacks do nothing.
 */
package com.seldato.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldato.app.Rm;
import com.seldato.app.adapter.RanklistPagerAdapter;
import com.seldato.app.astuetz.PagerSlidingTabStrip4RanklistFragment;
import com.seldato.app.util.LogUtil;
import com.seldato.app.viewPager.ControlScrollViewPager4RanklistFragment;

import java.util.ArrayList;
import java.util.List;

public class RanklistFragment extends Fragment {
    private static final String tag = "RanklistFragment";
    private View view;
    private List<Fragment> fragments;
    private List<String> titleList;
    private PagerSlidingTabStrip4RanklistFragment mPagerSlidingTabStrip;
    private ControlScrollViewPager4RanklistFragment mViewPager;
    private RanklistPagerAdapter mAdapter;
    private RanklistFragment4Rise ranklistFragment4Rise;
    private RanklistFragment4People ranklistFragment4People;
    private RanklistFragment4New ranklistFragment4New;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
	    view = initView(inflater, container, savedInstanceState);
	} catch (Exception e) {
	    LogUtil.e(tag, e);
	}
        return view;
    }

    private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	try {
	    // The tabs and the child fragments are created once per RanklistFragment instance and
	    // reused whenever the view is requested again.
	    if (view == null) {
		view = inflater.inflate(Rm.layout.f_fragment_ranklist, container, false);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip4RanklistFragment) view.findViewById(Rm.id.RanklistParentPagertab);
		mViewPager = (ControlScrollViewPager4RanklistFragment) view.findViewById(Rm.id.RanklistParentViewpager);
		ranklistFragment4Rise = new RanklistFragment4Rise();
		ranklistFragment4People = new RanklistFragment4People();
		ranklistFragment4New = new RanklistFragment4New();
		fragments = new ArrayList<Fragment>();
		fragments.add(ranklistFragment4Rise);
		fragments.add(ranklistFragment4People);
		fragments.add(ranklistFragment4New);

		titleList = new ArrayList<String>();
		titleList.add(getResources().getString(Rm.string.text_87));
		titleList.add(getResources().getString(Rm.string.text_88));
		titleList.add(getResources().getString(Rm.string.text_89));

		// Fragment, title and icon lists line up by index: Rise with text_87 and the "on" icon,
		// then People and New with "off" icons.
		mAdapter = new RanklistPagerAdapter(getActivity().getSupportFragmentManager(), fragments, titleList, new int[] {
			Rm.drawable.f_rise_icon_on, Rm.drawable.f_people_icon_off, Rm.drawable.f_new_icon_off, 0 });
		mViewPager.setAdapter(mAdapter);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		mPagerSlidingTabStrip.setOnPageChangeListener(new PageChangeListener());
	    }
	    // Detaching is needed because a View already attached to a parent cannot be added to a new
	    // container.
	    ViewGroup parent = (ViewGroup) view.getParent();
	    if (parent != null) {
		parent.removeView(view);
	    }
	} catch (Exception e) {
	    LogUtil.e(tag, e);
	}
	return view;
    }

    /**
     * All three callbacks are empty, so changing tabs triggers no extra work here.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {

	}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

        @Override
        public void onPageSelected(int position) {
        }
    }
}
