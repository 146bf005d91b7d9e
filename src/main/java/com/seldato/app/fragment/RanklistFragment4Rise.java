/*
 * Rising ranking: PageFragment inflates the layout once, then this starts Ranklist4RiseDataTask
 * for page 1 with the activity and the inflated view.
 */
package com.seldato.app.fragment;

import android.view.View;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.Ranklist4RiseDataTask;

/**
 * 飙升榜
 */
public class RanklistFragment4Rise extends PageFragment {

	@Override
	int getLayout() {
		return Rm.layout.f_fragment_ranklist_rise;
	}

	@Override
	void loadFirstPage(View view) {
		new Ranklist4RiseDataTask(getActivity(), 1, view).execute();
	}
}
