/*
 * Builds the rising-ranking list on LoadMoreListView: the footer layout goes to the base
 * constructor, the header is added right after, and setXListViewListener forwards its listener to
 * setLoadMoreListener.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.seldato.app.Rm;

/**
 * 飙升榜listview：头部为Ranklist4RiseListViewHeader，底部为上拉加载更多
 */
public class Ranklist4RiseListView extends LoadMoreListView {

	public Ranklist4RiseListView(Context context, AttributeSet attrs) {
		super(context, attrs, Rm.layout.f_ranklist4rise_listview_footer);
		addHeaderView(new Ranklist4RiseListViewHeader(context));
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
