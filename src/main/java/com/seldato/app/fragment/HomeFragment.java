/*
 * Home tab: PageFragment inflates f_fragment_home once, then this starts HomeDataTask for page 1,
 * given only the activity.
 */
package com.seldato.app.fragment;

import android.view.View;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.HomeDataTask;

/**
 * 首页
 */
public class HomeFragment extends PageFragment {

	@Override
	int getLayout() {
		return Rm.layout.f_fragment_home;
	}

	@Override
	void loadFirstPage(View view) {
		new HomeDataTask(getActivity(), 1).execute();
	}
}
