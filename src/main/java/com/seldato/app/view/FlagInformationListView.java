/*
 * Gives LoadMoreListView the flag-information footer layout and puts one
 * FlagInformationListViewHeader above the rows; IXListViewListener declares nothing of its own, so
 * implementers supply only onLoadMore.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.seldato.app.Rm;

/**
 * 资讯分类listview：头部为FlagInformationListViewHeader，底部为上拉加载更多
 */
public class FlagInformationListView extends LoadMoreListView {

	public FlagInformationListView(Context context, AttributeSet attrs) {
		super(context, attrs, Rm.layout.f_flaginformation_listview_footer);
		addHeaderView(new FlagInformationListViewHeader(context));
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
