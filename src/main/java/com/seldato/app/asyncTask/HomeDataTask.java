/*
 * Loads one page of home-screen data off the UI thread, updates each ad's and game's download
 * state in a cache keyed by id, then fills the home list and the header. doInBackground fetches
 * the page and passes it to updateState, which merges each cached DownloadData with the state
 * computed from installed packages. onPostExecute hides the spinner and, on code "0", builds the
 * list from the cached entries and gives the ad entries to the static header listener. The task is
 * also the list's load-more listener: onLoadMore fetches the next page on its own thread, reuses
 * updateState and appends rows through the Handler that loadListviewContent creates, so a
 * successful load must come first.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.HomeListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.Ad;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.Game;
import com.seldato.app.entity.HomeData;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.receiver.PackageReceiver;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.seldato.app.view.HomeListView;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeDataTask extends AsyncTask<Integer,Integer,HomeData> implements HomeListView.IXListViewListener
{

    private static final String tag = HomeDataTask.class.getSimpleName();
    private Activity activity;
    private ProgressBar progressBar;
    /**
     * Starts as the constructor's value, is replaced by the server's page after each successful
     * load, and onLoadMore asks for page+1.
     */
    private int page;
    /**
     * Shared by every instance; each successful onPostExecute replaces it with the reply's list.
     */
    public  static List<String> searchwords = new ArrayList<String>();

    private HomeListView mListView;
    private HomeListViewAdapter listViewAdapter;
    /**
     * Created in loadListviewContent, which runs from onPostExecute on the UI thread, so runnables
     * that onLoadMore posts from its worker thread run on the UI thread; null until then.
     */
    private Handler mHandler;

    /**
     * Static, so one listener serves every HomeDataTask; each setHeaderListener call replaces the
     * previous one.
     */
    private static HeaderListener headerListener;

    /**
     * Keeps the activity for view lookups, cache access and package queries; the arguments given
     * to execute are never read.
     */
    public HomeDataTask(Activity activity, int page)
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
     * Runs on the worker thread, so the cache writes in updateState also happen off the UI thread.
     * homeData is assigned before updateState runs, so if updateState throws, the fetched data is
     * still returned.
     */
    @Override
    protected HomeData doInBackground(Integer... params)
    {
        HomeData homeData = null;
        try
        {
            LogUtil.i(tag, "执行异步操作中");
            homeData = HttpMgr.getHomeData(page,activity);
            updateState(homeData);
        }
        catch (Exception ex)
        {
            LogUtil.e(tag, ex);
        }
        return homeData;
    }

    /**
     * For each ad, then each game, reads the cached entry by id, merges in the state PackageUtil
     * reports, copies the server's fields onto it and writes it back. The entry keeps its state
     * and progress between loads, while the descriptive fields are refreshed from the server every
     * time.
     */
    private void updateState(HomeData homeData)
    {
        if(homeData != null)
        {
            // Read once per call and passed to every getState call below.
            ArrayList<Map<String,Object>> appInfos = PackageUtil.getAppInfo(activity);
            List<Ad> ads = homeData.getAds();

            if(ads != null)
            {
                for (int i = 0; i < ads.size(); i++)
                {
                    DownloadData data = (DownloadData) ACache.get(activity).getAsObject(ads.get(i).getId());
                    String state = PackageUtil.getState(ads.get(i).getId(),ads.get(i).getPname(),ads.get(i).getVersion(),appInfos,activity);

                    // First time an id is seen: a null state becomes "download" and progress
                    // starts at 0.
                    if(data == null)
                    {
                        data = new DownloadData();
                        //首次加入缓存时的状态,若为空，表示没下载过
                        if(state == null)
                            state = "download";
                        data.setState(state);
                        data.setProgress(0);
                    }
                    else
                    {
                        // A non-null state that differs from the cached one replaces it. When the
                        // state is null, a cached "downloading" becomes "pause" and a cached
                        // "open" becomes "install"; any other cached state is kept. The cached
                        // state must be non-null, since it is compared with equals.
                        if(state != null && (!data.getState().equals(state)))
                        {
                            data.setState(state);
                        }
                        else if(state == null && data.getState().equals("downloading"))
                        {
                            data.setState("pause");
                        }
                        else if(state == null && data.getState().equals("open"))
                        {
                            data.setState("install");
                        }
                    }
                    // Ads copy adurl here, and games copy adword and jiao instead.
                    data.setAdurl(ads.get(i).getAdurl());
                    data.setId(ads.get(i).getId());
                    data.setName(ads.get(i).getName());
                    data.setCatid(ads.get(i).getCatid());
                    data.setSize(ads.get(i).getSize());
                    data.setVersion(ads.get(i).getVersion());
                    data.setDownloadnum(ads.get(i).getDownloadnum());
                    data.setFile(ads.get(i).getFile());
                    data.setIcon(ads.get(i).getIcon());
                    data.setImgs(ads.get(i).getImgs());
                    data.setContent(ads.get(i).getContent());
                    data.setStar(ads.get(i).getStar());
                    data.setPname(ads.get(i).getPname());
                    // Written back under the same id, which is how onPostExecute,
                    // loadListviewContent and onLoadMore find the merged entry.
                    ACache.get(activity).put(ads.get(i).getId(), data);
                }
            }

            // Games follow the same merge rules as ads. An id that appears in both lists shares
            // one cache entry, and the game's fields, written last, win.
            List<Game> games = homeData.getGames();
            if(games != null)
            {
                for (int i = 0; i < games.size(); i++)
                {
                    DownloadData data = (DownloadData) ACache.get(activity).getAsObject(games.get(i).getId());
                    String state = PackageUtil.getState(games.get(i).getId(),games.get(i).getPname(),games.get(i).getVersion(),appInfos,activity);

                    if(data == null)
                    {
                        data = new DownloadData();
                        //首次加入缓存时的状态,若为空，表示没下载过
                        if(state == null)
                            state = "download";
                        data.setState(state);
                        data.setProgress(0);
                    }
                    else
                    {
                        if(state != null && (!data.getState().equals(state)))
                        {
                            data.setState(state);
                        }
                        else if(state == null && data.getState().equals("downloading"))
                        {
                            data.setState("pause");
                        }
                        else if(state == null && data.getState().equals("open"))
                        {
                            data.setState("install");
                        }
                    }
                    data.setId(games.get(i).getId());
                    data.setName(games.get(i).getName());
                    data.setCatid(games.get(i).getCatid());
                    data.setSize(games.get(i).getSize());
                    data.setVersion(games.get(i).getVersion());
                    data.setDownloadnum(games.get(i).getDownloadnum());
                    data.setFile(games.get(i).getFile());
                    data.setIcon(games.get(i).getIcon());
                    data.setImgs(games.get(i).getImgs());
                    data.setContent(games.get(i).getContent());
                    data.setStar(games.get(i).getStar());
                    data.setPname(games.get(i).getPname());
                    data.setAdword(games.get(i).getAdword());
                    data.setJiao(games.get(i).getJiao());
                    ACache.get(activity).put(games.get(i).getId(),data);
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {

    }

    /**
     * Runs on the UI thread after doInBackground, with its return value or null.
     */
    @Override
    protected void onPostExecute(HomeData result)
    {
        super.onPostExecute(result);
        try
        {LogUtil.i(tag, "异步操作执行结束");
            // Hidden first, after both success and failure codes and when anything below throws.
            progressBar = (ProgressBar) activity.findViewById(Rm.id.progressBar);
            progressBar.setVisibility(View.GONE);
            if (result != null)
            {
                String code = result.getCode();
                // Only code "0" counts as success; any other code skips the list and header.
                if (code != null && code.equals("0"))
                {
                    result.getMessage();
                    // The page comes from the server rather than from counting. A null value keeps
                    // the current page; a non-numeric value throws and the catch below runs.
                    if (result.getPage() != null)
                        page = Integer.valueOf(result.getPage());
                    // Replaces the shared list seen by every instance.
                    searchwords = result.getSearchwords();
                    //显示内容
                    List<Ad> ads=result.getAds();
                    // Builds the list before the header update, so an exception while filling the
                    // header still leaves the list shown.
                    loadListviewContent(result);
                    if(headerListener != null && ads != null)
                    {
                        // One entry per ad, in the ads' order, each read back from the cache that
                        // updateState just wrote.
                        List<DownloadData> downloadDatas=new ArrayList<>();
                        for (int i=0;i<ads.size();i++){
                            downloadDatas.add((DownloadData) ACache.get(activity).getAsObject(ads.get(i).getId()));
                        }

                        headerListener.update(downloadDatas);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            LogUtil.e(tag, ex);
        }
    }

    /**
     * Static setter; returns the listener it stored.
     */
    public static HeaderListener setHeaderListener(HeaderListener l)
    {
        headerListener = l;
        return headerListener;
    }



    /**
     * On each successful load, builds a fresh row list and adapter and registers listeners for
     * download changes and package installs. Those listeners and onLoadMore change downloadDatas
     * and then call notifyDataSetChanged on the adapter built from it.
     */
    private void loadListviewContent(HomeData result)
    {
        try
        {
            mListView = (HomeListView) activity.findViewById(Rm.id.homeListView);
            mListView.setPullLoadEnable(true);
            downloadDatas =  new ArrayList<DownloadData>();

            // The null check runs on every pass, so a null games list gives an empty row list.
            for (int i = 0; result.getGames() != null && i < result.getGames().size(); i++)
            {
                DownloadData data = (DownloadData) ACache.get(activity).getAsObject(result.getGames().get(i).getId());
                downloadDatas.add(data);
            }

            listViewAdapter = new HomeListViewAdapter(activity, downloadDatas , result.getTopics());
            mListView.setAdapter(listViewAdapter);
            mListView.setXListViewListener(this);
            mHandler = new Handler();
            // Clears any load-more state left on the footer, since the list has just been rebuilt.
            mListView.stopLoadMore();

            //设置下载状态变化的监听
            DownloadMgr.setHomeListviewListener(new DownloadMgr.HomeListviewListener()
            {
                @Override
                public void update(DownloadData data)
                {
                    try
                    {
                        for (int i = 0; i < downloadDatas.size(); i++)
                        {
                            //若ID相同，则更新List<DownloadData>
                            if (downloadDatas.get(i).getId().equals(data.getId()))
                            {
                                downloadDatas.set(i, data);
                                listViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        LogUtil.e(tag, ex);

                    }
                }
            });

            //设置应用安装的监听，更新为“打开”状态
            PackageReceiver.setHomeListviewListener(new PackageReceiver.HomeListviewListener4PackageReceiver()
            {
                @Override
                public void update(String packageName)
                {
                    try
                    {
                        LogUtil.i(tag, "update 刷新为“打开”状态.");
                        for (int i = 0; i < downloadDatas.size(); i++)
                        {
                            LogUtil.i(tag, "update 刷新为“打开”状态 2.");
                            LogUtil.i(tag, "packageName=" + packageName);
                            LogUtil.i(tag, "downloadDatas.get(i).getPname()=" + downloadDatas.get(i).getPname());
                            //若包名相同，则更新List<DownloadData>
                            if (packageName.equals(downloadDatas.get(i).getPname()))
                            {
                                DownloadData data = downloadDatas.get(i);
                                data.setState("open");
                                ACache.get(activity).put(data.getId(),data);
                                downloadDatas.set(i, data);
                                LogUtil.i(tag, "刷新为“打开”状态.");
                                listViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        LogUtil.e(tag, ex);

                    }
                }
            });
        }
        catch (Exception ex)
        { LogUtil.e(tag, ex);
        }
    }

    private void onLoad()
    {
        mListView.stopLoadMore();
    }

    /**
     * Assigned in loadListviewContent; the load-more runnable and both listeners read it.
     */
    private List<DownloadData> downloadDatas;
    /**
     * Called by the list when the user asks for more. For example, with page 3 it requests page 4,
     * and page becomes the server's value only on success.
     */
    public void onLoadMore()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The new rows join the adapter's list on the UI thread, just before the notify.
                    final List<DownloadData> more = new ArrayList<DownloadData>();
                    final HomeData homeData = HttpMgr.getHomeData(page+1,activity);
                    // Merges the new page into the cache before the rows below are read from it by
                    // id.
                    updateState(homeData);

                    if(homeData != null)
                    {
                        // Success needs code "0", a page and a games list; a code "0" reply with
                        // no games or page goes to the else and shows the server's message.
                        if("0".equals(homeData.getCode()) && homeData.getPage() != null && homeData.getGames() != null)
                        {
                            page = Integer.valueOf(homeData.getPage());
                            List<Game> games = homeData.getGames();
                            for(int i=0;i<games.size();i++)
                            {
                                more.add((DownloadData)ACache.get(activity).getAsObject(games.get(i).getId()));
                            }
                        }
                        else
                        {
                            // homeData is final, so this UI-thread runnable can read its message.
                            mHandler.post(new Runnable()
                            {
                                public void run()
                                {
                                    ToastCustom.makeText(activity, homeData.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    else
                    {
                        // A null reply, meaning the fetch gave nothing, shows a fixed message
                        // resource instead.
                        mHandler.post(new Runnable()
                        {
                            public void run()
                            {
                                ToastCustom.makeText(activity, Rm.string.text_98, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Posted after every outcome that throws no exception; if something throws,
                    // the catch below posts stopLoadMore alone.
                    mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                downloadDatas.addAll(more);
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
                    // Even when the fetch or the merge throws, the footer still leaves its loading
                    // state.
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
        public void update(List<DownloadData> datas);
    }
}
