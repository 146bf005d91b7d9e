/*
 * Information list on LoadMoreListView, using the information footer layout and an
 * InformationListViewHeader; setXListViewListener hands its IXListViewListener to
 * setLoadMoreListener unchanged.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.seldato.app.Rm;

/**
 * 资讯listview：头部为InformationListViewHeader，底部为上拉加载更多
 */
public class InformationListView extends LoadMoreListView {

	public InformationListView(Context context, AttributeSet attrs) {
		super(context, attrs, Rm.layout.f_information_listview_footer);
		addHeaderView(new InformationListViewHeader(context));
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
