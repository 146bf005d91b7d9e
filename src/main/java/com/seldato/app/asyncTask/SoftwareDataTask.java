/*
 * Fetches one page of software data on a background thread through HttpMgr and merges every ad and
 * game into a cached DownloadData record keyed by its id, with its state reconciled against the
 * installed packages. On the UI thread it then fills the software list with the cached game
 * records and hands the cached ad records to a static header listener. The task registers itself
 * as the list's load-more listener. onLoadMore fetches page + 1 on a plain thread and posts
 * results through the Handler created in loadListviewContent, so loadListviewContent must have run
 * first. Listeners given to DownloadMgr and PackageReceiver replace or mark rows in the shared
 * downloadDatas list and refresh the adapter.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.SoftwareListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.Ad;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.Game;
import com.seldato.app.entity.SoftwareData;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.receiver.PackageReceiver;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.seldato.app.view.SoftwareListView;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 软件列表异步操作类
 * 
 */
public class SoftwareDataTask extends
		AsyncTask<Integer, Integer, SoftwareData> implements SoftwareListView.IXListViewListener {
	private static final String tag = "HomeDataTask";
	/**
	 * 上下文对象
	 */
	private Activity activity;
	/**
	 * 页码
	 */
	private int page;
	/**
	 * 加载对象
	 */
	private ProgressBar progressBar;
	/**
	 * Both are assigned in loadListviewContent; onLoad and the load-more path use them afterwards.
	 */
	private SoftwareListView mListView;
	private SoftwareListViewAdapter listViewAdapter;
	/**
	 * 消息处理对象
	 */
	private Handler mHandler;
	/**
	 * 下载数据列表
	 */
	private List<DownloadData> downloadDatas;
	/**
	 * Static, so one listener is shared by every instance of this task; it is set through
	 * setHeaderListener and only called after a successful load.
	 */
	private static HeaderListener headerListener;

	/**
	 * page is the page number sent to the server; onPostExecute and onLoadMore later overwrite it
	 * with the page the server reports.
	 */
	public SoftwareDataTask(Activity activity, int page) {
		super();
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			this.activity = activity;
			this.page = page;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			LogUtil.i(tag, "开始执行异步线程");
			super.onPreExecute();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	@Override
	protected SoftwareData doInBackground(Integer... params) {
		SoftwareData result = null;

		try {
			LogUtil.i(tag, "执行异步操作中");
			// The execute params are ignored; the page comes from the constructor. An exception
			// leaves result null, so onPostExecute only hides the progress bar.
			result = HttpMgr.getSoftwareData(page, activity);
			// Runs here on the background thread so the cache already holds merged records when
			// onPostExecute reads them by id.
			updateState(result);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}

		return result;
	}

	/**
	 * Reads each item's cached record, reconciles its state with PackageUtil.getState, copies the
	 * server fields over it and writes it back. With no cached record, a null package state gives
	 * "download". A cached "downloading" with a null package state becomes "pause", and "open"
	 * becomes "install"; any other cached state is kept.
	 */
	private void updateState(SoftwareData result) {
		if (result != null) {
			// Read once and reused for every ad and game.
			ArrayList<Map<String, Object>> packageInfos = PackageUtil
					.getAppInfo(activity);
			List<Ad> ads = result.getAds();
			if (ads != null) {
				for (int i = 0; i < ads.size(); i++) {
					DownloadData downloadData = (DownloadData) ACache
							.get(activity).getAsObject(ads.get(i).getId());
					String pState = PackageUtil.getState(ads.get(i).getId(),
							ads.get(i).getPname(), ads.get(i).getVersion(),
							packageInfos, activity);
					if (downloadData == null) {
						downloadData = new DownloadData();
						downloadData
								.setState(pState != null ? pState : "download");
						// Only new records start at progress 0; cached records keep their
						// progress.
						downloadData.setProgress(0);

					} else {
						// A non-null package state always replaces a differing cached one.
						if (pState != null
								&& !downloadData.getState().equals(pState)) {
							downloadData.setState(pState);
						} else if (pState == null
								&& downloadData.getState().equals("downloading")) {
							downloadData.setState("pause");
						} else if (pState == null
								&& downloadData.getState().equals("open")) {
							downloadData.setState("install");
						}
					}
					// Ads copy adurl; the game loop below copies adword and jiao instead.
					downloadData.setAdurl(ads.get(i).getAdurl());
					downloadData.setId(ads.get(i).getId());
					downloadData.setName(ads.get(i).getName());
					downloadData.setCatid(ads.get(i).getCatid());
					downloadData.setSize(ads.get(i).getSize());
					downloadData.setVersion(ads.get(i).getVersion());
					downloadData.setDownloadnum(ads.get(i).getDownloadnum());
					downloadData.setFile(ads.get(i).getFile());
					downloadData.setIcon(ads.get(i).getIcon());
					downloadData.setImgs(ads.get(i).getImgs());
					downloadData.setContent(ads.get(i).getContent());
					downloadData.setStar(ads.get(i).getStar());
					downloadData.setPname(ads.get(i).getPname());
					// Ads and games share one id space: a game with the same id as an ad is
					// processed later and its record overwrites the ad's.
					ACache.get(activity).put(ads.get(i).getId(), downloadData);
				}
			}
			List<Game> games = result.getGames();
			if (games != null) {
				for (int i = 0; i < games.size(); i++) {
					DownloadData downloadData = (DownloadData) ACache
							.get(activity).getAsObject(games.get(i).getId());
					String pState = PackageUtil.getState(games.get(i).getId(),
							games.get(i).getPname(), games.get(i).getVersion(),
							packageInfos, activity);
					if (downloadData == null) {
						downloadData = new DownloadData();
						downloadData
								.setState(pState != null ? pState : "download");
						downloadData.setProgress(0);

					} else {
						if (pState != null
								&& !downloadData.getState().equals(pState)) {
							downloadData.setState(pState);
						} else if (pState == null
								&& downloadData.getState().equals("downloading")) {
							downloadData.setState("pause");
						} else if (pState == null
								&& downloadData.getState().equals("open")) {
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
					// Written back so onPostExecute, loadListviewContent and onLoadMore read the
					// merged record.
					ACache.get(activity)
							.put(games.get(i).getId(), downloadData);
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... params) {

	}

	@Override
	protected void onPostExecute(SoftwareData result) {
		super.onPostExecute(result);

		try {
			LogUtil.i(tag, "异步操作执行结束");
			// The progress bar is hidden first, on every outcome, including a null result, a nonzero
			// code or a reply that fails below.
			// The spinner beside this page's list: other pages of the main screen have one too.
			progressBar = (ProgressBar) ((View) activity.findViewById(Rm.id.softwareListView).getParent())
					.findViewById(Rm.id.progressBar);
			progressBar.setVisibility(View.GONE);
			if (result != null) {
				String code = result.getCode();
				if (code != null && code.equals("0")) {
					result.getMessage();
					// Integer.valueOf throws on a non-numeric page; the catch then skips filling
					// the list.
					page = Integer.valueOf(result.getPage());
					List<Ad> ads = result.getAds();
					// The list is filled before the header is updated; both read the same cache
					// entries.
					loadListviewContent(result);
					if (headerListener != null) {
						List<DownloadData> downloadDatas = new ArrayList<DownloadData>();
						// The header gets the cached ad records in server order; no ads list gives an
						// empty one.
						for (int i = 0; ads != null && i < ads.size(); i++) {
							DownloadData downloadData = (DownloadData) ACache
									.get(activity).getAsObject(ads.get(i).getId());
							downloadDatas.add(downloadData);
						}
						headerListener.update(downloadDatas);
					}

				}

			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/**
	 * Replaces any earlier listener for all instances and returns the same listener.
	 */
	public static HeaderListener setHeaderListener(HeaderListener l) {
		headerListener = l;
		return l;
	}

	/**
	 * Must run on the UI thread, as it does from onPostExecute, because it builds a new adapter
	 * over the cached game records in server order and creates the Handler onLoadMore posts to.
	 */
	private void loadListviewContent(SoftwareData result) {
		try {
			mListView = (SoftwareListView) activity
					.findViewById(Rm.id.softwareListView);
			mListView.setPullLoadEnable(true);
			downloadDatas = new ArrayList<DownloadData>();
			for (int i = 0; i < result.getGames().size(); i++) {
				DownloadData downloadData = (DownloadData) ACache
						.get(activity).getAsObject(result.getGames().get(i).getId());
				downloadDatas.add(downloadData);
			}
			listViewAdapter = new SoftwareListViewAdapter(activity,
					downloadDatas);
			mListView.setAdapter(listViewAdapter);
			// Load-more events go to this instance, so its page and downloadDatas are the ones
			// advanced.
			mListView.setXListViewListener(this);
			// Created on the UI thread here, so runnables posted from the load-more thread run
			// there.
			mHandler = new Handler();

			mListView.stopLoadMore();

			DownloadMgr.setSoftwareListviewListener(new DownloadMgr.SoftwareListviewListener() {
				@Override
				public void update(DownloadData downloadData) {
					try {
						// The loop does not stop at the first match: every row with the id is
						// replaced, and the adapter is notified once per match.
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
			// When a package event arrives, any row whose pname equals the package name is set to
			// "open", saved back to the cache and redrawn.
			PackageReceiver
					.setSoftwareListviewListener(new PackageReceiver.SoftwareListviewListener4PackageReceiver() {
						@Override
						public void update(String packageName) {
							try {
								LogUtil.i(tag, "update 刷新为“打开”状态.");
								for (int i = 0; i < downloadDatas.size(); i++) {
									LogUtil.i(tag, "update 刷新为“打开”状态 2.");
									LogUtil.i(tag, "packageName=" + packageName);
									LogUtil.i(
											tag,
											"downloadDatas.get(i).getPname()="
													+ downloadDatas.get(i)
															.getPname());
									if (packageName.equals(downloadDatas
											.get(i).getPname())) {
										DownloadData downloadData = downloadDatas
												.get(i);
										// The row object is changed in place; set(i, ...) puts the
										// same object back.
										downloadData.setState("open");
										ACache.get(activity).put(
												downloadData.getId(),
												downloadData);
										downloadDatas.set(i, downloadData);
										LogUtil.i(tag, "刷新为“打开”状态.");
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
	 * Ends the list's load-more state; every load-more outcome reaches this.
	 */
	private void onLoad() {
		mListView.stopLoadMore();
	}

	/**
	 * Receives the cached ad records, in server order, after each successful page load.
	 */
	public interface HeaderListener {
		public void update(List<DownloadData> downloadDatas);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// A plain thread rather than an AsyncTask; UI work is posted through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The new rows join the adapter's list on the UI thread, just before the notify.
					final List<DownloadData> more = new ArrayList<DownloadData>();
					final SoftwareData result = HttpMgr.getSoftwareData(
							page + 1, activity);
					// Runs before the cache reads below so the new games already have merged
					// records.
					updateState(result);
					if (result != null) {
						String code = result.getCode();
						// Rows are appended only for code "0" with both page and games present.
						// Otherwise the server message is shown, including for code "0" with a
						// missing page or games list.
						if ("0".equals(code) && result.getPage() != null
								&& result.getGames() != null) {
							// Example: with page 2 the request asks for 3, and a reply page of "3"
							// sets page to 3, so the next load asks for 4.
							page = Integer.valueOf(result.getPage());
							List<Game> gamelist = result.getGames();
							for (int i = 0; i < gamelist.size(); i++) {
								DownloadData downloadData = (DownloadData) ACache
										.get(activity).getAsObject(gamelist.get(i).getId());
								more.add(downloadData);
							}
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									ToastCustom.makeText(activity,
											result.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						// 返回服务器数据为空
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastCustom.makeText(activity,
										Rm.string.text_98, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
					// Posted after success and after either failure toast; on failure more is
					// empty, so only the footer is stopped.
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
					LogUtil.e(tag, e);
					// On an exception nothing is appended; only the footer is stopped.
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
