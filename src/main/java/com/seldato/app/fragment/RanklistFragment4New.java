/*
 * New-games ranking: PageFragment inflates the layout once, then this starts Ranklist4NewDataTask
 * for page 1 with the activity and the inflated view.
 */
package com.seldato.app.fragment;

import android.view.View;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.Ranklist4NewDataTask;

/**
 * 新游榜
 */
public class RanklistFragment4New extends PageFragment {

	@Override
	int getLayout() {
		return Rm.layout.f_fragment_ranklist_new;
	}

	@Override
	void loadFirstPage(View view) {
		new Ranklist4NewDataTask(getActivity(), 1, view).execute();
	}
}
