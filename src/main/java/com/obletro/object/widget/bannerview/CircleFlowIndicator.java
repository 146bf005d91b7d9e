/*
 * Draws one dot per page that ViewFlow.getViewsCount reports, plus an active dot whose place
 * follows the flow's scroll. ViewFlow wires itself in through setViewFlow, then feeds onScrolled
 * with scroll distances already converted to start from adapter page 0, and feeds onSwitched after
 * each page change. The distance is wrapped modulo the dot count, so a looping adapter with a very
 * large count maps back onto the real pages. Until a ViewFlow is set, the count is 0 and nothing
 * is drawn.
 */
package com.obletro.object.widget.bannerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lantenia.app.R;

/**
 * ViewFlow 的圆点指示器：每个真实页面一个圆点，当前页的圆点随滚动移动。
 * inactiveType/activeType：0 空心，1 实心。
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float mRadius;
	private float mActiveRadius;
	private float mCircleSeparation;
	private boolean mCentered;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow mViewFlow;
	/** 从 Adapter 第 0 页起的滚动距离 */
	private int mCurrentScroll;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		mPaintActive.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		mPaintInactive.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x88FFFFFF));
		mPaintActive.setStyle(a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL) == STYLE_STROKE
				? Paint.Style.STROKE : Paint.Style.FILL);
		mPaintInactive.setStyle(a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_FILL) == STYLE_STROKE
				? Paint.Style.STROKE : Paint.Style.FILL);
		// Default radius is 4dp; the default separation of 2r + 6dp leaves a 6dp gap between
		// default dots.
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		mActiveRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, mRadius);
		mCircleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation,
				2 * mRadius + 6 * density);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, true);
		a.recycle();
		// A 1dp stroke width, which only shows for the STROKE style.
		mPaintActive.setStrokeWidth(density);
		mPaintInactive.setStrokeWidth(density);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		// The measured width depends on the dot count, so a new flow needs a new layout.
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		mCurrentScroll = h;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		if (mViewFlow != null) {
			// Resets the distance from the page index, which puts the active dot exactly on that
			// dot.
			mCurrentScroll = position * mViewFlow.getWidth();
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = mViewFlow == null ? 0 : mViewFlow.getViewsCount();
		float r = Math.max(mRadius, mActiveRadius);
		// (count - 1) separations, one diameter and a pixel of rounding room: 3 dots of radius 8
		// at separation 28 give 56 + 16 + 1 = 73 plus padding.
		int wantedWidth = (int) (getPaddingLeft() + getPaddingRight()
				+ Math.max(0, count - 1) * mCircleSeparation + 2 * r + 1);
		int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * r + 1);
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
				resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mViewFlow == null ? 0 : mViewFlow.getViewsCount();
		if (count <= 0) {
			return;
		}
		float r = Math.max(mRadius, mActiveRadius);
		float left = getPaddingLeft() + r;
		if (mCentered) {
			// When centred, left padding is ignored and the row of dot centres is centred in the
			// view width.
			left = (getWidth() - (count - 1) * mCircleSeparation) / 2f;
		}
		float y = getPaddingTop() + r;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * mCircleSeparation, y, mRadius, mPaintInactive);
		}
		// 当前页的位置(可为小数)，取模到真实页数
		float position = 0;
		int width = mViewFlow.getWidth();
		if (width > 0) {
			// The product is taken as long so it cannot overflow int.
			long total = (long) count * width;
			// The double modulo also makes negative distances positive: for 3 pages of width 100,
			// 1250 gives 50, so position 0.5, and -50 gives 250, so 2.5.
			position = (float) (((mCurrentScroll % total) + total) % total) / width;
			// Between the last page and the first the dot would move past the last dot, so it
			// stays on the last one.
			if (position > count - 1) {
				// 最后一页滑向第一页之间
				position = count - 1;
			}
		}
		canvas.drawCircle(left + position * mCircleSeparation, y, mActiveRadius, mPaintActive);
	}
}
