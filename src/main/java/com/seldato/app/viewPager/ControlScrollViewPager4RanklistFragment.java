/*
 * Turns swiping off in the constructor, and nothing in this class turns it back on, so pages
 * change only through code.
 */
package com.seldato.app.viewPager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 榜单页里的viewpager：它嵌在主界面的viewpager中，自己不响应滑动（左右滑动留给主界面翻页），
 * 页面由上方的tab切换
 */
public class ControlScrollViewPager4RanklistFragment extends ControlScrollViewPager {

	public ControlScrollViewPager4RanklistFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollable = false;
	}
}
