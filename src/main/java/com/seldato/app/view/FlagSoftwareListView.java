/*
 * Pairs the flag-software footer layout with a FlagSoftwareListViewHeader on top of
 * LoadMoreListView, and setXListViewListener is a typed alias for setLoadMoreListener. Only the
 * XML-style constructor exists.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.seldato.app.Rm;

/**
 * 软件分类listview：头部为FlagSoftwareListViewHeader，底部为上拉加载更多
 */
public class FlagSoftwareListView extends LoadMoreListView {

	public FlagSoftwareListView(Context context, AttributeSet attrs) {
		super(context, attrs, Rm.layout.f_flagsoftware_listview_footer);
		addHeaderView(new FlagSoftwareListViewHeader(context));
	}

	public void setXListViewListener(IXListViewListener l) {
		setLoadMoreListener(l);
	}

	/**
	 * 加载更多的监听
	 */
	public interface IXListViewListener extends LoadMoreListener {
	}
}
