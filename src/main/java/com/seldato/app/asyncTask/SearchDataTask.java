/*
 * Fetches game search results for a keyword and turns each game into a DownloadData entry cached
 * in ACache under the game id. updateState runs on the worker thread: it merges any cached
 * download state with the state PackageUtil derives from installed packages, then copies the game
 * metadata over. onPostExecute reads those entries back in the games' order. It sends them to the
 * handler as what 2, with the keyword in the bundle, or sends what 4 when the list is empty.
 * updateState must finish before onPostExecute, because onPostExecute reads only the cache, not
 * the game objects.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.seldato.app.cache.ACache;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.Game;
import com.seldato.app.entity.SearchData;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DESC : 游戏搜索列表
 */
public class SearchDataTask extends AsyncTask<Integer, Integer, SearchData> {
	private static final String tag = SearchDataTask.class.getSimpleName();
	private Activity             activity;
	private ProgressDialog       progressDialog;
	private String               keyword;
	/**
	 * Receives what 2 with the result list or what 4 for an empty search.
	 */
	private Handler              handler;

	public SearchDataTask(Activity apActivity, Handler apHandler, String apKeyword) {
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			this.activity = apActivity;
			this.handler = apHandler;
			this.keyword = apKeyword;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			LogUtil.i(tag, "开始执行异步线程");
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = ProgressDialog.show(activity, null, null);
			ProgressBar progressBar = new ProgressBar(activity);
			progressDialog.setContentView(progressBar);
			super.onPreExecute();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	@Override
	protected SearchData doInBackground(Integer... params) {
		try {
			LogUtil.i(tag, "执行异步操作中");
			SearchData searchData = HttpMgr.getSearch(keyword, activity);
			// Runs before returning so the cache entries exist by the time onPostExecute reads
			// them.
			updateState(searchData);
			return searchData;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return null;
	}

	/**
	 * 更新列表状态
	 */
	private void updateState(SearchData aSearchData) {
		if (aSearchData != null) {
			// The installed-app list is read once and reused for every game's state check.
			ArrayList<Map<String,Object>> packageInfo = PackageUtil.getAppInfo(activity);
			List<Game> games = aSearchData.getGames();
			if (games != null) {
				for (int i = 0; i < games.size(); i++) {
					DownloadData obj = (DownloadData) ACache.get(activity).getAsObject(games.get(i).getId());
					String state = PackageUtil.getState(games.get(i).getId(), games.get(i).getPname(), games.get(i).getVersion(), packageInfo, activity);
					// With no cached entry, the state is PackageUtil's answer or "download" when
					// it returns null, and progress starts at 0.
					if (obj == null) {
						obj = new DownloadData();
						obj.setState(state == null ? "download" : state);
						obj.setProgress(0);
					} else {
						// A non-null state that differs from the cached one overrides it. When
						// PackageUtil returns null, a cached "downloading" becomes "pause" and a
						// cached "open" becomes "install". Any other case keeps the cached state
						// and progress.
						if (state != null && !obj.getState().equals(state)) {
							obj.setState(state);
						} else if (state == null && obj.getState().equals("downloading")) {
							obj.setState("pause");
						} else if (state == null && obj.getState().equals("open")) {
							obj.setState("install");
						}
					}
					// Metadata is always refreshed from the server copy, overwriting older cached
					// values, before the object is stored back under the same id.
					obj.setId(games.get(i).getId());
					obj.setName(games.get(i).getName());
					obj.setCatid(games.get(i).getCatid());
					obj.setSize(games.get(i).getSize());
					obj.setVersion(games.get(i).getVersion());
					obj.setDownloadnum(games.get(i).getDownloadnum());
					obj.setFile(games.get(i).getFile());
					obj.setIcon(games.get(i).getIcon());
					obj.setImgs(games.get(i).getImgs());
					obj.setContent(games.get(i).getContent());
					obj.setStar(games.get(i).getStar());
					obj.setPname(games.get(i).getPname());
					obj.setAdword(games.get(i).getAdword());
					obj.setJiao(games.get(i).getJiao());
					ACache.get(activity).put(games.get(i).getId(), obj);
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(SearchData result) {
		super.onPostExecute(result);
		try {
			LogUtil.i(tag, "异步操作执行结束");
			if (result != null) {
				String code = result.getCode();
				// A null or non-"0" code sends no message at all; only the dialog is dismissed.
				if (code != null && code.equals("0")) {
					result.getMessage();
					List<Game> games = result.getGames();
					List<DownloadData> DownloadDataList = new ArrayList<DownloadData>();
					for (int i = 0; games != null && i < games.size(); i++) {
						// Reads back the objects written by updateState, so list order follows the
						// server's game order.
						DownloadDataList.add((DownloadData) ACache.get(activity).getAsObject(games.get(i).getId()));
					}
					if (DownloadDataList.size() > 0) {
						// Drops any what 2 message still queued so the handler handles only the
						// newest results.
						handler.removeMessages(2);
						Message msg = new Message();
						msg.what = 2;
						Bundle data = new Bundle();
						// The keyword goes with the results so the receiver can tell which search
						// they belong to.
						data.putString("keyword", keyword);
						msg.setData(data);
						msg.obj = DownloadDataList;
						handler.sendMessage(msg);
					} else {
						// Sent when the reply had no games; it carries no data.
						handler.removeMessages(4);
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
}
