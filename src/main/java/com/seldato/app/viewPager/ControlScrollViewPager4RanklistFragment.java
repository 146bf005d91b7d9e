package com.seldato.app.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 榜单页里的viewpager：它嵌在主界面的viewpager中，自己不响应滑动（左右滑动留给主界面翻页），
 * 页面由上方的tab切换
 */
public class ControlScrollViewPager4RanklistFragment extends ViewPager {

	public ControlScrollViewPager4RanklistFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
