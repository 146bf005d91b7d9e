/*
 * Base for view pagers whose swiping can be turned off: the package-private scrollable flag, which
 * subclasses set, gates both touch callbacks.
 */
package com.seldato.app.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的viewpager：scrollable为false时不响应滑动，页面只能由代码(或tab)切换
 */
abstract class ControlScrollViewPager extends ViewPager {

	boolean scrollable = true;

	ControlScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrollable false the pager neither steals touches from its children nor consumes
		// them, so parent views can handle the swipe.
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable && super.onTouchEvent(ev);
	}
}
