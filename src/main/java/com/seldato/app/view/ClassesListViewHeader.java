/*
 * Header view for a list that inflates the f_classes_listview_header layout once at construction
 * and holds it as its only child, with no data or listeners of its own.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.seldato.app.Rm;

/**
 * 顶部listview
 */
public class ClassesListViewHeader extends LinearLayout {
	private final static String tag = ClassesListViewHeader.class.getSimpleName();
	
	private LinearLayout mContainer;
	
	public ClassesListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public ClassesListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// With a null parent the layout's own root parameters are dropped, so lp supplies full
		// width and wrapped height when the child is added.
		mContainer = (LinearLayout)LayoutInflater.from(context).inflate(Rm.layout.f_classes_listview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
	}
}
