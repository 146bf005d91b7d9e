/*
 * Loads pages of a topic's game list from the server and shows them in a list that loads more rows
 * when pulled up. Each game's download state is kept in a shared cache keyed by game id. The first
 * page runs as an AsyncTask: a spinner dialog shows, the background step fetches the page and
 * merges each game's cached DownloadData with its installed-package state, and the UI step builds
 * the adapter from those cached entries. The task then acts as the list's load-more listener, so
 * later pages are fetched on a plain thread and handed back through the Handler made in that first
 * UI step.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.TopicHomeListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.Game;
import com.seldato.app.entity.TopicHomeData;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.receiver.PackageReceiver;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.seldato.app.view.TopicHomeListView;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicHomeDataTask extends AsyncTask<Integer, Integer,TopicHomeData> implements TopicHomeListView.IXListViewListener{
	private final static String tag = TopicHomeDataTask.class.getSimpleName();
	private Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * Page number last confirmed by the server; load-more asks for page + 1, so a failed request
	 * leaves it unchanged and the same page is retried.
	 */
	private int page;
	private String ranklistFlag;
	/**
	 * Created on the UI thread in loadListviewContent; onLoadMore needs it to post results back,
	 * so load-more only works after the first page has loaded.
	 */
	private Handler mHandler;
	private TopicHomeListView mListView;
	/**
	 * Row list shared by the adapter and both update listeners; listeners swap or edit entries in
	 * place and then notify the adapter.
	 */
	private List<DownloadData> downloadDatas;
	private TopicHomeListViewAdapter listViewAdapter;
	
	public TopicHomeDataTask(Activity _activity,int _page,String _ranklistFlag) {
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			activity	=	_activity;
			page	=	_page;
			ranklistFlag	=	_ranklistFlag;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	@Override
	protected void onPreExecute() {
		try {
			LogUtil.i(tag, "开始执行异步线程");
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			};
			// Shows a dialog with no title or message, then replaces its content with a bare
			// ProgressBar so only a spinner appears.
			progressDialog = ProgressDialog.show(activity, null, null);
			ProgressBar progressBar;
			progressBar = new ProgressBar(activity);
			progressDialog.setContentView(progressBar);
			super.onPreExecute();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	@Override
	protected TopicHomeData doInBackground(Integer... params) {
		try {
			LogUtil.i(tag, "执行异步操作中");
			// The request and the cache writes in updateState both run here, off the UI thread.
			TopicHomeData result = HttpMgr.getTopicHomeData(page,ranklistFlag,activity);
			updateState(result);
			return result;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return null;
	}
	
	/**
	 * Refreshes the cache entry for each game in the result: the state comes from PackageUtil when
	 * it reports one, otherwise from the cached entry, and every descriptive field is copied from
	 * the server's Game before the entry is stored again under the game id.
	 */
	private void updateState(TopicHomeData result){
		if(result != null){
			ArrayList<Map<String, Object>> apps	= PackageUtil.getAppInfo(activity);
			List<Game> appsData = result.getGames();
			if(appsData != null){
				for (int i = 0; i < appsData.size(); i++) {
					DownloadData downloadData = (DownloadData) ACache.get(activity).getAsObject(appsData.get(i).getId());
					String state	=	PackageUtil.getState(appsData.get(i).getId(), appsData.get(i).getPname(), appsData.get(i).getVersion(), apps, activity);
					if(downloadData == null){
						downloadData = new DownloadData();
						// A game with no cache entry and no reported package state starts as
						// "download" with progress 0.
						if(state == null){
							state	=	"download";
						}
						downloadData.setState(state);
						downloadData.setProgress(0);
					}else{
						if(state != null && !downloadData.getState().equals(state)){//之前的状态与现在的状态不同,并且state不为空
							downloadData.setState(state);
						}else if(state == null && downloadData.getState().equals("downloading")){//state为空,并且之前的状态为下载中的状态
							downloadData.setState("pause");
						}else if(state == null && downloadData.getState().equals("open")){//state为空,并且之前的状态为open的状态
							downloadData.setState("install");
						}
					}
					downloadData.setId(appsData.get(i).getId());
					downloadData.setName(appsData.get(i).getName());
					downloadData.setCatid(appsData.get(i).getCatid());
					downloadData.setSize(appsData.get(i).getSize());
					downloadData.setVersion(appsData.get(i).getVersion());
					downloadData.setDownloadnum(appsData.get(i).getDownloadnum());
					downloadData.setFile(appsData.get(i).getFile());
					downloadData.setIcon(appsData.get(i).getIcon());
					downloadData.setImgs(appsData.get(i).getImgs());
					downloadData.setContent(appsData.get(i).getContent());
					downloadData.setStar(appsData.get(i).getStar());
					downloadData.setPname(appsData.get(i).getPname());
					downloadData.setAdword(appsData.get(i).getAdword());
					downloadData.setJiao(appsData.get(i).getJiao());
					ACache.get(activity).put(appsData.get(i).getId(), downloadData);
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}

	@Override
	protected void onPostExecute(TopicHomeData result) {
		super.onPostExecute(result);
		try {
			LogUtil.i(tag, "异步操作执行结束");
			
			if(result != null){
				String code	=	result.getCode();
				if(code != null && code.equals("0")){//加载成功
					result.getMessage();
					// The server's page string replaces the local counter; if it does not parse,
					// the exception skips loading the list, but the finally block still dismisses
					// the dialog.
					page	=	Integer.valueOf(result.getPage());
					
					loadListviewContent(result.getGames());
				}
			}
	        
		} catch (Exception e) {
			LogUtil.e(tag, e);
		} finally {
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			};
		}
	}
	
	/**
	 * 功能： 加载话题详细列表内容
	 * 参数1：结果对象（包含话题的游戏列表）
	 **/
	private void loadListviewContent(List<Game> resultResultGames){
		try {
			//加载内容
			mListView	= (TopicHomeListView) activity.findViewById(Rm.id.topicHomeListView);
	        mListView.setPullLoadEnable(true);
	        
	        downloadDatas = new ArrayList<DownloadData>();
	        for (int i = 0; i < resultResultGames.size(); i++) {
				// The rows are read back from the cache rather than from the Game objects, because
				// updateState has just stored a merged entry for each game id.
				downloadDatas.add((DownloadData) ACache.get(activity).getAsObject(resultResultGames.get(i).getId()));
			}
	        listViewAdapter	=	new TopicHomeListViewAdapter(activity, downloadDatas);
	        mListView.setAdapter(listViewAdapter);
	        mListView.setXListViewListener(this);
	        mHandler = new Handler();
	        mListView.stopLoadMore();
	        //设置游戏状态更新监听器
	        DownloadMgr.setTopicHomeListviewListener(new DownloadMgr.TopicHomeListviewListener(){

				@Override
				public void update(DownloadData downloadData) {
					try {
						for (int i = 0; i < downloadDatas.size(); i++) {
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
	        //设置游戏安装成功广播监听器
	        PackageReceiver.setTopicHomeListviewListener(new PackageReceiver.TopicHomeListviewListener4PackageReceiver(){

				@Override
				public void update(String packname) {
					try {
						for (int i = 0; i < downloadDatas.size(); i++) {
							if(packname.equals(downloadDatas.get(i).getPname())){
								DownloadData downloadData	=	downloadDatas.get(i);
								downloadData.setState("open");
								ACache.get(activity).put(downloadData.getId(), downloadData);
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
	
	// 停止加载
	private void onLoad() {
		mListView.stopLoadMore();
	}
	
	/* 上拉加载  */
	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Network work runs on a plain thread. The page only advances on code "0" with
					// a non-null page and game list.
					// The new rows join the adapter's list on the UI thread, just before the notify.
					final List<DownloadData> more = new ArrayList<DownloadData>();
					// For example, after page 2 has loaded this requests page 3; page only becomes
					// 3 if the server returns code "0" with a page and a game list.
					final TopicHomeData resultTopicHomeData = HttpMgr.getTopicHomeData(page+1,ranklistFlag,activity);
					updateState(resultTopicHomeData);
					if(resultTopicHomeData != null){
						if("0".equals(resultTopicHomeData.getCode())
								&& resultTopicHomeData.getPage() != null
								&& resultTopicHomeData.getGames() != null
								){
							page	=	Integer.valueOf(resultTopicHomeData.getPage());
							List<Game> games = resultTopicHomeData.getGames();
							for (int i = 0; i < games.size(); i++) {
								more.add((DownloadData) ACache.get(activity).getAsObject(games.get(i).getId()));
							}
						}else{
							// On a non-"0" code or a missing page or game list, the server's
							// message is shown and no rows are added.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									ToastCustom.makeText(activity, resultTopicHomeData.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}else{
						// With no result at all, the generic text_98 message is shown instead.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastCustom.makeText(activity, Rm.string.text_98, Toast.LENGTH_SHORT).show();
							}
						});
					}
					// Runs on every path that does not throw, so the load-more state is always
					// ended; when the request fails, more is empty and the list is only redrawn.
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
					// After an exception the load-more state is still ended on the UI thread, with
					// no rows added.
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
