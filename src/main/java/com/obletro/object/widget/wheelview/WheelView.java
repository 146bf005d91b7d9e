/*
 * A bare View with only the two platform constructors; it adds no drawing, measuring or touch
 * handling.
 */
package com.obletro.object.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮控件：只有 OnWheelChangedListener、OnWheelScrollListener 的参数类型用到它，没有界面使用。
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
