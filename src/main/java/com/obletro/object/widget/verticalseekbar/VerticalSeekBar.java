/*
 * Shows a SeekBar upright by swapping width and height when the view is measured and sized,
 * rotating the canvas before the platform draws, and mapping touches to progress itself.
 * onTouchEvent calls trackTouch, which turns the touch y into a value and passes it to
 * setProgress. setProgress then re-runs onSizeChanged, so the thumb is placed against the swapped
 * size. The listener is also kept in mListener, so onTouchEvent can report the start and end of a
 * drag directly.
 */
package com.obletro.object.widget.verticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的 SeekBar：旋转 -90° 绘制，底部为 0，顶部为最大值。
 * 拖动时由 setProgress() 设置进度，所以 onProgressChanged 收到的 fromUser 为 false；
 * 按下、抬起时调用 onStartTrackingTouch、onStopTrackingTouch。
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * The same listener the superclass receives; onTouchEvent uses it to call onStartTrackingTouch
	 * and onStopTrackingTouch.
	 */
	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are passed swapped, so the superclass lays the track out along the
		// view's height, which becomes the long axis after the rotation in onDraw.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The superclass measured with swapped specs, so its result is swapped back: a 300x40
		// result from the superclass becomes a 40-wide, 300-tall view.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// After rotate(-90), a drawing point (x, y) lands at screen (y, -x); shifting by -height
		// moves it to (y, height - x), so drawing x = 0 is the bottom edge and x = height is the
		// top.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// 旋转后的尺寸下重新摆放滑块
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled bar consumes no touch events, so they go to its parent.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag while the thumb is
				// held.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			setPressed(true);
			// DOWN also moves the thumb, so a tap jumps straight to that spot.
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			setPressed(false);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// CANCEL ends the drag without applying the last position.
			setPressed(false);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		// Every action is consumed while enabled, including ones the switch ignores, so the
		// superclass's own touch tracking never runs.
		return true;
	}

	/** 触点 y 换算成进度：底部 0，顶部 max(旋转后左右内边距落在下、上两端) */
	private void trackTouch(MotionEvent event) {
		// After rotation, the left and right padding lie along the height. For example, with a
		// height of 300 and padding of 10 on each side, 280 px remain; no usable length means the
		// touch is ignored.
		int available = getHeight() - getPaddingLeft() - getPaddingRight();
		if (available <= 0) {
			return;
		}
		// Example: height 300, left padding 10, y = 150 gives 140 px from the bottom. 140 / 280 =
		// 0.5, so with max 100 the progress is 50. Touches past either end are clamped to 0 or
		// max.
		float fromBottom = getHeight() - getPaddingLeft() - event.getY();
		float scale = Math.max(0f, Math.min(1f, fromBottom / available));
		setProgress(Math.round(scale * getMax()));
	}
}
