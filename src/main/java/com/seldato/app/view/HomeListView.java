/*
 * Home list: LoadMoreListView with the home footer layout and a HomeListViewHeader added once in
 * the only constructor; its listener type just extends LoadMoreListener.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.seldato.app.Rm;

/**
 * 首页listview：头部为HomeListViewHeader，底部为上拉加载更多
 */
public class HomeListView extends LoadMoreListView {

	public HomeListView(Context context, AttributeSet attrs) {
		super(context, attrs, Rm.layout.f_home_listview_footer);
		addHeaderView(new HomeListViewHeader(context));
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
