/*
 * Loads one page of game and ad data from the server for the game list screen, reconciles each
 * item's download or install state with the ACache store and the installed packages, and shows the
 * result. doInBackground fetches the page and runs updateState, which writes one DownloadData per
 * ad and game id into ACache; onPostExecute then rebuilds the list and the header from those
 * cached entries, so the cache writes must come before the reads. loadListviewContent installs the
 * adapter, the load-more listener and the Handler that onLoadMore later posts through, and
 * registers DownloadMgr and PackageReceiver callbacks that edit the shared downloadDatas list.
 * onLoadMore fetches page+1 on its own thread and appends the rows on the UI thread.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.GameListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.Ad;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.Game;
import com.seldato.app.entity.GameData;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.receiver.PackageReceiver;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.seldato.app.view.GameListView;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态加载游戏数据
 * 
 */
public class GameDataTask extends AsyncTask<Integer, Integer, GameData> implements GameListView.IXListViewListener {

	private static final String tag = "GameDataTask";
	
	/**
	 * 上下文
	 */
	private Activity activity;
	
	/**
	 * 页数
	 */
	private int page;
	
	/**
	 *  加载数据进度条
	 */
	private ProgressBar progressBar;
	
	/**
	 * 游戏列表
	 */
	private GameListView mListView;
	
	/**
	 * 适配器
	 */
	private GameListViewAdapter listViewAdapter;
	
	/**
	 * 更新游戏列表数据，内容要动态变化
	 */
	private List<DownloadData> downloadDatas;
	
	/**
	 * Created in loadListviewContent, which runs from onPostExecute, so it posts to the UI thread;
	 * onLoadMore relies on it for its toasts and list appends.
	 */
	private Handler mHandler;
	
	/**
	 * 头部接口
	 */
	private static HeaderListener headerListener;
	
	/**
	 * 构造
	 * @param activity
	 * @param page 页面
	 */
	public GameDataTask(Activity activity,int page){
		try {
			LogUtil.i(tag,"执行异步线程构造方法");
			this.activity = activity;
			this.page = page;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	@Override
	protected void onPreExecute() {
		try {
			LogUtil.i(tag,"开始执行异步线程");
			super.onPreExecute();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	@Override
	protected GameData doInBackground(Integer... params) {
		
		GameData result = null;
		try {
			LogUtil.i(tag,"执行异步操作中");
			// Uses the page given to the constructor; on an exception result stays null and
			// onPostExecute then only hides the spinner.
			result = HttpMgr.getGameData(page,activity);
			
			// Runs on the worker thread so that ACache holds an entry for each ad and game id
			// before onPostExecute reads them back.
			updateState(result);
			
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		
		return result;
	}

	/**
	 * 修改安装状态
	 * @param result
	 */
	private void updateState(GameData result){
		if(result != null){

			//获取手机安装列表
			//构造Map集合对象，获取手机安装应用信息，和downloadData集合信息对比，
			//和游戏中心安装的包对比，如果已安装，使用安装状态，如果未安装，查询是否存在
			//如存在于ACache中（因为ACache中保存着下载安装过程中的数据），则修改为之前存在的状态。
			//不存在ACache中，则把状态改为“download”（下载）。

			ArrayList<Map<String,Object>> appInfos = PackageUtil.getAppInfo(activity);
			
			//广告数据
			List<Ad> ads = result.getAds();
			if(ads != null){
				int count = ads.size();
				for(int j=0;j<count;j++){
					DownloadData downloadData = (DownloadData)ACache.get(activity).getAsObject(ads.get(j).getId());
					String state = PackageUtil.getState(ads.get(j).getId(), ads.get(j).getPname(), ads.get(j).getVersion(), 
							appInfos,activity);
					// No cached entry: take the package state, or download when it is null, and
					// start progress at 0.
					if(downloadData == null){
						downloadData = new DownloadData();
						if(state == null){
							state = "download";
						}
						downloadData.setState(state);
						
						downloadData.setProgress(0);
						
					}else{
						// With a cached entry, a non-null package state that differs replaces it;
						// with no package state a cached downloading becomes pause and a cached
						// open becomes install; every other case keeps the cached state. Example:
						// cached downloading and getState returning null ends as pause.
						if(state != null && !downloadData.getState().equals(state)){
							downloadData.setState(state);
						}else if(state == null && downloadData.getState().equals("downloading")){ 
							downloadData.setState("pause");
						}else if(state == null && downloadData.getState().equals("open")){
							downloadData.setState("install");
						}
					}
					
					// Server fields overwrite the entry whichever state branch ran; only ads copy
					// adurl.
					downloadData.setAdurl(ads.get(j).getAdurl());
					downloadData.setId(ads.get(j).getId());
					downloadData.setName(ads.get(j).getName());
					downloadData.setCatid(ads.get(j).getCatid());
					downloadData.setSize(ads.get(j).getSize());
					downloadData.setVersion(ads.get(j).getVersion());
					downloadData.setDownloadnum(ads.get(j).getDownloadnum());
					downloadData.setFile(ads.get(j).getFile());
					downloadData.setIcon(ads.get(j).getIcon());
					downloadData.setImgs(ads.get(j).getImgs());
					downloadData.setContent(ads.get(j).getContent());
					downloadData.setStar(ads.get(j).getStar());
					downloadData.setPname(ads.get(j).getPname());
					
					ACache.get(activity).put(ads.get(j).getId(),downloadData);
				}
			}
			
			//游戏数据
			List<Game> games = result.getGames();
			if(games != null){
				int count = games.size();
				for(int j=0;j<count;j++){
					DownloadData downloadData = (DownloadData)ACache.get(activity).getAsObject(games.get(j).getId());
					String state = PackageUtil.getState(games.get(j).getId(), games.get(j).getPname(), games.get(j).getVersion(), 
							appInfos,activity);
					if(downloadData == null){
						downloadData = new DownloadData();
						if(state == null){
							state = "download";
						}
						downloadData.setState(state);
						
						downloadData.setProgress(0);
						
					}else{
						if(state != null && !downloadData.getState().equals(state)){
							downloadData.setState(state);
						}else if(state == null && downloadData.getState().equals("downloading")){ 
							downloadData.setState("pause");
						}else if(state == null && downloadData.getState().equals("open")){
							downloadData.setState("install");
						}
					}
					// Games also copy adword and jiao, but not adurl.
					downloadData.setId(games.get(j).getId());
					downloadData.setName(games.get(j).getName());
					downloadData.setCatid(games.get(j).getCatid());
					downloadData.setSize(games.get(j).getSize());
					downloadData.setVersion(games.get(j).getVersion());
					downloadData.setDownloadnum(games.get(j).getDownloadnum());
					downloadData.setFile(games.get(j).getFile());
					downloadData.setIcon(games.get(j).getIcon());
					downloadData.setImgs(games.get(j).getImgs());
					downloadData.setContent(games.get(j).getContent());
					downloadData.setStar(games.get(j).getStar());
					downloadData.setPname(games.get(j).getPname());
					downloadData.setAdword(games.get(j).getAdword());
					downloadData.setJiao(games.get(j).getJiao());
					
					// Same id key as the ad loop, so an ad and a game sharing an id share one
					// entry, and the game's write comes last.
					ACache.get(activity).put(games.get(j).getId(),downloadData);
				}
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}
	
	@Override
	protected void onPostExecute(GameData result) {
		super.onPostExecute(result);
		try {
			
			LogUtil.i(tag,"异步操作执行结束");
			// Hidden first, for every outcome: a null result, a non-zero code or a reply that fails
			// below.
			// The spinner beside this page's list: other pages of the main screen have one too.
			progressBar = (ProgressBar)((View) activity.findViewById(Rm.id.gameListView).getParent()).findViewById(Rm.id.progressBar);
			progressBar.setVisibility(View.GONE);	
			
			if(result != null){

				String code = result.getCode();
				// Only code "0" updates the page, the list and the header.
				if(code != null && code.equals("0")){
					
					result.getMessage();
					// The server's page replaces the local count, and onLoadMore asks for page+1.
					// A null or non-numeric page throws into the catch below.
					page = Integer.valueOf(result.getPage());
					
					
					List<Ad> ads = result.getAds();
					
					// loadListviewContent catches its own exceptions, so the header below still
					// updates if building the list fails.
					loadListviewContent(result);
					
					// headerListener is static, so the listener set last gets header data from
					// every task instance. A null ad list gives the header an empty list.
					if(headerListener !=null){
						
						List<DownloadData> downloadDatas = new ArrayList<DownloadData>();
						for(int i=0;ads != null && i<ads.size();i++){
							// Reads the entry updateState stored for each ad id, keeping ad order.
							DownloadData downloadData = (DownloadData)ACache.get(activity).getAsObject(ads.get(i).getId());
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
	 * Receives the header rows built in onPostExecute, one per ad.
	 */
	public static interface HeaderListener{
		public void update(List<DownloadData> downloadDatas);
	}
	
	/**
	 * Replaces the single static listener and returns the argument; setting null stops header
	 * updates.
	 */
	public static HeaderListener setHeaderListener(HeaderListener headerListener) {
		GameDataTask.headerListener = headerListener;
		return headerListener;
	}

	/**
	 * 加载游戏列表
	 * @param result
	 */
	private void loadListviewContent(GameData result){
		
		try {
			//获取ListView对象，通过调用setAdapter()方法为ListView设置Adapter设置适配器  
			mListView = (GameListView)activity.findViewById(Rm.id.gameListView);
		
			mListView.setPullLoadEnable(true);//设置ListView允许加载更多
			
			// A fresh list replaces the field; the callbacks below read the field, so they act on
			// whichever list was built last.
			downloadDatas = new ArrayList<DownloadData>();
			//从缓存中取出游戏列表数据
			for(int i=0;i<result.getGames().size();i++){
				DownloadData downloadData = (DownloadData)ACache.get(activity).getAsObject(result.getGames().get(i).getId());
				downloadDatas.add(downloadData);
			}
			
			listViewAdapter = new GameListViewAdapter(activity,downloadDatas);  
			mListView.setAdapter(listViewAdapter);
			// This task becomes the load-more listener, so onLoadMore runs on this instance and
			// continues from its page field.
			mListView.setXListViewListener(GameDataTask.this);
			mHandler = new Handler();
		     //首次进来，或重启应用，设置隐藏底部加载更多控件
			mListView.stopLoadMore();
			
			//下载管理时用到
			DownloadMgr.setGameListviewListener(new DownloadMgr.GameListviewListener(){

				@Override
				public void update(DownloadData downloadData) {
					try {
						//更新当前界面的listview数据
						for(int i=0;i<downloadDatas.size();i++){
							if(downloadDatas.get(i).getId().equals(downloadData.getId())){
								downloadDatas.set(i, downloadData);
								listViewAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			
			// On an install broadcast, every row whose package name matches becomes open, is
			// written to ACache first and then redrawn.
			PackageReceiver.setGameListviewListener(new PackageReceiver.GameListviewListener4PackageReceiver(){

				@Override
				public void update(String packageName) {
					
					try {
						
						LogUtil.i(tag,"update 刷新为“打开”状态.");
						
						for(int i=0;i<downloadDatas.size();i++){
							
							LogUtil.i(tag,"update 刷新为“打开”状态 2.");
							LogUtil.i(tag,"packageName="+packageName);
							LogUtil.i(tag,"downloadDatas.get(i).getPname()="+downloadDatas.get(i).getPname());
							if(packageName.equals(downloadDatas.get(i).getPname())){
								
								DownloadData downloadData = downloadDatas.get(i);
								downloadData.setState("open");
								
								//先更新缓存
								ACache.get(activity).put(downloadData.getId(), downloadData);
								
								//更新当前界面
								downloadDatas.set(i, downloadData);
								
								LogUtil.i(tag,"刷新为“打开”状态.");
								listViewAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
					
					//接收安装广播后，数据状态更新为“打开”
					//1.首先从内存中更新数据
					//2.再次从磁盘覆盖数据，即先更新缓存
					
				}
				
			});
			
			
			
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	/**
	 * 加载完毕
	 */
	private void onLoad() {
		// Hides the load-more footer; it is only called from runnables posted to mHandler.
		mListView.stopLoadMore();
	}

	//加载更多
	@Override
	public void onLoadMore() {
		// Runs on a plain thread, not the AsyncTask executor. The rows fetched here are appended
		// by the posted runnable below, with notifyDataSetChanged.
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				try {
					// The new rows join the adapter's list on the UI thread, just before the notify.
					final List<DownloadData> more = new ArrayList<DownloadData>();
					// page+1 reads the field, which the initial load set from the server's page
					// number.
					final GameData result = HttpMgr.getGameData(page+1,activity);
					
					// Also run on this thread, so the appended rows come back from ACache with
					// reconciled states.
					updateState(result);
					
					if(result != null){
						// Rows are collected only when the code is 0 and both page and games are
						// present; otherwise more stays empty.
						if ("0".equals(result.getCode()) && result.getPage() != null && result.getGames() != null) {
							
							
							// page advances here on the worker thread, before the rows are
							// appended on the UI thread.
							page = Integer.valueOf(result.getPage());
							List<Game> games = result.getGames();
							int count = games.size();
							for(int i=0;i<count;i++){
								DownloadData downloadData = (DownloadData)ACache.get(activity).getAsObject(games.get(i).getId());
								more.add(downloadData);
							}
							
							
						}else{
							// A reply with any other code, or missing page or games, shows the
							// server's message.
							mHandler.post(new Runnable(){

								@Override
								public void run() {
									ToastCustom.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();
								}
								
							});
						}
					}else{
						// No reply at all shows the text_98 string.
						mHandler.post(new Runnable(){

							@Override
							public void run() {
								ToastCustom.makeText(activity, Rm.string.text_98, Toast.LENGTH_SHORT).show();
							}
							
						});
					}
					
					// Posted on every path that does not throw, so the footer stops even when more
					// is empty.
					mHandler.post(new Runnable(){
						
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
					// If anything above throws, only the footer is stopped and no rows are added.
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
