/*
 * Loads one ranking page of games and ads in the background and merges each item with its cached
 * download record and the installed-package state. The merged records are written back to ACache
 * by id. The list is then filled from those cached records, and the whole result goes to the
 * header listener. The task is also the list's load-more listener: onLoadMore fetches page+1 on a
 * plain thread and appends rows on the UI thread through mHandler. Listeners registered with
 * DownloadMgr and PackageReceiver replace rows and refresh the adapter when a download or a
 * package changes.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.Ranklist4NewListViewAdapter;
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
import com.seldato.app.view.Ranklist4NewListView;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Ranklist4NewDataTask extends AsyncTask<Integer, Integer, RanklistData> implements Ranklist4NewListView.IXListViewListener{

	private static final String tag = Ranklist4NewDataTask.class.getSimpleName();

	private Activity activity;
	private Ranklist4NewListView mListView;
	/**
	 * Created in loadListviewContent on the UI thread, so onLoadMore's worker thread can post back
	 * through it.
	 */
	private Handler mHandler;
	/**
	 * Starts as the requested page, then holds the page number the server last returned;
	 * onLoadMore asks for one more than it.
	 */
	private int page;
	/**
	 * Rows shown by the adapter in server order; the listeners replace entries in place and
	 * onLoadMore appends to it.
	 */
	private List<DownloadData> downloadDatas;
	private Ranklist4NewListViewAdapter listViewAdapter;
	/**
	 * Static: each header sets it when it is built. A task keeps the one set when the task is made
	 * (the header of the view it fills), so a header built later on another page does not take
	 * this task's result.
	 */
	private static HeaderListener headerListener;
	private HeaderListener taskHeaderListener = headerListener;
	/**
	 * Root view searched for the ranklist4pListView list.
	 */
	private View view;

	public Ranklist4NewDataTask(Activity activity, int page, View view) {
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
		RanklistData data = null;
		try {
			LogUtil.i(tag, "执行异步操作中");

			// Merges here, off the UI thread, so the cache already holds each record when
			// onPostExecute reads it back by id.
			data = HttpMgr.getRanklistData(page, "3", activity);
			updateState(data);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return data;

	}

	/**
	 * 更新到最新数据
	 */
	private void updateState(RanklistData data){
		
		// Null data leaves the cache untouched.
		if (data != null) {

			// 获取已安装程序.
			ArrayList<Map<String, Object>> appInfos = PackageUtil
					.getAppInfo(activity);

			List<Ad> ads = data.getAds();
			if (ads != null) {

				for (int i = 0; i < ads.size(); i++) {
					Ad adsOne = ads.get(i);
					// A cached record keeps its progress; only its state is adjusted below.
					DownloadData downloadData = (DownloadData) ACache.get(activity).getAsObject(adsOne.getId());
					String packageAppState = PackageUtil.getState(adsOne.getId(), adsOne.getPname(), adsOne.getVersion(), appInfos, activity);
					if (downloadData == null) {
						downloadData = new DownloadData();
						// With no cache entry, the state is the package state if PackageUtil
						// reports one, else "download", with progress 0.
						downloadData.setState(packageAppState==null ? "download" : packageAppState);
						downloadData.setProgress(0);
					} else {
						// A non-null package state that differs from the cached one replaces it.
						// Cached "downloading" with no package state becomes "pause", and cached
						// "open" with no package state becomes "install". Otherwise the cached
						// state stays.
						if (packageAppState != null
								&& !downloadData.getState().equals(packageAppState)) {
							downloadData.setState(packageAppState);
						} else if (packageAppState == null
								&& downloadData.getState().equals(
										"downloading")) {
							downloadData.setState("pause");
						} else if (packageAppState == null
								&& downloadData.getState().equals(
										"open")) {
							downloadData.setState("install");
						}
					}
					// Descriptive fields are always copied from the fresh server item, so name,
					// size and version follow the server.
					downloadData.setAdurl(adsOne.getAdurl());
					downloadData.setId(adsOne.getId());
					downloadData.setName(adsOne.getName());
					downloadData.setCatid(adsOne.getCatid());
					downloadData.setSize(adsOne.getSize());
					downloadData.setVersion(adsOne.getVersion());
					downloadData.setDownloadnum(adsOne.getDownloadnum());
					downloadData.setFile(adsOne.getFile());
					downloadData.setIcon(adsOne.getIcon());
					downloadData.setImgs(adsOne.getImgs());
					downloadData.setContent(adsOne.getContent());
					downloadData.setStar(adsOne.getStar());
					downloadData.setPname(adsOne.getPname());
					ACache.get(activity).put(adsOne.getId(), downloadData);
				}
			}

			List<Game> games = data.getGames();
			if (games != null) {

				// Games use the same merge as ads but do not set adurl, and they also copy adword
				// and jiao.
				for (int i = 0; i < games.size(); i++) {
					Game game = games.get(i);
					DownloadData downloadData = (DownloadData) ACache.get(activity).getAsObject(game.getId());
					String packageAppState = PackageUtil.getState(game.getId(), game.getPname(), game.getVersion(), appInfos, activity);
					if (downloadData == null) {
						downloadData = new DownloadData();
						downloadData.setState(packageAppState==null ? "download" : packageAppState);
						downloadData.setProgress(0);
					} else {
						if (packageAppState != null
								&& !downloadData.getState().equals(packageAppState)) {
							downloadData.setState(packageAppState);
						} else if (packageAppState == null
								&& downloadData.getState().equals(
										"downloading")) {
							downloadData.setState("pause");
						} else if (packageAppState == null
								&& downloadData.getState().equals(
										"open")) {
							downloadData.setState("install");
						}
					}
					downloadData.setId(game.getId());
					downloadData.setName(game.getName());
					downloadData.setCatid(game.getCatid());
					downloadData.setSize(game.getSize());
					downloadData.setVersion(game.getVersion());
					downloadData.setDownloadnum(game.getDownloadnum());
					downloadData.setFile(game.getFile());
					downloadData.setIcon(game.getIcon());
					downloadData.setImgs(game.getImgs());
					downloadData.setContent(game.getContent());
					downloadData.setStar(game.getStar());
					downloadData.setPname(game.getPname());
					// <!-- 下面是增量 -->
					downloadData.setAdword(game.getAdword());
					downloadData.setJiao(game.getJiao());
					ACache.get(activity).put(game.getId(), downloadData);
				}
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(RanklistData result) {
		super.onPostExecute(result);
		try {
			LogUtil.i(tag, "异步操作执行结束");

			if (result != null) {
				String code = result.getCode();
				// Only code "0" updates the page, list and header; any other code or a null result
				// changes nothing on screen.
				if (code != null && code.equals("0")) {

					result.getMessage();
					// 获取分页
					page = Integer.valueOf(result.getPage());

					// Rebuilds the rows and adapter from the cache on each successful finish.
					loadListviewContent(result.getGames());

					if (taskHeaderListener != null) {
						taskHeaderListener.update(result);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/**
	 * Returns its argument, so a header can register itself and keep the reference in one
	 * expression.
	 */
	public static HeaderListener setHeaderListener(HeaderListener headerListener) {
		Ranklist4NewDataTask.headerListener = headerListener;
		return headerListener;
	}

	private void loadListviewContent(List<Game> games) {
		try {
			// If view is null or lacks this id, the exception is logged and nothing is shown.
			mListView = (Ranklist4NewListView) view
					.findViewById(Rm.id.ranklist4pListView);
			mListView.setPullLoadEnable(true);
			// Each row is read from ACache by game id, so it depends on updateState having stored
			// that id first.
			downloadDatas = new ArrayList<DownloadData>();
			for (int i = 0; i < games.size(); i++) {
				Game game = games.get(i);
				DownloadData dd = (DownloadData) ACache.get(activity).getAsObject(game.getId());
				downloadDatas.add(dd);
			}
			listViewAdapter = new Ranklist4NewListViewAdapter(activity,
					downloadDatas);
			mListView.setAdapter(listViewAdapter);

			// Registers this task so load-more continues from the page field.
			mListView.setXListViewListener(this);
			// Bound to the thread running this method, which is the UI thread when called from
			// onPostExecute.
			mHandler = new Handler();

			mListView.stopLoadMore();

			// 初始化ListView监听
			DownloadMgr
					.setRanklist4NewListviewListener(new DownloadMgr.Ranklist4NewListviewListener() {
						@Override
						public void update(DownloadData downloadData) {

							try {

								// 有就覆盖，没有搜索不到，为空
								for (int i = 0; i < downloadDatas.size(); i++) {
									// Every row with a matching id is replaced and the adapter is
									// notified after each; an unknown id changes nothing.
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

			// 监听广播接收者状态改变（用于更新安装按钮状态）
			PackageReceiver
					.setRanklist4NewListviewListener(new PackageReceiver.Ranklist4NewListviewListener4PackageReceiver() {

						@Override
						public void update(String packageName) {

							try {
								// 有就覆盖，没有搜索不到，为空
								for (int i = 0; i < downloadDatas.size(); i++) {
									// Matching rows are marked "open" and saved, so the next
									// updateState merge starts from that state.
									if (packageName.equals(downloadDatas.get(i)
											.getPname())) {
										DownloadData downloadData = downloadDatas
												.get(i);
										downloadData
												.setState("open");
										// 存储到缓存中
										ACache.get(activity).put(
												downloadData.getId(),
												downloadData);

										downloadDatas.set(i, downloadData);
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
	 * Hides the list's load-more footer; called after every load-more attempt, whether it succeeds
	 * or fails.
	 */
	private void onLoad() {
		mListView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// The request runs on a new thread rather than the thread that called onLoadMore.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The new rows join the adapter's list on the UI thread, just before the notify.
					final List<DownloadData> more = new ArrayList<DownloadData>();
					final RanklistData data = HttpMgr.getRanklistData(page + 1, "3", activity);
					// Writes the merged records of the new page to the cache before they are read
					// back by id below.
					updateState(data);

					if (data != null) {
						// Rows are added only when code is "0" and both page and games are
						// present. Otherwise the server message is toasted, or text_98 when data
						// is null.
						if ("0".equals(data.getCode())
								&& data.getPage() != null
								&& data.getGames() != null) {
							page = Integer.valueOf(data.getPage());
							List<Game> mGames = data.getGames();
							for (int i = 0; i < mGames.size(); i++) {
								Game mGame = mGames.get(i);
								DownloadData dd = (DownloadData) ACache.get(activity).getAsObject(mGame.getId());
								more.add(dd);
							}
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									ToastCustom.makeText(activity,
											data.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastCustom.makeText(activity, Rm.string.text_98, Toast.LENGTH_SHORT).show();
							}
						});
					}

					// Posted whenever nothing throws, so an empty list still stops the footer. For
					// example, a failed request for page 3 leaves page at 2 and adds no rows.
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
					// After an exception the footer is still stopped on the UI thread, and no rows
					// are added.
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

	/**
	 * Receives each successful result that onPostExecute gets, through the listener captured when
	 * the task was made.
	 */
	public interface HeaderListener {
		public void update(RanklistData data);
	}
}
