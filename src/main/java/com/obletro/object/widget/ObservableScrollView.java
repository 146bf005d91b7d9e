/*
 * A ScrollView that passes every scroll change to its listener, then also reports reaching the top
 * when y is 0, or reaching the bottom when the visible area covers the end of the first child.
 */
package com.obletro.object.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 把滚动位置、到顶、到底告诉 ScrollViewListener 的 ScrollView。
 */
public class ObservableScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener == null) {
			return;
		}
		scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		if (y == 0) {
			scrollViewListener.scrollToTop();
		} else if (getChildCount() > 0) {
			View child = getChildAt(0);
			// Bottom is when scroll y plus the view height reaches the child height plus vertical
			// padding; this fires again on each scroll change while there.
			if (y + getHeight() >= child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom()) {
				scrollViewListener.scrollToBottom();
			}
		}
	}
}
