/*
 * Game list built on LoadMoreListView: the game footer layout below, one GameListViewHeader above,
 * and setXListViewListener forwarding to setLoadMoreListener.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.seldato.app.Rm;

/**
 * 游戏listview：头部为GameListViewHeader，底部为上拉加载更多
 */
public class GameListView extends LoadMoreListView {

	public GameListView(Context context, AttributeSet attrs) {
		super(context, attrs, Rm.layout.f_game_listview_footer);
		addHeaderView(new GameListViewHeader(context));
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
