/*
 * Downloads an APK for one DownloadData record into the apkCache folder on external storage with
 * xUtils, saves its state and progress in ACache under the record id, and pushes each change to
 * whichever list, detail and tip listeners are registered. A caller builds one manager per record
 * and calls start(). start() stores the returned handler in the static HttpHandlers map, so
 * stop(id) and stopAll() can cancel it later. The callback moves the state field through
 * downloading, pause and install, and opens the installer once the file is complete. It also keeps
 * comma-joined id lists of started and finished downloads in the cache. Progress refreshes go
 * through updateview, which throttles them per id, while final states go straight to
 * updateListener.
 */
package com.seldato.app.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.baidu.mobstat.StatService;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadMgr {


	private static final String tag = DownloadMgr.class.getSimpleName();
	/**
	 * Built once, when the class loads, from the external storage root; every download target and
	 * install path starts with this string, which ends in a separator.
	 */
	public static final String saveDir = Environment.getExternalStorageDirectory() + File.separator + "apkCache" + File.separator;  //apk下载目录	

	private String id;
	private DownloadData downloadData;
	private Context context;
	private String downloadUrl;
	/**
	 * Shared by all managers and keyed by record id, so stop and stopAll can reach a transfer
	 * without holding its DownloadMgr.
	 */
	public static Map<String, HttpHandler<?>> HttpHandlers = new HashMap<String, HttpHandler<?>>();
	
	/**
	 * Copies the id and download URL out of the record once; start uses these copies, while the
	 * callback reads the record object itself.
	 */
	public DownloadMgr(DownloadData downloadData, Context context) {
		this.downloadData = downloadData;
		this.id = downloadData.getId();
		this.downloadUrl = downloadData.getFile();
		this.context = context;
	}
	
	/**
	 * Returns the handler for the new transfer, or null if any step of the setup throws. For
	 * example, a URL with no slash makes lastIndexOf return -1, and substring(-1) then fails.
	 */
	public HttpHandler<?> start() {
		HttpHandler<File> httpHandler = null;
		try {
			HttpUtils http = new HttpUtils();
			LogUtil.i(tag, "downloadUrl=" + downloadUrl);
			// The substring keeps the leading slash, so a URL ending in /game.apk gives saveDir +
			// "/game.apk", a doubled separator after apkCache. onSuccess and onFailure rebuild the
			// install path the same way, so the three must stay in step.
			final String saveTarget = saveDir + downloadUrl.substring(downloadUrl.lastIndexOf("/"));
			LogUtil.i(tag, "saveTarget=" + saveTarget);
			// Only a paused download of this record (progress 1-99) resumes its file; a file that no
			// download of ours left there is not trusted, so it starts again from nothing.
			if(downloadData.getProgress() == 0 || downloadData.getProgress() == 100) {
				new File(saveTarget).delete();
			}
			//设置用户代理
			RequestParams params = new RequestParams();			
			params.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
			// The true and false flags are xUtils' autoResume and autoRename: a partial file at
			// saveTarget is continued, and the file name is not taken from the response.
			httpHandler = http.download(downloadUrl, saveTarget, params, true, false, requestCallBack);
			updateHttpHandlers(httpHandler);
			//统计
			LogUtil.i(tag, "发送百度移动统计：21.点击下载");
			StatService.onEvent(context, "21", "点击下载");
		} catch(Exception e) {
			LogUtil.e(tag, e);
			httpHandler = null;
		}
		return httpHandler;
	}
	
	/**
	 * Single callback for this manager's transfer; it changes the same downloadData object the
	 * constructor received, so whoever holds that record sees the new state.
	 */
	private RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {
		// Bytes received at the previous onLoading call, used to measure what arrived between two
		// calls; it starts at 0 for each manager.
		private long tempCurrent = 0;

		@Override
		public void onStart() {
			try {
				LogUtil.i(tag, "开始下载...");
				//设置下载中提示
				setDownloadingTip();
				//设置downloadingId
				setDownloadingId();
			} catch(Exception e) {
				LogUtil.e(tag, e);
			}
			
		}		
			
		// Notifies tipListener for the first download only: the cache flag downloadingTip is set
		// to "1" once and then blocks further notices. The flag is not set while no tipListener is
		// registered, so a listener registered later still gets the first notice.
		private void setDownloadingTip() {
			String downloadingTip = ACache.get(context).getAsString("downloadingTip");
			if(tipListener != null && !"1".equals(downloadingTip)) {
				ACache.get(context).put("downloadingTip", "1");
				tipListener.update();
			}
		}

		// Keeps downloadingId as a comma-joined list, newest first and without duplicates. With
		// "7,3" stored and id 5, the list becomes "5,7,3"; with nothing stored it becomes "5,",
		// and String.split drops the trailing empty field on the next read.
		private void setDownloadingId() {
			String downloadingId = ACache.get(context).getAsString("downloadingId");			
			String[] downloadingIds = null;
			if(downloadingId != null && !"".equals(downloadingId)) {
				downloadingIds = downloadingId.split(",");
			}
			boolean isExist = false;
			if(downloadingIds != null) {
				for(int i = 0; i < downloadingIds.length; i++) {
					String id = downloadingIds[i];
					if(downloadData.getId().equals(id)) {
						isExist = true;
						break;
					}
				}
			}
			if(!isExist) {
				downloadingId = downloadData.getId() + "," + (downloadingId == null ? "" : downloadingId);
				ACache.get(context).put("downloadingId", downloadingId);
			}			
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			try {
				//计算下载速度
				long iDiffValue = current - tempCurrent;				
				// Long division by 1024 happens before the float conversion, so 5000 new bytes
				// give 4.0, the whole kilobytes received since the previous callback.
				float speed = iDiffValue / 1024;
				tempCurrent = current;
				
				// The percentage is truncated toward zero, e.g. 512000 of 2048000 bytes gives 25.
				// An unknown or zero total reports 0 instead of dividing by zero.
				int progress = total > 0 ? (int) (current * 100 / total) : 0;
				LogUtil.i(tag, "下载进度：" + progress);				
							
				downloadData.setState("downloading");
				downloadData.setProgress(progress);
				downloadData.setSpeed(speed);
				// The record is written to the cache on every callback, but views refresh only
				// through updateview's throttle.
				ACache.get(context).put(downloadData.getId(), downloadData);
				updateview(downloadData);
			} catch(Exception e) {
				LogUtil.e(tag, e);
			}			
		}		

		@Override
		public void onSuccess(ResponseInfo<File> index) {
			try {
				LogUtil.i(tag, "下载完成，自动打开安装界面...");						
				PackageUtil.installApk(context, saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/")));
							
				downloadData.setState("install");
				downloadData.setProgress(100);
				ACache.get(context).put(downloadData.getId(), downloadData);
				// Final states call updateListener directly rather than updateview, so the
				// one-second throttle cannot drop the last change.
				updateListener(downloadData);
				//设置下载完成提示
				setDownloadedTip();
				//设置downloadedId
				setDownloadedId();
				LogUtil.i(tag, "发送下载完成日志  type:2.下载完成");
				// The completion log goes over the network on its own thread. Only a result whose
				// code is "0" counts as sent, and any failure is just logged.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Map<String, String> result = HttpMgr.sendLog(context, downloadData.getId(), "2");
							if(result != null && "0".equals(result.get("code"))) {
								LogUtil.i(tag, "发送下载完成日志,成功！ ");
							} else {
								LogUtil.i(tag, "发送下载完成日志,失败！ ");
							}
						} catch (Exception e) {
							LogUtil.e(tag, e);
						}						
					}
				}).start();				
			} catch(Exception e) {
				LogUtil.e(tag, e);
			}
		}	
			

		// Same one-time notice as setDownloadingTip, guarded by its own downloadedTip flag, so the
		// first completion is announced separately from the first start.
		private void setDownloadedTip() {
			String downloadedTip = ACache.get(context).getAsString("downloadedTip");
			if(tipListener != null && !"1".equals(downloadedTip)) {
				ACache.get(context).put("downloadedTip", "1");
				tipListener.update();
			}
		}

		// Builds the same newest-first, duplicate-free list as setDownloadingId, stored under
		// downloadedId for finished downloads.
		private void setDownloadedId() {
			String downloadedId = ACache.get(context).getAsString("downloadedId");			
			String[] downloadedIds = null;
			if(downloadedId != null && !"".equals(downloadedId)) {
				downloadedIds = downloadedId.split(",");
			}
			boolean isExist = false;
			if(downloadedIds != null) {
				for(int i = 0; i < downloadedIds.length; i++) {
					String id = downloadedIds[i];
					if(downloadData.getId().equals(id)) {
						isExist = true;
						break;
					}
				}
			}
			if(!isExist) {
				downloadedId = downloadData.getId() + "," + (downloadedId == null ? "" : downloadedId);
				ACache.get(context).put("downloadedId", downloadedId);
			}			
		}
		

		@Override
		public void onCancelled() {
			try {
				// Only a running download becomes pause. A record already in install or pause
				// keeps its state, but it is still saved and broadcast.
				if(downloadData.getState().equals("downloading")) {
					downloadData.setState("pause");
				}
				ACache.get(context).put(downloadData.getId(), downloadData);			
				updateListener(downloadData);
			} catch(Exception e) {
				LogUtil.e(tag, e);
			}			
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			try {
				LogUtil.i(tag, "下载失败msg=" + msg);
				// A failure whose message contains this text is treated as a finished file. It
				// takes the same steps as onSuccess, except that no completion log thread is
				// started.
				if(msg.contains("maybe the file has downloaded completely")) {		
					LogUtil.i(tag, "下载文件已经存在，不下载，直接打开文件安装...");
					PackageUtil.installApk(context, saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/")));
					
					downloadData.setState("install");
					downloadData.setProgress(100);
					ACache.get(context).put(downloadData.getId(), downloadData);	
					updateListener(downloadData);
					//设置下载完成提示
					setDownloadedTip();
					//设置downloadedId
					setDownloadedId();
				} else {
					LogUtil.i(tag, "下载失败，出现异常，删除异常通知条");
					// Any other failure is shown as a pause, with the progress reached so far left
					// unchanged in the saved record.
					downloadData.setState("pause");
					ACache.get(context).put(downloadData.getId(), downloadData);	
					updateListener(downloadData);
				}	
			} catch(Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};			

	/**
	 * Keeps at most one handler per record id in the shared map: a handler already stored for this
	 * id is cancelled and removed before the new one takes its place.
	 */
	private void updateHttpHandlers(HttpHandler<?> httpHandler) {
		HttpHandler<?> httpHandlerTemp = HttpHandlers.get(id);
		if(httpHandlerTemp != null) {
			httpHandlerTemp.cancel();
			HttpHandlers.remove(id);
		}
		HttpHandlers.put(id, httpHandler);
	}

	/**
	 * Cancels the given handler, logging and swallowing any exception, including one caused by a
	 * null argument. Unlike stop, it leaves the HttpHandlers entry in place.
	 */
	public void cancel(HttpHandler<?> httpHandler) {
		try {
			httpHandler.cancel();
		} catch(Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	/**
	 * Cancels and unregisters the handler stored for id. If none is stored, get returns null, and
	 * the cancel call throws inside the try. The exception is logged and the map is left
	 * unchanged.
	 */
	public static void stop(String id) {
		try {
			HttpHandlers.get(id).cancel();
			HttpHandlers.remove(id);
		} catch(Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/**
	 * Cancels every registered handler, then empties the map in one step after the loop. An
	 * exception from one cancel skips the remaining cancels and the clear.
	 */
	public static void stopAll() {
		try {
			Iterator iterator = HttpHandlers.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry entry = (Map.Entry) iterator.next();  
				String key = (String) entry.getKey();
				HttpHandler<?> value = (HttpHandler<?>) entry.getValue();
				value.cancel();
			}			
			HttpHandlers.clear();
		} catch(Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	/******************************************* 监听 ***********************************************************************************************/
	
	//首页列表视图监听
	private static HomeListviewListener homeListviewListener;
	public interface HomeListviewListener {
		void update(DownloadData downloadData);
	}
	/**
	 * Replaces the single listener held for this view and returns the listener it was given;
	 * passing null unregisters the view. Every setter below follows the same pattern for its own
	 * view.
	 */
	public static HomeListviewListener setHomeListviewListener(HomeListviewListener listener) {
		homeListviewListener = listener;
		return homeListviewListener;
	}
	
	//游戏列表视图监听
	private static GameListviewListener gameListviewListener;
	public interface GameListviewListener {
		void update(DownloadData downloadData);
	}
	public static GameListviewListener setGameListviewListener(GameListviewListener listener) {
		gameListviewListener = listener;
		return gameListviewListener;
	}
		
	//软件列表视图监听
	private static SoftwareListviewListener softwareListviewListener;
	public interface SoftwareListviewListener {
		void update(DownloadData downloadData);
	}
	public static SoftwareListviewListener setSoftwareListviewListener(SoftwareListviewListener listener) {
		softwareListviewListener = listener;
		return softwareListviewListener;
	}

	//飙升榜列表视图监听
	private static Ranklist4RiseListviewListener ranklist4RiseListviewListener;
	public interface Ranklist4RiseListviewListener {
		void update(DownloadData downloadData);
	}
	public static Ranklist4RiseListviewListener setRanklist4RiseListviewListener(Ranklist4RiseListviewListener listener) {
		ranklist4RiseListviewListener = listener;
		return ranklist4RiseListviewListener;
	}

	//人气榜列表视图监听
	private static Ranklist4PeopleListviewListener ranklist4PeopleListviewListener;
	public interface Ranklist4PeopleListviewListener {
		void update(DownloadData downloadData);
	}
	public static Ranklist4PeopleListviewListener setRanklist4PeopleListviewListener(Ranklist4PeopleListviewListener listener) {
		ranklist4PeopleListviewListener = listener;
		return ranklist4PeopleListviewListener;
	}

	//新品榜列表视图监听
	private static Ranklist4NewListviewListener ranklist4NewListviewListener;
	public interface Ranklist4NewListviewListener {
		void update(DownloadData downloadData);
	}
	public static Ranklist4NewListviewListener setRanklist4NewListviewListener(Ranklist4NewListviewListener listener) {
		ranklist4NewListviewListener = listener;
		return ranklist4NewListviewListener;
	}

	//口碑榜列表视图监听
	private static Ranklist4WellListviewListener ranklist4WellListviewListener;
	public interface Ranklist4WellListviewListener {
		void update(DownloadData downloadData);
	}
	public static Ranklist4WellListviewListener setRanklist4WellListviewListener(Ranklist4WellListviewListener listener) {
		ranklist4WellListviewListener = listener;
		return ranklist4WellListviewListener;
	}
			
	//旗舰首页列表视图监听
	private static FlagHomeListviewListener flagHomeListviewListener;
	public interface FlagHomeListviewListener {
		void update(DownloadData downloadData);
	}
	public static FlagHomeListviewListener setFlagHomeListviewListener(FlagHomeListviewListener listener) {
		flagHomeListviewListener = listener;
		return flagHomeListviewListener;
	}
	
	//旗舰游戏列表视图监听
	private static FlagGameListviewListener flagGameListviewListener;
	public interface FlagGameListviewListener {
		void update(DownloadData downloadData);
	}
	public static FlagGameListviewListener setFlagGameListviewListener(FlagGameListviewListener listener) {
		flagGameListviewListener = listener;
		return flagGameListviewListener;
	}
		
	//旗舰软件列表视图监听
	private static FlagSoftwareListviewListener flagSoftwareListviewListener;
	public interface FlagSoftwareListviewListener {
		void update(DownloadData downloadData);
	}
	public static FlagSoftwareListviewListener setFlagSoftwareListviewListener(FlagSoftwareListviewListener listener) {
		flagSoftwareListviewListener = listener;
		return flagSoftwareListviewListener;
	}
	
	//专题列表视图监听
	private static TopicHomeListviewListener topicHomeListviewListener;
	public interface TopicHomeListviewListener {
		void update(DownloadData downloadData);
	}
	public static TopicHomeListviewListener setTopicHomeListviewListener(TopicHomeListviewListener listener) {
		topicHomeListviewListener = listener;
		return topicHomeListviewListener;
	}
			
	//下载管理中下载列表视图监听
	private static DownloadingListviewListener downloadingListviewListener;
	public interface DownloadingListviewListener {
		void update(DownloadData downloadData);
	}
	public static DownloadingListviewListener setDownloadingListviewListener(DownloadingListviewListener listener) {
		downloadingListviewListener = listener;
		return downloadingListviewListener;
	}
			
	//下载管理中已下载列表视图监听
	private static DownloadedListviewListener downloadedListviewListener;
	public interface DownloadedListviewListener {
		void update(DownloadData downloadData);
	}
	public static DownloadedListviewListener setDownloadedListviewListener(DownloadedListviewListener listener) {
		downloadedListviewListener = listener;
		return downloadedListviewListener;
	}
			
	//下载管理中我的收藏列表视图监听
	private static CollectListviewListener collectListviewListener;
	public interface CollectListviewListener {
		void update(DownloadData downloadData);
	}
	public static CollectListviewListener setCollectListviewListener(CollectListviewListener listener) {
		collectListviewListener = listener;
		return collectListviewListener;
	}
			
	//搜索列表视图监听
	private static SearchListviewListener searchListviewListener;
	public interface SearchListviewListener {
		void update(DownloadData downloadData);
	}
	public static SearchListviewListener setSearchListviewListener(SearchListviewListener listener) {
		searchListviewListener = listener;
		return searchListviewListener;
	}
				
	//详情页监听
	private static DetailsListener detailsListener;
	public interface DetailsListener {
		void update(DownloadData downloadData);
	}
	public static DetailsListener setDetailsListener(DetailsListener listener) {
		detailsListener = listener;
		return detailsListener;
	}

	//提示监听
	private static TipListener tipListener;
	/**
	 * Called with no record, and only by the first-download and first-completion checks in the
	 * callback.
	 */
	public interface TipListener {
		void update();
	}
	public static TipListener setTipListener(TipListener listener) {
		tipListener = listener;
		return tipListener;
	}
		
	
	/**
	 * Time in milliseconds of the last view refresh for each record id; it is read and written
	 * only inside the synchronized updateview.
	 */
	private static Map<String, Long> startTime = new HashMap<String, Long>();
	
	/**
	 * Refreshes views for a record at most about once a second. With calls at 0, 400 and 1200 ms,
	 * the first passes because no time is stored yet. The second is dropped because 400 is not
	 * over 1000, and the third passes because 1200 is. Dropped updates are not replayed later.
	 */
	synchronized public static void updateview(final DownloadData downloadData) {
		try {			
			long endTime = System.currentTimeMillis();
			Long lastTime = startTime.get(downloadData.getId());
			if (lastTime == null || endTime - lastTime > 1000){		
				updateListener(downloadData);
				startTime.put(downloadData.getId(), endTime);
				LogUtil.i(tag, "刷新进度...");	
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}	
	}
	
	/**
	 * Calls each registered listener in a fixed order with the same record. A single try wraps
	 * them all, so an exception from one listener skips every listener after it.
	 */
	private static void updateListener(DownloadData downloadData) {
		try {
			if(homeListviewListener != null) {
				homeListviewListener.update(downloadData);
			}	
			if(gameListviewListener != null) {
				gameListviewListener.update(downloadData);
			}
			if(softwareListviewListener != null) {
				softwareListviewListener.update(downloadData);
			}
			if(ranklist4RiseListviewListener != null) {
				ranklist4RiseListviewListener.update(downloadData);
			}
			if(ranklist4PeopleListviewListener != null) {
				ranklist4PeopleListviewListener.update(downloadData);
			}
			if(ranklist4NewListviewListener != null) {
				ranklist4NewListviewListener.update(downloadData);
			}
			if(ranklist4WellListviewListener != null) {
				ranklist4WellListviewListener.update(downloadData);
			}
			if(flagHomeListviewListener != null) {
				flagHomeListviewListener.update(downloadData);
			}	
			if(flagGameListviewListener != null) {
				flagGameListviewListener.update(downloadData);
			}
			if(flagSoftwareListviewListener != null) {
				flagSoftwareListviewListener.update(downloadData);
			}
			if(topicHomeListviewListener != null) {
				topicHomeListviewListener.update(downloadData);
			}
			if(downloadingListviewListener != null) {
				downloadingListviewListener.update(downloadData);
			}
			if(downloadedListviewListener != null) {
				downloadedListviewListener.update(downloadData);
			}
			if(collectListviewListener != null) {
				collectListviewListener.update(downloadData);
			}
			if(searchListviewListener != null) {
				searchListviewListener.update(downloadData);
			}
			if(detailsListener != null) {
				detailsListener.update(downloadData);
			}
		} catch(Exception e) {
			LogUtil.e(tag, e);
		}
	}


	/**
	 * Reads the package name from an APK file on disk through
	 * PackageManager.getPackageArchiveInfo. Returns null when the archive yields no PackageInfo or
	 * when an exception is thrown.
	 */
	private String getUninatllApkInfo(Context context, String archiveFilePath) {
		String packageName = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
			if(info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
	            packageName = appInfo.packageName;  //得到安装包名称
	        }
		} catch(Exception e) {
			LogUtil.e(tag, e);
		}	
		return packageName;
	}
}
