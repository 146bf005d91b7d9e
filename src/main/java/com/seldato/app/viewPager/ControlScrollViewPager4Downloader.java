/*
 * Exposes the inherited scrollable flag through a public setter, so a caller can lock and unlock
 * swiping at run time; it starts as true.
 */
package com.seldato.app.viewPager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下载中心的viewpager：多选时禁止左右滑动
 */
public class ControlScrollViewPager4Downloader extends ControlScrollViewPager {

	public ControlScrollViewPager4Downloader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false时不响应滑动，页面只能由代码切换
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
}
