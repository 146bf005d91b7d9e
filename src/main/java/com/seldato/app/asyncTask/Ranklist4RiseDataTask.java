/*
 * Loads one page of the rise ranking (list type "1") in the background and stores each ad and game
 * as a DownloadData record in ACache. It then shows the list from those cached records on the UI
 * thread. The state merge has to finish before the rows are read, because the list shows the
 * cached objects and not the server's Game objects. Once the first page is shown, the task handles
 * load-more by fetching page + 1 on its own thread and posting results through mHandler. Static
 * callbacks given to DownloadMgr and PackageReceiver update matching rows when a download changes
 * or a package installs.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.seldato.app.Rm;
import com.seldato.app.adapter.Ranklist4RiseListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.Ad;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.Game;
import com.seldato.app.entity.RanklistData;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.receiver.PackageReceiver;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.seldato.app.view.Ranklist4RiseListView;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//飙升榜的异步线程类
public class Ranklist4RiseDataTask extends AsyncTask<Integer, Integer, RanklistData> implements Ranklist4RiseListView.IXListViewListener {

	private static final String tag = Ranklist4RiseDataTask.class
			.getSimpleName();
	private Activity activity;
	/**
	 * Page number of the last accepted response. It begins as the constructor argument and changes
	 * only when a response with code "0" arrives.
	 */
	private int page;
	private Ranklist4RiseListView mListView;

	/**
	 * Exists only after loadListviewContent ran on the UI thread. Load-more posts all of its UI
	 * work through it.
	 */
	private Handler mHandler;
	private Ranklist4RiseListViewAdapter listViewAdapter;
	/**
	 * Same list object the adapter displays, so in-place changes appear after
	 * notifyDataSetChanged.
	 */
	private List<DownloadData> downloadDatas;
	private View view;
	/**
	 * Static: each header sets it when it is built. A task keeps the one set when the task is made
	 * (the header of the view it fills), so a header built later on another page does not take
	 * this task's result.
	 */
	private static HeaderListener headerListener;
	private HeaderListener taskHeaderListener = headerListener;
	
	/**
	 * Stores the listener for tasks created afterwards and hands the same value back to the
	 * caller.
	 */
	public static HeaderListener setHeaderListener(HeaderListener headerListener) {
		Ranklist4RiseDataTask.headerListener = headerListener;
		return headerListener;
	}

	public interface HeaderListener {
		public void update(RanklistData ranklistData);
	}

	/**
	 * view must hold the list view under id ranklist4pListView. It is not looked up until a load
	 * has succeeded.
	 */
	public Ranklist4RiseDataTask(Activity activity, int page,View view) {
		super();
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			this.activity = activity;
			this.page = page;
			this.view = view;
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
	protected RanklistData doInBackground(Integer... params) {
		
		RanklistData ranklistData = null;
		try {
			LogUtil.i(tag, "执行异步操作中");
			// Sends list type "1"; the people ranking sends "2" through the same call.
			ranklistData = HttpMgr.getRanklistData(page, "1",activity);
			// Done in the background because it queries installed packages and writes the cache
			// for each item. The UI step then reads those entries back.
			updateState(ranklistData);
			
		} catch (Exception e) {
			LogUtil.e(tag, e);
			// A thrown error becomes a null result, so nothing is displayed.
			ranklistData = null;
		}

		return ranklistData;
	}
	
	/**
	 * For each ad and game, loads or creates the cache record under the item id, reconciles its
	 * state with PackageUtil, copies the server fields onto it, and saves it again. Null responses
	 * and null lists are ignored.
	 */
	private void updateState(RanklistData ranklistData) {
		if (ranklistData != null) {
			// Read once and shared by every state lookup in this call.
			ArrayList<Map<String, Object>> appInfos = PackageUtil
					.getAppInfo(activity);
			List<Ad> ads = ranklistData.getAds();
			DownloadData downloadData;
			String state;
			if (ads != null) {

				for (int i = 0; i < ads.size(); i++) {
					// 判断文件缓存是否存在，如果存在，则读取缓存文件
					downloadData = (DownloadData) ACache.get(activity)
							.getAsObject(ads.get(i).getId());
					// 根据下载id，包名，包版本号，和安装包信息判断应用下载状态
					state = PackageUtil.getState(ads.get(i).getId(), ads
							.get(i).getPname(), ads.get(i).getVersion(),
							appInfos, activity);
					// First time an id is seen: the state is PackageUtil's value, with "download"
					// as the fallback, and progress is 0.
					if (downloadData == null) {
						// 如果文件缓存不存在，则创建downloadData，用于将下载信息写入缓存
						downloadData = new DownloadData();
						// 设置之前先判断状态
						if (state == null) {
							state = "download";
						}
						downloadData.setState(state);
						downloadData.setProgress(0);
					} else {
						// 如果当前状态不等于之前保存的下载状态，则设置状态
						if (state != null
								&& !downloadData.getState().equals(state)) {
							// A different non-null state overwrites the saved one. A null state
							// turns a saved "downloading" into "pause" and a saved "open" into
							// "install". A saved "pause" with a null state stays "pause".
							downloadData.setState(state);
						} else if (state == null
								&& downloadData.getState().equals("downloading")) {
							downloadData.setState("pause");
						} else if (state == null
								&& downloadData.getState().equals("open")) {
							downloadData.setState("install");
						}
					}
					// Only ads copy adurl; the game loop adds adword and jiao instead.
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

					// Saved on every pass, so server field changes reach the cache even when the
					// state does not change.
					ACache.get(activity).put(ads.get(i).getId(), downloadData);
				}
			}
			List<Game> games = ranklistData.getGames();
			if (games != null) {

				// Applies the ad loop's state rules to games.
				for (int i = 0; i < games.size(); i++) {
					// 判断文件缓存是否存在，如果存在，则读取缓存文件
					downloadData = (DownloadData) ACache.get(activity)
							.getAsObject(games.get(i).getId());
					// 根据下载id，包名，包版本号，和安装包信息判断应用下载状态
					state = PackageUtil.getState(games.get(i).getId(), games
							.get(i).getPname(), games.get(i).getVersion(),
							appInfos, activity);
					if (downloadData == null) {
						// 如果文件缓存不存在，则创建downloadData，用于将下载信息写入缓存
						downloadData = new DownloadData();
						// 设置之前先判断状态
						if (state == null) {
							state = "download";
						}
						downloadData.setState(state);
						downloadData.setProgress(0);
					} else {
						// 如果当前状态不等于之前保存的下载状态，则设置状态
						if (state != null
								&& !downloadData.getState().equals(state)) {
							downloadData.setState(state);
						} else if (state == null
								&& downloadData.getState().equals("downloading")) {
							downloadData.setState("pause");
						} else if (state == null
								&& downloadData.getState().equals("open")) {
							downloadData.setState("install");
						}
					}

					downloadData.setId(games.get(i).getId());
					downloadData.setName(games.get(i).getName());
					downloadData.setCatid(games.get(i).getCatid());
					downloadData.setSize(games.get(i).getSize());
					downloadData.setVersion(games.get(i).getVersion());
					downloadData
							.setDownloadnum(games.get(i).getDownloadnum());
					downloadData.setFile(games.get(i).getFile());
					downloadData.setIcon(games.get(i).getIcon());
					downloadData.setImgs(games.get(i).getImgs());
					downloadData.setContent(games.get(i).getContent());
					downloadData.setStar(games.get(i).getStar());
					downloadData.setPname(games.get(i).getPname());
					downloadData.setAdword(games.get(i).getAdword());
					downloadData.setJiao(games.get(i).getJiao());
					ACache.get(activity)
							.put(games.get(i).getId(), downloadData);
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}

	@Override
	protected void onPostExecute(RanklistData result) {
		super.onPostExecute(result);
		try {
			LogUtil.i(tag, "异步操作执行结束");
			// Only a non-null result with code "0" is shown; otherwise the list is not touched.
			if (result != null) {
				String code = result.getCode();
				if (code != null && code.equals("0")) {
					result.getMessage();
					// Parsing fails on a null or non-numeric page, and the catch below then skips
					// both the list and the header.
					page = Integer.valueOf(result.getPage());
					// 加载ListView
					loadListviewContent(result.getGames());
					// The header is updated after the rows so it sees the same accepted result.
					if (taskHeaderListener != null) {
						taskHeaderListener.update(result);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	// 飙升榜ListView
	private void loadListviewContent(List<Game> ranklistGames) {
		try {
			// Each row is the cached record for a game id, with the state written by updateState.
			// An id missing from the cache yields a null row.
			mListView = (Ranklist4RiseListView) view
					.findViewById(Rm.id.ranklist4pListView);
			mListView.setPullLoadEnable(true);
			downloadDatas = new ArrayList<DownloadData>();
			DownloadData downloadData;

			for (int i = 0; i < ranklistGames.size(); i++) {
				downloadData = (DownloadData) ACache.get(activity)
						.getAsObject(ranklistGames.get(i).getId());
				downloadDatas.add(downloadData);
			}
			listViewAdapter = new Ranklist4RiseListViewAdapter(activity,
					downloadDatas);
			mListView.setAdapter(listViewAdapter);
			// Makes this task the list's load-more handler.
			mListView.setXListViewListener(this);
			// Made on the UI thread so that load-more can post view updates back to it.
			mHandler = new Handler();
			// Clears any pending load-more footer state.
			mListView.stopLoadMore();

			// 添加一个listview更新监听事件
			DownloadMgr
					.setRanklist4RiseListviewListener(new DownloadMgr.Ranklist4RiseListviewListener() {

						@Override
						public void update(DownloadData downloadData) {
							try {
								// Replaces each row with a matching id by the given record and
								// refreshes once per match.
								for (int i = 0; i < downloadDatas.size(); i++) {
									String id = downloadDatas.get(i).getId();
									if (id.equals(downloadData.getId())) {
										downloadDatas.set(i, downloadData);
										listViewAdapter.notifyDataSetChanged();
									}
								}
							} catch (Exception e) {
								LogUtil.e(tag, e);
							}
						}
					});
			
			PackageReceiver.setRanklist4RiseListviewListener(new PackageReceiver.Ranklist4RiseListviewListener4PackageReceiver() {
				
				@Override
				public void update(String pname) {
					// 找到包名相同的应用，将其状态设置为安装完成并写入缓存
					try {
						// Rows with the installed package name are set to "open" and saved to the
						// cache, so a later updateState starts from that state.
						for (int i = 0; i < downloadDatas.size(); i++) {
							String id = downloadDatas.get(i).getPname();
							if (pname.equals(id)) {
								DownloadData downloadData = downloadDatas.get(i);
								downloadData.setState("open");
								//创建这个应用安装完成状态的下载数据
								ACache.get(activity).put(downloadData.getId(), downloadData);
								//更新downloaddatas
								downloadDatas.set(i, downloadData);
								// 更新listview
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
	 * Touches the view, so callers reach it only on the UI thread.
	 */
	private void onLoad() {
		mListView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		
		// The request and cache writes stay off the UI thread; toasts and list changes go through
		// mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Requests the page after the last accepted one, e.g. page 3 asks for 4. page
					// only changes if the response is accepted.
					// The new rows join the adapter's list on the UI thread, just before the notify.
					final List<DownloadData> more = new ArrayList<DownloadData>();
					final RanklistData loadMoreRanklistData = HttpMgr.getRanklistData(page + 1,"1",activity);
					// Cache entries for the new games are written before they are read into more.
					updateState(loadMoreRanklistData);
					if (loadMoreRanklistData != null) {
						// Rejected responses (code not "0", or page or games missing) show the
						// server message and leave page unchanged.
						if (!"0".equals(loadMoreRanklistData.getCode())
								|| loadMoreRanklistData.getPage() == null
								|| loadMoreRanklistData.getGames() == null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									ToastCustom.makeText(activity,
											loadMoreRanklistData.getMessage(),
											0).show();
								}
							});
						} else {
							page = Integer.valueOf(loadMoreRanklistData
									.getPage());

							List<Game> ranklistGames = loadMoreRanklistData
									.getGames();
							for (int i = 0; i < ranklistGames.size(); i++) {
								more.add((DownloadData) ACache.get(
										activity).getAsObject(
										ranklistGames.get(i).getId()));
							}

						}
					} else {
						// With a null response a fixed string resource is shown, because there is
						// no message to display.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastCustom.makeText(activity, Rm.string.text_98,
										0).show();
							}
						});
					}
					// Always posted unless an exception occurred. When the response was rejected
					// or null, more is empty and only the footer is stopped.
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
					// After a failure only the footer is stopped. A second error in that step is
					// logged rather than thrown on the UI thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								onLoad();
							} catch (Exception e) {
								LogUtil.e(tag, e);
							}
						}
					});
				}

			}
		}).start();
	}
	
}
