/*
 * News tab: PageFragment inflates f_fragment_information once, then this starts
 * InformationDataTask for page 1, given only the activity.
 */
package com.seldato.app.fragment;

import android.view.View;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.InformationDataTask;

/**
 * 资讯
 */
public class InformationFragment extends PageFragment {

	@Override
	int getLayout() {
		return Rm.layout.f_fragment_information;
	}

	@Override
	void loadFirstPage(View view) {
		new InformationDataTask(getActivity(), 1).execute();
	}
}
