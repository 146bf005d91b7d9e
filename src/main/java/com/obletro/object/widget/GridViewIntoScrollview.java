/*
 * A GridView that measures itself tall enough for every row, so an enclosing ScrollView does all
 * the scrolling instead of the grid.
 */
package com.obletro.object.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 中的 GridView：按全部行的高度测量，不再自己滚动。
 */
public class GridViewIntoScrollview extends GridView {

	public GridViewIntoScrollview(Context context) {
		super(context);
	}

	public GridViewIntoScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewIntoScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 still fits in a MeasureSpec's size bits, and AT_MOST with that
		// bound lets the grid report its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
