/*
 * Software tab: PageFragment inflates f_fragment_software once, then this starts SoftwareDataTask
 * for page 1, given only the activity.
 */
package com.seldato.app.fragment;

import android.view.View;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.SoftwareDataTask;

/**
 * 软件
 */
public class SoftwareFragment extends PageFragment {

	@Override
	int getLayout() {
		return Rm.layout.f_fragment_software;
	}

	@Override
	void loadFirstPage(View view) {
		new SoftwareDataTask(getActivity(), 1).execute();
	}
}
