/*
 * Binds LoadMoreListView to the flag-game footer layout and a FlagGameListViewHeader;
 * setXListViewListener only passes the listener to setLoadMoreListener, and IXListViewListener
 * adds nothing to onLoadMore.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.seldato.app.Rm;

/**
 * 游戏分类listview：头部为FlagGameListViewHeader，底部为上拉加载更多
 */
public class FlagGameListView extends LoadMoreListView {

	public FlagGameListView(Context context, AttributeSet attrs) {
		super(context, attrs, Rm.layout.f_flaggame_listview_footer);
		addHeaderView(new FlagGameListViewHeader(context));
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
