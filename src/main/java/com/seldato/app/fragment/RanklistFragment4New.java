package com.seldato.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.Ranklist4NewDataTask;
import com.seldato.app.util.LogUtil;

/**
 * 新游榜
 */
public class RanklistFragment4New extends Fragment {
	private static final String tag = "RanklistFragment4New";
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The view is built and its first page loaded only once. Later calls reuse them.
			if (view == null) {
				view = inflater.inflate(Rm.layout.f_fragment_ranklist_new, container, false);
				new Ranklist4NewDataTask(getActivity(), 1, view).execute();
			}
			// The cached view is detached from its previous parent so it can be attached again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return view;
	}
}
