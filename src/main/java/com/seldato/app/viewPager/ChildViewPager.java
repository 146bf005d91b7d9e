/*
 * A ViewPager that claims every touch gesture for itself and tells a tap apart from a swipe. The
 * event path runs from onInterceptTouchEvent to onTouchEvent, which stores the press and latest
 * points in two PointF fields shared across calls and keeps the parent from intercepting. On
 * release it either reports a tap to the registered OnSingleTouchListener or passes the event on
 * to ViewPager's own paging.
 */
package com.seldato.app.viewPager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.seldato.app.util.LogUtil;

public class ChildViewPager extends ViewPager {

	private static final String tag = "ChildViewPager";

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning true for every event keeps this pager's child views from receiving touches, so the
	 * whole gesture reaches onTouchEvent below.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// 当拦截触摸事件到达此位置的时候，返回true，说明将onTouch拦截在此控件，进而执行此控件的onTouchEvent
		return true;
	}

	/**
	 * curP is overwritten on every event, while downP keeps the ACTION_DOWN point until the next
	 * press; the ACTION_UP check compares the two.
	 */
	private PointF curP = new PointF();
	private PointF downP = new PointF();

	// 定义一个点击事件的监听对象
	private OnSingleTouchListener onSingleTouchListener;


	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		LogUtil.i(tag, "arg0.getAction()=" + arg0.getAction());
		// 每次进行onTouch事件都记录当前的按下的坐标
		curP.x = arg0.getX();
		curP.y = arg0.getY();
		if (arg0.getAction() == MotionEvent.ACTION_DOWN) {
			// 记录按下时候的坐标
			// 切记不可用 downP = curP ，这样在改变curP的时候，downP也会改变
			LogUtil.i(tag, "ACTION_DOWN");
			downP.x = arg0.getX();
			downP.y = arg0.getY();
			// 此句代码是为了通知他的父ViewPager, ViewPager现在要由单个子View处理滑动动作，暂时不要。
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (arg0.getAction() == MotionEvent.ACTION_MOVE) {
			LogUtil.i(tag, "ACTION_MOVE");
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (arg0.getAction() == MotionEvent.ACTION_UP) {
			LogUtil.i(tag, "ACTION_UP");
			// These are the total x and y distances between the press and the release points.
			float abs_x = Math.abs(downP.x - curP.x);
			float abs_y = Math.abs(downP.y - curP.y);
			LogUtil.i(tag, "curP.x=" + curP.x);
			LogUtil.i(tag, "downP.x=" + downP.x);
			LogUtil.i(tag, "curP.y=" + curP.y);
			LogUtil.i(tag, "downP.y=" + downP.y);
			LogUtil.i(tag, "abs_x=" + abs_x);
			LogUtil.i(tag, "abs_y=" + abs_y);

			// Example: down at (100,200) and up at (105,203) gives 5 and 3, so this is a tap and
			// super.onTouchEvent is skipped for this release. Up at (150,200) gives 50 on x, so
			// the release goes to ViewPager as a swipe.
			if (abs_x < 10.0 && abs_y < 10.0) {
				// 当每次移动的绝对X,Y轴的位移都小于10的时候，才被认为是一次Click的事件
				onSingleTouch();
				return true;
			}
		}

		if (arg0.getAction() == MotionEvent.ACTION_CANCEL) {
			LogUtil.i(tag, "ACTION_CANCEL");
		}

		return super.onTouchEvent(arg0);
	}

	/**
	 * Called when a tap is detected; it does nothing if no listener has been set.
	 */
	public void onSingleTouch() {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch();
		}
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}
}
