/*
 * Passes the people-ranking footer layout to LoadMoreListView and adds its header in the
 * constructor; the listener given to setXListViewListener becomes the base class's load-more
 * listener.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.seldato.app.Rm;

/**
 * 人气榜listview：头部为Ranklist4PeopleListViewHeader，底部为上拉加载更多
 */
public class Ranklist4PeopleListView extends LoadMoreListView {

	public Ranklist4PeopleListView(Context context, AttributeSet attrs) {
		super(context, attrs, Rm.layout.f_ranklist4people_listview_footer);
		addHeaderView(new Ranklist4PeopleListViewHeader(context));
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
