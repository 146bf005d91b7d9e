/*
 * Hands the base LoadMoreListView this list's footer layout, then adds one header during
 * construction; setXListViewListener stores the given IXListViewListener as the base class's
 * load-more listener, so this class keeps no listener field of its own.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.seldato.app.Rm;

/**
 * 新游榜listview：头部为Ranklist4NewListViewHeader，底部为上拉加载更多
 */
public class Ranklist4NewListView extends LoadMoreListView {

	public Ranklist4NewListView(Context context, AttributeSet attrs) {
		super(context, attrs, Rm.layout.f_ranklist4new_listview_footer);
		addHeaderView(new Ranklist4NewListViewHeader(context));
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
