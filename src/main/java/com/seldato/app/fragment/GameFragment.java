/*
 * Game tab: PageFragment inflates f_fragment_game once, then this starts GameDataTask for page 1,
 * given only the activity.
 */
package com.seldato.app.fragment;

import android.view.View;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.GameDataTask;

/**
 * 游戏
 */
public class GameFragment extends PageFragment {

	@Override
	int getLayout() {
		return Rm.layout.f_fragment_game;
	}

	@Override
	void loadFirstPage(View view) {
		new GameDataTask(getActivity(), 1).execute();
	}
}
