/*
 * Draws a two-state switch as a full-size background plus a square slipper as wide as the view is
 * high, and turns touch gestures into state changes. onTouchEvent keeps downX, sliding and
 * slipperX between events, and onDraw reads them to place the slipper at the drag position while
 * sliding or at one end otherwise. A press becomes a drag only once the finger moves past the
 * system touch slop.
 */
package com.seldato.app.viewSwitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.seldato.app.Rm;
import com.seldato.app.util.LogUtil;

/**
 * 滑动开关：底图f_on_btn/f_off_btn，滑块f_slipper_btn。
 * A tap toggles it; a drag moves the slipper and the side it is released on decides the state.
 * The listener is told only when the user changes the state, not by setChecked.
 */
public class WiperSwitch extends View {
	private static final String tag = WiperSwitch.class.getSimpleName();

	private Drawable onBg;
	private Drawable offBg;
	private Drawable slipper;

	private boolean checked = false;
	private boolean sliding = false;
	private float downX;
	private float slipperX;
	private int touchSlop;
	private OnChangedListener onChangedListener;

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// If loading throws, the remaining drawables stay null; onMeasure then falls back to
			// 52 by 28 dp and onDraw skips whatever is missing.
			onBg = getResources().getDrawable(Rm.drawable.f_on_btn);
			offBg = getResources().getDrawable(Rm.drawable.f_off_btn);
			slipper = getResources().getDrawable(Rm.drawable.f_slipper_btn);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		// Distance in pixels a finger may move before a press counts as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// Redraws at once; during a drag, onDraw still follows slipperX and the release still
		// decides by position.
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.onChangedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the on-background's intrinsic size when it has one, otherwise 52 by 28 dp;
		// resolveSize then lets an exact or at-most parent spec override it.
		int w = onBg != null && onBg.getIntrinsicWidth() > 0 ? onBg.getIntrinsicWidth() : dp(52);
		int h = onBg != null && onBg.getIntrinsicHeight() > 0 ? onBg.getIntrinsicHeight() : dp(28);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * 滑块为高度见方的方块，关在左端，开在右端
	 */
	private float maxSlipperX() {
		// The slipper's left edge runs from 0 to width minus height; a 104x56 view gives 0 to 48.
		// The result is clamped at 0 when the view is taller than it is wide.
		return Math.max(0, getWidth() - getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = sliding ? slipperX : (checked ? maxSlipperX() : 0);
		// 滑动中按滑块所在的一侧显示底图
		boolean showOn = sliding ? x > maxSlipperX() / 2 : checked;
		Drawable bg = showOn ? onBg : offBg;
		if (bg != null) {
			bg.setBounds(0, 0, getWidth(), getHeight());
			bg.draw(canvas);
		}
		if (slipper != null) {
			slipper.setBounds((int) x, 0, (int) x + getHeight(), getHeight());
			slipper.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press always starts as a tap; only movement sets sliding again.
			downX = event.getX();
			sliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once sliding, every move updates the slipper; before that only a horizontal move
			// beyond touchSlop counts.
			if (sliding || Math.abs(event.getX() - downX) > touchSlop) {
				sliding = true;
				// Centres the slipper under the finger, clamped to 0..maxSlipperX; with height 56,
				// x 60 gives 32.
				slipperX = Math.max(0, Math.min(maxSlipperX(), event.getX() - getHeight() / 2f));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A drag decides by the slipper's half (with a maximum of 48, slipperX 30 is past 24
			// and gives on); a tap flips the current state.
			boolean newChecked = sliding ? slipperX > maxSlipperX() / 2 : !checked;
			sliding = false;
			// The listener fires only on a real change, so a drag released on its starting side
			// reports nothing.
			if (newChecked != checked) {
				checked = newChecked;
				if (onChangedListener != null) {
					onChangedListener.OnChanged(this, checked);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture leaves checked unchanged and snaps the slipper back to its end.
			sliding = false;
			invalidate();
			break;
		default:
			break;
		}
		// Consumes every event, including ACTION_DOWN, so that the move and up events of the
		// gesture keep reaching this view.
		return true;
	}

	/**
	 * 开关状态被用户改变时的回调
	 */
	public interface OnChangedListener {
		public void OnChanged(View v, boolean checkState);
	}
}
