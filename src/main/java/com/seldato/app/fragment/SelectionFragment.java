/*
 * Hosts two selection pages in a swipeable ViewPager with a sliding tab strip, reusing the Rise
 * and People ranking fragments as the page content. onCreateView calls initView, which inflates
 * the layout and builds the adapter only the first time, then hands back the same view after
 * detaching it from any earlier parent. Tab titles come from string resources, and the adapter
 * receives one icon per tab, with the first tab's icon in its "on" variant.
 */
package com.seldato.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldato.app.Rm;
import com.seldato.app.adapter.SelectionPagerAdapter;
import com.seldato.app.astuetz.PagerSlidingTabStrip4SelectionFragment;
import com.seldato.app.util.LogUtil;
import com.seldato.app.viewPager.ControlScrollViewPager4SelectionFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectionFragment extends Fragment {
    private static final String tag = "SelectionFragment";
    private View view;
    private List<Fragment> fragments;
    private List<String> titleList;
    private PagerSlidingTabStrip4SelectionFragment mPagerSlidingTabStrip;
    private ControlScrollViewPager4SelectionFragment mViewPager;
    private SelectionPagerAdapter mAdapter;
    private RanklistFragment4Rise ranklistFragment4Rise;
    private RanklistFragment4People ranklistFragment4People;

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
	    // Inflation, the child fragments and the adapter are set up once, and later calls only
	    // return the cached view.
	    if (view == null) {
		view = inflater.inflate(Rm.layout.f_fragment_selection, container, false);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip4SelectionFragment) view.findViewById(Rm.id.SelectionPagertab);
		mViewPager = (ControlScrollViewPager4SelectionFragment) view.findViewById(Rm.id.SelectionViewpager);
		ranklistFragment4Rise = new RanklistFragment4Rise();
		ranklistFragment4People = new RanklistFragment4People();
		fragments = new ArrayList<Fragment>();
		fragments.add(ranklistFragment4Rise);
		fragments.add(ranklistFragment4People);

		titleList = new ArrayList<String>();
		titleList.add(getResources().getString(Rm.string.text_90));
		titleList.add(getResources().getString(Rm.string.text_91));

		// Entries line up by index: the Rise fragment with text_90 and the video icon, and the
		// People fragment with text_91 and the app icon.
		mAdapter = new SelectionPagerAdapter(getActivity().getSupportFragmentManager(), fragments, titleList, new int[] {
			Rm.drawable.f_video_selection_on, Rm.drawable.f_app_selection_off });
		mViewPager.setAdapter(mAdapter);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		mPagerSlidingTabStrip.setOnPageChangeListener(new PageChangeListener());
	    }
	    // The cached view may still belong to an old container, and a View with a parent cannot be
	    // added to another one.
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
     * Every callback is empty, so selecting a page needs no handling in this fragment.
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
