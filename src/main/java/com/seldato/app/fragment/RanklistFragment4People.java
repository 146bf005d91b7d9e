/*
 * Popularity ranking: PageFragment inflates the layout once, then this starts
 * Ranklist4PeopleDataTask for page 1 with the activity and the inflated view.
 */
package com.seldato.app.fragment;

import android.view.View;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.Ranklist4PeopleDataTask;

/**
 * 人气榜
 */
public class RanklistFragment4People extends PageFragment {

	@Override
	int getLayout() {
		return Rm.layout.f_fragment_ranklist_people;
	}

	@Override
	void loadFirstPage(View view) {
		new Ranklist4PeopleDataTask(getActivity(), 1, view).execute();
	}
}
