/*
 * Loads one page of notices, shows them in the information list and passes the page's banners and
 * notices to a static header listener. doInBackground fetches a map from HttpMgr.noticeindex, and
 * the keys "code", "message", "page", "banners" and "notices" are read from it. onPostExecute
 * hides the spinner and, on code "0", stores the page and notices and builds the list adapter over
 * the notices field. onLoadMore fetches page+1 on its own thread and appends to that same notices
 * list through the Handler created in loadListviewContent, so a successful load must come first.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.InformationListViewAdapter;
import com.seldato.app.entity.information.Banner;
import com.seldato.app.entity.information.Notice;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.app.view.InformationListView;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InformationDataTask extends AsyncTask<Integer,Integer,Map<String, Object>> implements InformationListView.IXListViewListener
{

    private static final String tag = InformationDataTask.class.getSimpleName();
    private Activity activity;
    private ProgressBar progressBar;
    /**
     * Starts at the constructor's value and is replaced by the server's page on each success;
     * onLoadMore requests page+1.
     */
    private int page;

    private InformationListView mListView;
    private InformationListViewAdapter listViewAdapter;

    /**
     * Created in loadListviewContent on the UI thread; the worker thread in onLoadMore posts to
     * it.
     */
    private Handler mHandler;
    /**
     * The list given to the adapter and to the header; onLoadMore appends to this same object.
     */
    private List<Notice> notices;

    /**
     * Static, so every instance shares one header listener, and the latest setter call wins.
     */
    private static HeaderListener headerListener;

    public InformationDataTask(Activity activity, int page)
    {
        try
        {
            LogUtil.i(tag, "执行异步线程构造方法");
            this.activity = activity;
            this.page = page;
        }
        catch (Exception ex)
        { LogUtil.e(tag, ex);
        }
    }


    @Override
    protected void onPreExecute()
    {
        try
        {LogUtil.i(tag, "开始执行异步线程");
            super.onPreExecute();
        }
        catch (Exception e)
        {
            LogUtil.e(tag,e);
        }

    }

    /**
     * Returns null when the fetch throws, which onPostExecute treats as no result.
     */
    @Override
    protected Map<String, Object> doInBackground(Integer... params)
    {
        Map<String, Object> map = null;
        try
        {
            LogUtil.i(tag, "执行异步操作中");
            map = HttpMgr.noticeindex(page,activity);
        }
        catch (Exception ex)
        {
            LogUtil.e(tag, ex);
        }
        return map;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {

    }

    @Override
    protected void onPostExecute(Map<String, Object> result)
    {
        super.onPostExecute(result);
        try
        {LogUtil.i(tag, "异步操作执行结束");
            // Hidden first, for every outcome, including a reply that fails below.
            // The spinner beside this page's list: other pages of the main screen have one too.
            progressBar = (ProgressBar) ((View) activity.findViewById(Rm.id.listView).getParent()).findViewById(Rm.id.progressBar);
            progressBar.setVisibility(View.GONE);
            if (result != null)
            {

                // Values are cast to String; a value of another type throws, and the catch below
                // runs.
                String code = (String)result.get("code");
                String message = (String)result.get("message");
                // Only code "0" counts as success.
                if (code != null && code.equals("0"))
                {
                    // Server page string: a null or non-numeric value throws and the catch runs.
                    page = Integer.valueOf((String)result.get("page"));
                    // Passed to the header unchecked, so it may be null.
                    List<Banner> banners = (List<Banner>)result.get("banners");
                    notices = (List<Notice>) result.get("notices");
                    // Reads the notices field, so it must be assigned before this call.
                    loadListviewContent();

                    if(headerListener != null)
                    {
                        // The header receives the same notices object that later load-more pages
                        // extend.
                        headerListener.update(banners, notices);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            LogUtil.e(tag, ex);
        }
    }

    public static HeaderListener setHeaderListener(HeaderListener l)
    {
        headerListener = l;
        return headerListener;
    }

    /**
     * Builds a new adapter over the current notices on each successful load and enables load-more
     * with this task as its listener.
     */
    private void loadListviewContent()
    {
        try
        {
            mListView = (InformationListView) activity.findViewById(Rm.id.listView);
            mListView.setPullLoadEnable(true);

            listViewAdapter = new InformationListViewAdapter(activity, notices);
            mListView.setAdapter(listViewAdapter);
            mListView.setXListViewListener(this);
            // Built here because this runs on the UI thread; later posts from onLoadMore's worker
            // thread run on the UI thread.
            mHandler = new Handler();
            mListView.stopLoadMore();
        }
        catch (Exception ex)
        { LogUtil.e(tag, ex);
        }
    }

    private void onLoad()
    {
        mListView.stopLoadMore();
    }

    public void onLoadMore()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Fetches page+1 on a plain thread. The page advances only when the code is
                    // "0".
                    // The new notices join the adapter's list on the UI thread, just before the notify.
                    final List<Notice> more = new ArrayList<Notice>();
                    final Map<String, Object> map =  HttpMgr.noticeindex(page+1,activity);

                    if(map != null)
                    {
                        String code = (String)map.get("code");
                        // Final so the toast runnable below can read it.
                        final String message = (String)map.get("message");
                        if(code != null && code.equals("0"))
                        {
                            page = Integer.valueOf((String)map.get("page"));
                            List<Notice> noticesTemp = (List<Notice>)map.get("notices");
                            // Throws if the response has no notices; the catch then skips the
                            // refresh and only stops the loading state.
                            more.addAll(noticesTemp);
                        }
                        else
                        {
                            mHandler.post(new Runnable()
                            {
                                public void run()
                                {
                                    ToastCustom.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    else
                    {
                        // A null map shows a fixed message resource.
                        mHandler.post(new Runnable()
                        {
                            public void run()
                            {
                                ToastCustom.makeText(activity, Rm.string.text_98, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Runs on the UI thread for every outcome that doesn't throw; on a failure
                    // code or a null map, more is empty, so only the notify and onLoad take
                    // effect.
                    mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                notices.addAll(more);
                                listViewAdapter.notifyDataSetChanged();
                                //通知加载完成
                                onLoad();
                            }
                            catch(Exception ex)
                            { LogUtil.e(tag, ex);
                            }
                        }
                    });
                }
                catch(Exception ex)
                { LogUtil.e(tag, ex);
                    // Ensures the footer leaves its loading state even when the fetch or parsing
                    // throws.
                    mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            onLoad();
                        }
                    });
                }
            }
        }).start();
    }

    /**自定义header接口*/
    public static interface HeaderListener
    {
        public void update(List<Banner> banners, List<Notice> notices);
    }
}
