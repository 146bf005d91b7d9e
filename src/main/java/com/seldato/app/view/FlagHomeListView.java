/*
 * A LoadMoreListView with the flag-home footer layout and a FlagHomeListViewHeader as its header;
 * listeners registered through setXListViewListener receive the shared onLoadMore callback.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.seldato.app.Rm;

/**
 * 首页分类listview：头部为FlagHomeListViewHeader，底部为上拉加载更多
 */
public class FlagHomeListView extends LoadMoreListView {

	public FlagHomeListView(Context context, AttributeSet attrs) {
		super(context, attrs, Rm.layout.f_flaghome_listview_footer);
		addHeaderView(new FlagHomeListViewHeader(context));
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
