/*
 * Catches IllegalArgumentException from both touch callbacks of the ViewPager, logs it and reports
 * the event as not handled, so one bad multi-touch event does not end the screen.
 */
package com.seldato.app.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.seldato.app.util.LogUtil;

/**
 * 显示大图的viewpager：多点触摸时ViewPager可能抛出pointerIndex out of range，这里吞掉该异常
 */
public class ImageViewPager extends ViewPager {
	private static final String tag = ImageViewPager.class.getSimpleName();

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			LogUtil.e(tag, e);
			// Returning false means the pager does not take this event away from its children.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			LogUtil.e(tag, e);
			// Only the failing event is dropped as unhandled; later events go through ViewPager's
			// normal handling again.
			return false;
		}
	}
}
