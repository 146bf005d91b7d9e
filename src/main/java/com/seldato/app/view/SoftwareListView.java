/*
 * Software list built on LoadMoreListView: the constructor supplies its footer layout and adds a
 * SoftwareListViewHeader, and setXListViewListener only forwards the listener to the base
 * setLoadMoreListener.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.seldato.app.Rm;

/**
 * 软件listview：头部为SoftwareListViewHeader，底部为上拉加载更多
 */
public class SoftwareListView extends LoadMoreListView {

	public SoftwareListView(Context context, AttributeSet attrs) {
		super(context, attrs, Rm.layout.f_software_listview_footer);
		addHeaderView(new SoftwareListViewHeader(context));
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
