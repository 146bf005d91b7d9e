/*
 * Topic home list on LoadMoreListView: the base constructor receives this list's footer layout,
 * one header is added during construction, and load-more callbacks are registered through
 * setXListViewListener, which delegates to setLoadMoreListener.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.seldato.app.Rm;

/**
 * 专题listview：头部为TopicHomeListViewHeader，底部为上拉加载更多
 */
public class TopicHomeListView extends LoadMoreListView {

	public TopicHomeListView(Context context, AttributeSet attrs) {
		super(context, attrs, Rm.layout.f_topichome_listview_footer);
		addHeaderView(new TopicHomeListViewHeader(context));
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
