/*
 * Loads one page of the home ranking list, merges every game into its cached DownloadData record
 * in ACache, and binds those records to the FlagHomeListView. The fetch and the merge run in
 * doInBackground. onPostExecute closes the spinner and, on code "0", builds the rows from the
 * cache. The same instance then serves as the list's load-more listener, fetching page + 1 on a
 * worker thread and returning rows through mHandler. Listeners set on DownloadMgr and
 * PackageReceiver update individual rows as download records and package events arrive.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.FlagHomeListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.FlagHomeData;
import com.seldato.app.entity.Game;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.receiver.PackageReceiver;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.seldato.app.view.FlagHomeListView;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements IXListViewListener so the list can call onLoadMore on this task once the first page
 * is bound.
 */
public class FlagHomeDataTask extends AsyncTask<Integer, Integer, FlagHomeData>
		implements FlagHomeListView.IXListViewListener {
	private final static String tag = FlagHomeDataTask.class.getSimpleName();

	private Activity activity;

	private ProgressDialog progressDialog;
	private FlagHomeListView mListView;
	private FlagHomeListViewAdapter listViewAdapter;
	/**
	 * Adapter's backing rows, read from ACache by game id. Load-more appends to it on the UI
	 * thread, and the download and package listeners replace its entries.
	 */
	private List<DownloadData> downloadDatas;
	/**
	 * Built inside loadListviewContent on the UI thread, so runnables posted from the load-more
	 * thread run there.
	 */
	private Handler mHandler;

	/**
	 * Page number last confirmed by the server; load-more requests page + 1 and then takes the
	 * server's page value.
	 */
	private int page;
	private String ranklistFlag;

	public FlagHomeDataTask(Activity activity, int page, String ranklistFlag) {
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			this.activity = activity;
			this.page = page;
			this.ranklistFlag = ranklistFlag;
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
	protected FlagHomeData doInBackground(Integer... params) {
		FlagHomeData flagHomeData = null;
		try {
			LogUtil.i(tag, "执行异步操作中");
			// The request and the cache merge both run off the UI thread; any exception yields
			// null, leaving onPostExecute nothing to bind.
			flagHomeData = HttpMgr.getFlagHomeData(page, ranklistFlag, activity);
			updateState(flagHomeData);
		} catch (Exception e) {
			LogUtil.e(tag, e);
			flagHomeData = null;
		}
		return flagHomeData;
	}

	/**
	 * Merges each game's cached record with PackageUtil.getState, which is checked against one
	 * installed-app list per call. It then overwrites the record's descriptive fields from the
	 * game and stores it under the game id. A cached record keeps its progress; only its state may
	 * change.
	 */
	private void updateState(FlagHomeData homeData) {
		if(homeData != null){
			ArrayList<Map<String, Object>> appInfos = PackageUtil
					.getAppInfo(activity);
			List<Game> games = homeData.getGames();
			if (games != null) {
				for (int i = 0; i < games.size(); i++) {
					DownloadData downloadData = (DownloadData) ACache.get(activity)
							.getAsObject(games.get(i).getId());
					String state = PackageUtil.getState(games.get(i).getId(), games
							.get(i).getPname(), games.get(i).getVersion(), appInfos,
							activity);
					// No cached record: create one with progress 0, and state "download" if
					// getState gave nothing.
					if (downloadData == null) {
						downloadData = new DownloadData();
						// 第一次进入
						if (state == null) {
							state = "download";
						}
						downloadData.setState(state);
						downloadData.setProgress(0);
					} else {
						// 不为空, 且状态(升级,download)不一致,则覆盖
						if (state != null
								&& !downloadData.getState().equals(state)) {
							downloadData.setState(state);
						} else if (state == null
								&& downloadData
										.getState()
										.equals("downloading")) {
							// Computed state null and cached "downloading": stored as "pause". Any
							// cached state other than "downloading" or "open" survives a null
							// computed state unchanged.
							downloadData.setState("pause");
						} else if (state == null
								&& downloadData.getState().equals(
										"open")) {
							// Computed state null and cached "open": stored as "install".
							downloadData.setState("install");
						}
					}
					downloadData.setId(games.get(i).getId());
					downloadData.setName(games.get(i).getName());
					downloadData.setCatid(games.get(i).getCatid());
					downloadData.setSize(games.get(i).getSize());
					downloadData.setVersion(games.get(i).getVersion());
					downloadData.setDownloadnum(games.get(i).getDownloadnum());
					downloadData.setFile(games.get(i).getFile());
					downloadData.setIcon(games.get(i).getIcon());
					downloadData.setImgs(games.get(i).getImgs());
					downloadData.setContent(games.get(i).getContent());
					downloadData.setStar(games.get(i).getStar());
					downloadData.setPname(games.get(i).getPname());
					downloadData.setAdword(games.get(i).getAdword());
					downloadData.setJiao(games.get(i).getJiao());
					// Saved on every pass, so rows can later be rebuilt from ACache using just the
					// game id.
					ACache.get(activity).put(games.get(i).getId(), downloadData);
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(FlagHomeData result) {
		super.onPostExecute(result);
		try {
			LogUtil.i(tag, "异步操作执行结束");
			// Closed first, so that a reply that fails below does not leave it open.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result != null) {
				String code = result.getCode();
				// Only code "0" binds the list; any other code or a null result just closes the
				// spinner. The server's page, when present, replaces the local one, so a response
				// of "3" makes the next load-more ask for 4.
				if (code != null && code.equals("0")) {
					String message = result.getMessage();
					if (result.getPage() != null) {
						this.page = Integer.valueOf(result.getPage());
					}
					loadListviewContent(result.getGames());
				}

			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private void loadListviewContent(List<Game> games) {
		try {
			// Looked up on the activity each time a page is bound; enabling pull-load lets the
			// footer call onLoadMore.
			mListView = (FlagHomeListView) activity
					.findViewById(Rm.id.flagHomeListView);
			mListView.setPullLoadEnable(true);

			downloadDatas = new ArrayList<DownloadData>();
			// One row per game in response order, taken from ACache as updateState just stored it.
			for (int i = 0; i < games.size(); i++) {
				downloadDatas.add((DownloadData) ACache.get(activity)
						.getAsObject(games.get(i).getId()));
			}
			listViewAdapter = new FlagHomeListViewAdapter(activity, downloadDatas);
			mListView.setAdapter(listViewAdapter);

			// Both this listener and mHandler are set in the same UI-thread call, so the handler
			// exists before any load-more can start.
			mListView.setXListViewListener(this);
			mHandler = new Handler();
			mListView.stopLoadMore();


			// 下载界面监听
			DownloadMgr.setFlagHomeListviewListener(new DownloadMgr.FlagHomeListviewListener() {
				@Override
				public void update(DownloadData downloadData) {
					try {
						for (int i = 0; i < downloadDatas.size(); i++) {
							if (downloadDatas.get(i).getId()
									.equals(downloadData.getId())) {
								downloadDatas.set(i, downloadData);
								listViewAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

			// 安装界面监听
			PackageReceiver
					.setFlagHomeListviewListener(new PackageReceiver.FlagHomeListviewListener4PackageReceiver() {
						@Override
						public void update(String packageName) {
							try {
								// Rows are matched by package name, and a match is set to "open"
								// and saved to ACache. A later updateState with a null computed
								// state turns that into "install".
								for (int i = 0; i < downloadDatas.size(); i++) {
									if (packageName
											.equals(downloadDatas.get(i)
													.getPname())) {
										DownloadData data = downloadDatas
												.get(i);
										data.setState("open");
										ACache.get(activity).put(data.getId(),
												data);
										downloadDatas.set(i, data);
										listViewAdapter.notifyDataSetChanged();
									}
								}
							} catch (Exception e) {
								LogUtil.e(tag, e);
							}
						}
					});
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}

	}

	/**
	 * Stops the footer's loading state; called only from runnables posted to mHandler.
	 */
	private void onLoad() {
		mListView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// The HttpMgr call blocks, so it runs on a new thread, and all view work is posted back to
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The new rows join the adapter's list on the UI thread, just before the notify.
					final List<DownloadData> more = new ArrayList<DownloadData>();
					final FlagHomeData flagHomeData = HttpMgr.getFlagHomeData(page + 1,
							ranklistFlag, activity);
					updateState(flagHomeData);
					// Rows are collected only when the code is "0" and both page and games are
					// non-null; e.g. page 2 requests 3, and a reply page of "3" sets page to 3.
					// Otherwise a toast shows the server's message, or text_98 when there is no
					// response.
					if (flagHomeData != null) {
						if ("0".equals(flagHomeData.getCode())
								&& flagHomeData.getPage() != null
								&& flagHomeData.getGames() != null) {
							page = Integer.valueOf(flagHomeData.getPage());
							List<Game> list = flagHomeData.getGames();
							for (int i = 0; i < list.size(); i++) {
								more.add((DownloadData) ACache
										.get(activity).getAsObject(
												list.get(i).getId()));
							}
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									ToastCustom
											.makeText(activity,
													flagHomeData.getMessage(),
													Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastCustom.makeText(activity,
										Rm.string.text_98, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
					// Posted on every path that doesn't throw, so the footer stops whether or not
					// rows were added; if something throws, the catch below stops it.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								downloadDatas.addAll(more);
								listViewAdapter.notifyDataSetChanged();
								onLoad();
							} catch (Exception e) {
								LogUtil.e(tag, e);
							}
						}
					});
				} catch (Exception e) {
					// On any exception, including a non-numeric page passed to Integer.valueOf,
					// the footer is stopped but no toast is shown.
					LogUtil.e(tag, e);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onLoad();
						}
					});
				}
			}
		}).start();
	}

}
