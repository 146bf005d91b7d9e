/*
 * Loads one page of games for a ranking flag and reconciles each game's cached download record
 * with installed-package state before building the list. Records are kept in ACache keyed by game
 * id. updateState writes them on the background thread, and loadListviewContent and onLoadMore
 * read them back, so the adapter shows cached DownloadData rather than Game objects. After
 * binding, the task registers static listeners with DownloadMgr and PackageReceiver that update
 * matching rows and refresh the adapter. Load-more fetches page + 1 on a new thread and posts the
 * merge through mHandler, which exists only after the first page has been bound.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.FlagSoftwareListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.FlagSoftwareData;
import com.seldato.app.entity.Game;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.receiver.PackageReceiver;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.seldato.app.view.FlagSoftwareListView;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 游戏列表数据异步请求
 */
public class FlagSoftwareDataTask extends AsyncTask<Integer, Integer, FlagSoftwareData> implements FlagSoftwareListView.IXListViewListener {
  //日志标签
  private static final String tag = FlagSoftwareDataTask.class.getSimpleName();
  private Activity activity;
  private FlagSoftwareListView mListView;
  /**
   * Backing list held by the adapter; both replaced rows and appended pages go into this same
   * instance.
   */
  private List<DownloadData> downloadDatas;
  //数据加载等待窗
  private ProgressDialog progressDialog;
  private Handler mHandler;
  private FlagSoftwareListViewAdapter listViewAdapter;
  //默认页
  private int page;
  //分类标示
  private String ranklistFlag;

  /**
   * 构造方法
   *
   * @param activity
   * @param page
   * @param ranklistFlag
   */
  public FlagSoftwareDataTask(Activity activity, int page, String ranklistFlag) {
    try {
      LogUtil.i(tag, "执行异步线程构造方法");
      this.activity = activity;
      this.page = page;
      this.ranklistFlag = ranklistFlag;
    } catch (Exception e) {
      LogUtil.e(tag, e);
    }
  }

  /**
   * 开始执行异步任务
   */
  @Override
  protected void onPreExecute() {
    try {
      LogUtil.i(tag, "开始执行异步线程");
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
      progressDialog = ProgressDialog.show(activity, null, null);
      ProgressBar pb = new ProgressBar(activity);
      progressDialog.setContentView(pb);
      super.onPreExecute();
    } catch (Exception e) {
      LogUtil.e(tag, e);
    }
  }

  /**
   * 处理异步任务
   */
  @Override
  protected FlagSoftwareData doInBackground(Integer... params) {
    FlagSoftwareData result = null;
    try {
      LogUtil.i(tag, "执行异步操作中");
      // updateState runs before returning, so the cache holds a record for every game by the time
      // onPostExecute reads it.
      result = HttpMgr.getFlagSoftwareData(page, ranklistFlag, activity);
      updateState(result);
    } catch (Exception e) {
      LogUtil.e(tag, e);
    }
    return result;
  }

  /**
   * Merges the cached record with the detected state. With no cached record, the detected state is
   * used, or "download" if none, with progress 0. A non-null detected state that differs from the
   * cached one replaces it. With no detected state, cached "downloading" becomes "pause" and
   * cached "open" becomes "install". In every other case the cached state is kept. Example: a game
   * cached as "downloading" with no detected state is stored as "pause", and its progress is left
   * untouched.
   */
  private void updateState(FlagSoftwareData result) {
    if (result != null) {
      //获得已安装的应用列表
      ArrayList<Map<String, Object>> packageMaps = PackageUtil.getAppInfo(activity);
      //获得已加载的游戏列表
      List<Game> games = result.getGames();
      if (games != null) {
        for (int i = 0; i < games.size(); i++) {
          //根据游戏ID从缓存中获得已存储的下载游戏数据
          DownloadData downloadData = (DownloadData) ACache.get(activity).getAsObject(games.get(i).getId());
          //检测某个游戏当前状态
          String state = PackageUtil.getState(games.get(i).getId(), games.get(i).getPname(), games.get(i).getVersion(), packageMaps, activity);
          if (downloadData == null) {
            downloadData = new DownloadData();
            if (state == null) {
              state = "download";
            }
            downloadData.setState(state);
            downloadData.setProgress(0);
          } else if (state != null && !downloadData.getState().equals(state)) {
            downloadData.setState(state);
          } else if (state == null && downloadData.getState().equals("downloading")) {
            downloadData.setState("pause");
          } else if (state == null && downloadData.getState().equals("open")) {
            // 已安装的游戏被卸载后，状态改为待安装
            downloadData.setState("install");
          }
          // Server metadata is copied onto the record whether it is new or cached, so only the
          // state and progress carry over from the cache.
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
          //存入缓存
          ACache.get(activity).put(games.get(i).getId(), downloadData);
        }
      }
    }
  }

  /**
   * 进度更新，不做处理
   */
  @Override
  protected void onProgressUpdate(Integer... values) {

  }

  /**
   * 异步任务执行完毕
   */
  @Override
  protected void onPostExecute(FlagSoftwareData result) {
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
        // Only code "0" binds the list; if the page is missing, the previous page value stays and
        // the next load-more asks for that value plus one.
        if (code != null && code.equals("0")) {
          String message = result.getMessage();
          if (result.getPage() != null) {
            page = Integer.valueOf(result.getPage());
          }
          //加载所有游戏信息
          loadListviewContent(result.getGames());
        }
      }
    } catch (Exception e) {
      LogUtil.e(tag, e);
    }
  }


  /*
   *加载列表内容
   */
  private void loadListviewContent(List<Game> games) {
    try {
      // The activity's layout must contain Rm.id.flagSoftwareListView; a failed lookup, or null
      // games, is logged and leaves the list unbound.
      mListView = (FlagSoftwareListView) activity.findViewById(Rm.id.flagSoftwareListView);
      mListView.setPullLoadEnable(true);
      downloadDatas = new ArrayList<DownloadData>();
      // Rows are read back from the cache in game order, relying on updateState having stored each
      // one.
      for (int i = 0; i < games.size(); i++) {
        downloadDatas.add((DownloadData) ACache.get(activity).getAsObject(games.get(i).getId()));
      }
      listViewAdapter = new FlagSoftwareListViewAdapter(activity, downloadDatas);
      mListView.setAdapter(listViewAdapter);
      // 设置监听器
      mListView.setXListViewListener(this);
      mHandler = new Handler();
      // 加载完毕后隐藏底部
      mListView.stopLoadMore();

      //设置游戏下载状态监听
      DownloadMgr.setFlagSoftwareListviewListener(new DownloadMgr.FlagSoftwareListviewListener() {
        // Replaces every row whose id matches the reported record and refreshes the adapter for
        // each match; the listener is set statically, so the most recently bound list receives the
        // updates.
        public void update(DownloadData downloadData) {
          try {
            for (int i = 0; i < downloadDatas.size(); i++) {
              if (downloadDatas.get(i).getId().equals(downloadData.getId())) {
                downloadDatas.set(i, downloadData);
                listViewAdapter.notifyDataSetChanged();
              }
            }
          } catch (Exception e) {
            LogUtil.e(tag, e);
          }
        }
      });

      // 设置游戏安装卸载监听
      PackageReceiver.setFlagSoftwareListviewListener(new PackageReceiver.FlagSoftwareListviewListener4PackageReceiver() {
        // Rows whose package name matches the event are marked "open" and the change is saved to
        // the cache, so a later cache read also sees "open".
        public void update(String packageName) {
          try {
            for (int i = 0; i < downloadDatas.size(); i++) {
              if (packageName.equals(downloadDatas.get(i).getPname())) {
                DownloadData downloadData = downloadDatas.get(i);
                downloadData.setState("open");
                //存入缓存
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

  /**
   * 加载完毕后隐藏底部
   */
  private void onLoad() {
    mListView.stopLoadMore();
  }

  @Override
  public void onLoadMore() {
    // The request and cache work run on a new thread; list changes are posted to mHandler.
    new Thread(
        new Runnable() {
          public void run() {
            try {
              // The new rows join the adapter's list on the UI thread, just before the notify.
              final List<DownloadData> more = new ArrayList<DownloadData>();
              final FlagSoftwareData flagSoftwareData = HttpMgr.getFlagSoftwareData(page + 1, ranklistFlag, activity);
              //更新游戏状态
              updateState(flagSoftwareData);
              if (flagSoftwareData != null) {
                // This path needs code "0", a page and a game list; any of them missing leads to a
                // toast of the server message and no new rows.
                if ("0".equals(flagSoftwareData.getCode()) && flagSoftwareData.getPage() != null && flagSoftwareData.getGames() != null) {
                  // For example, a reply page of "2" makes the next load-more ask for page 3.
                  page = Integer.valueOf(flagSoftwareData.getPage());
                  List<Game> games = flagSoftwareData.getGames();
                  for (int i = 0; i < games.size(); i++) {
                    // New rows are the cached records that updateState has just written for this
                    // page.
                    more.add((DownloadData) ACache.get(activity).getAsObject(games.get(i).getId()));
                  }
                } else {
                  mHandler.post(new Runnable() {
                    public void run() {
                      ToastCustom.makeText(activity, flagSoftwareData.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                  });
                }
              } else {
                mHandler.post(new Runnable() {
                  public void run() {
                    ToastCustom.makeText(activity, Rm.string.text_98, Toast.LENGTH_SHORT).show();
                  }
                });
              }
              // Posted on every path that returns normally, after any toast, so the footer is
              // always hidden.
              mHandler.post(new Runnable() {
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
              // If the thread throws, nothing is appended and only the footer is hidden.
              mHandler.post(new Runnable() {
                @Override
                public void run() {
                  onLoad();
                }
              });
            }
          }
        }
    ).start();
  }

}
