/*
 * Loads one page of notices for a category flag off the UI thread, with a bare spinner dialog
 * shown meanwhile. On a "0" reply it binds the notices to the activity's list view and passes the
 * reply's icon and content to a static header listener. The task then registers itself as the
 * list's load-more listener. Each pull fetches page + 1 on a plain thread and posts the merge,
 * adapter refresh and footer hiding back through a Handler. onLoadMore depends on onPostExecute
 * having run first, since mHandler, notices and listViewAdapter are only set in
 * loadListviewContent.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.FlagInformationListViewAdapter;
import com.seldato.app.entity.information.Notice;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.app.view.FlagInformationListView;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资讯列表数据异步请求
 */
public class FlagInformationDataTask extends AsyncTask<Integer, Integer, Map<String, Object>> implements FlagInformationListView.IXListViewListener {
  //日志标签
  private static final String tag = FlagInformationDataTask.class.getSimpleName();
  /**
   * Serves both as the context for the HTTP request and as the place the list view is looked up.
   */
  private Activity          activity;
  private FlagInformationListView mListView;
  /**
   * The same list instance is given to the adapter, so later pages appended to it show up after a
   * notify.
   */
  private List<Notice> notices;
  //数据加载等待窗
  private ProgressDialog    progressDialog;
  /**
   * Created in loadListviewContent, which runs from onPostExecute on the UI thread, so runnables
   * posted from the load-more thread run on the UI thread.
   */
  private Handler           mHandler;
  private FlagInformationListViewAdapter listViewAdapter;
  //默认页
  private int               page;
  //分类标示
  private String            flag;
  //头部信息监听
  private static HeaderListener headerListener;

  /**
   * 构造方法
   * @param activity
   * @param page
   * @param flag
   */
  public FlagInformationDataTask(Activity activity, int page, String flag) {
    try {
      LogUtil.i(tag, "执行异步线程构造方法");
      this.activity = activity;
      // Starting page for the first request; it is overwritten with the server's page after each
      // successful reply.
      this.page = page;
      this.flag = flag;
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
      // Drops any dialog still held so that only one spinner is on screen.
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
      // Shown with null title and message, then its content is replaced by a bare ProgressBar so
      // only a spinner appears.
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
  protected Map<String, Object> doInBackground(Integer... params) {
    // Stays null if the request throws, and onPostExecute then only closes the dialog.
    Map<String, Object> result = null;
    try {
      LogUtil.i(tag, "执行异步操作中");
      // Uses the page and flag given to the constructor; the execute params are ignored.
      result = HttpMgr.noticetype(page, flag, activity);
    } catch (Exception e) {
      LogUtil.e(tag, e);
    }
    return result;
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
  protected void onPostExecute(Map<String, Object> result) {
    super.onPostExecute(result);
    try {
      LogUtil.i(tag, "异步操作执行结束");
      // Closed first, so that a reply that fails below (a missing page, say) does not leave it open.
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
      if (result != null) {
        String code = (String) result.get("code");
        String message = (String) result.get("message");
        // Only the code "0" counts as success; any other code or a missing one leaves the list as
        // it was.
        if (code != null && code.equals("0")) {
          // The page comes back as a string, e.g. "3", after which the next load-more asks for
          // page 4.
          page = Integer.valueOf((String) result.get("page"));
          String icon = (String) result.get("icon");
          String content = (String) result.get("content");
          notices = (List<Notice>) result.get("notices");
          //加载数据
          loadListviewContent();
          //加载头部信息
          if (headerListener != null) {
            // Called only on success and only if a listener was registered through the static
            // setter.
            headerListener.update(icon, content);
          }
        }
      }
    } catch (Exception e) {
      LogUtil.e(tag, e);
    }
  }

  /**
   * Receives the header icon and content from a successful first-page reply.
   */
  public static interface HeaderListener {
    public void update(String icon, String content);
  }

  /**
   * 设置头部信息监听
   * @param h
   * @return
   */
  public static HeaderListener setHeaderListener(HeaderListener h) {
    // Stored in a static field, so the last listener set receives updates from every task
    // instance; h is returned unchanged.
    headerListener = h;
    return h;
  }

  /*
   *加载列表内容
   */
  private void loadListviewContent() {
    try {
      // The activity's layout must contain Rm.id.listView; if the lookup or cast fails, the
      // exception is logged and the list is not bound.
      mListView = (FlagInformationListView) activity.findViewById(Rm.id.listView);

      // Enables the footer pull that triggers onLoadMore.
      mListView.setPullLoadEnable(true);

      listViewAdapter = new FlagInformationListViewAdapter(activity, notices);
      mListView.setAdapter(listViewAdapter);
      // 设置监听器
      mListView.setXListViewListener(this);
      mHandler = new Handler();
      // 加载完毕后隐藏底部
      mListView.stopLoadMore();
    } catch (Exception e) {
      LogUtil.e(tag, e);
    }
  }

  /**
   * 加载完毕后隐藏底部
   */
  private void onLoad() {
    // Only hides the footer; it is called from runnables posted to mHandler.
    mListView.stopLoadMore();
  }

  @Override
  public void onLoadMore() {
    // The request runs on a new thread, and every UI change it causes goes through mHandler.
    new Thread(new Runnable() {
      public void run() {
        try {
          // The new notices join the adapter's list on the UI thread, just before the notify.
          final List<Notice> more = new ArrayList<Notice>();
          // Asks for the page after the last one loaded; page is then set to whatever the server
          // reports.
          Map<String, Object> result = HttpMgr.noticetype(page + 1, flag, activity);
          if (result != null) {
            String code = (String) result.get("code");
            final String message = (String) result.get("message");
            // On a non-"0" code the server message is toasted and more stays empty, so the final
            // post below only hides the footer.
            if (code != null && code.equals("0")) {
              page = Integer.valueOf((String) result.get("page"));
              List<Notice> noticesTemp = (List<Notice>) result.get("notices");
              // Appended to the list that was handed to the adapter by the posted runnable below.
              more.addAll(noticesTemp);
            } else {
              mHandler.post(new Runnable() {
                public void run() {
                  ToastCustom.makeText(activity, message, Toast.LENGTH_SHORT).show();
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
          // Posted on success and failure alike, after any toast, so the footer is always hidden
          // once the request returns.
          mHandler.post(new Runnable() {
            public void run() {
              try {
                notices.addAll(more);
                listViewAdapter.notifyDataSetChanged();
                onLoad();
              } catch (Exception e) {
                LogUtil.e(tag, e);
              }
            }
          });
        } catch (Exception e) {
          LogUtil.e(tag, e);
          // If the thread throws, for example on an unparsable page, nothing is appended and only
          // the footer is hidden.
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
