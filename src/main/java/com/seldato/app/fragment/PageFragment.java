package com.seldato.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldato.app.util.LogUtil;

/**
 * 主界面和排行榜的列表页(首页、游戏、软件、资讯、三个榜单)共用：建一次页面，取第一页数据
 */
abstract class PageFragment extends Fragment {
	private View view;

	/**
	 * 页面的布局
	 */
	abstract int getLayout();

	/**
	 * 取第一页数据
	 */
	abstract void loadFirstPage(View view);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The view is built and its first page loaded only once. Later calls reuse them.
			if (view == null) {
				view = inflater.inflate(getLayout(), container, false);
				loadFirstPage(view);
			}
			// The cached view is detached from its previous parent so it can be attached again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} catch (Exception e) {
			LogUtil.e(getClass().getSimpleName(), e);
		}
		return view;
	}
}
