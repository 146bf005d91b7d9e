package com.seldato.app.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 下载中心的viewpager：多选时禁止左右滑动
 */
public class ControlScrollViewPager4Downloader extends ViewPager {

	private boolean scrollable = true;

	public ControlScrollViewPager4Downloader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false时不响应滑动，页面只能由代码切换
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable && super.onTouchEvent(ev);
	}
}
