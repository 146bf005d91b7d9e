/*
 * Header view for a list that inflates f_flaghome_listview_header once at construction and keeps
 * it as its only child, without binding any data or listeners.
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
public class FlagHomeListViewHeader extends LinearLayout {
	private final static String tag = FlagHomeListViewHeader.class.getSimpleName();
	
	private LinearLayout mContainer;
	
	public FlagHomeListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public FlagHomeListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The null parent drops the inflated root's layout parameters, so lp gives it full width
		// and wrapped height; bottom gravity aligns it to the bottom edge.
		mContainer = (LinearLayout)LayoutInflater.from(context).inflate(Rm.layout.f_flaghome_listview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
	}
}
