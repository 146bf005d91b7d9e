/*
 * Lists collected items, rebuilt on every resume from the cache: the "collectId" entry holds
 * comma-separated IDs, and each ID keys a cached DownloadData object. downloadDatas is the list
 * given to the adapter, so each change is followed by notifyDataSetChanged. Listeners registered
 * with DownloadMgr and PackageReceiver update matching entries in place: download updates replace
 * the entry with the same ID, and package events mark entries with the same package name as "open"
 * and save them back.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.adapter.CollectListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.receiver.PackageReceiver;
import com.seldato.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends Activity {

    private static final String tag = CollectActivity.class.getSimpleName();

    /**
     * Built in initView over downloadDatas; edits to that list show only after
     * notifyDataSetChanged.
     */
    private CollectListViewAdapter adapter;

    private TextView tip;
    /**
     * Created once in initView, then only cleared, added to or set in place, so it stays the same
     * object passed to the adapter constructor.
     */
    List<DownloadData> downloadDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            initView();
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // Cleared first so each resume rebuilds from the cache instead of appending
            // duplicates; initView has already created the list in onCreate.
            downloadDatas.clear();

            // Read with the plain getAsString; the value is a comma-separated list of IDs.
            String collectId = ACache.get(CollectActivity.this).getAsString("collectId");
            LogUtil.i(tag, "collectId=" + collectId);

            // A null or empty value means nothing is collected, so the list stays empty and the
            // tip shows the collection message.
            if (collectId != null && !"".equals(collectId)) {
                // For example "a,b,c" yields three IDs, each looked up as a cached object;
                // String.split drops trailing empty strings, so "a,b," yields just "a" and "b".
                String[] collectIds = collectId.split(",");
                for (int i = 0; i < collectIds.length; i++) {
                    if (collectIds[i] != null) {

                        // The cached object is cast to DownloadData; a failed cast goes to the
                        // outer catch, which logs it and skips the rest of this method, adapter
                        // refresh included.
                        DownloadData downloadData = (DownloadData) ACache.get(CollectActivity.this)
                                .getAsObject(collectIds[i]);

                        // IDs with no cached object are skipped, so they simply drop out of the
                        // list.
                        if (downloadData != null) {
                            downloadDatas.add(downloadData);
                        }
                    } else {
                        break;
                    }
                }
            }

            adapter.notifyDataSetChanged();

            if (downloadDatas.size() == 0) {
                tip.setText(Rm.string.collection);
            } else {
                tip.setText("");
            }
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
    }

    /**
     * Creates the list and adapter before registering the listeners, because both callbacks and
     * onResume read downloadDatas.
     */
    private void initView() {
        try {
            setContentView(Rm.layout.f_activity_collect);

            final ImageView back = (ImageView) findViewById(Rm.id.back);
            final TextView title = (TextView) findViewById(Rm.id.title);
            final ImageView search = (ImageView) findViewById(Rm.id.search);
            tip = (TextView) findViewById(Rm.id.tip);
            final ListView listView = (ListView) findViewById(Rm.id.listView);

            title.setText(Rm.string.text_134);
            back.setOnClickListener(mClickListener);
            title.setOnClickListener(mClickListener);
            search.setOnClickListener(mClickListener);

            downloadDatas = new ArrayList<DownloadData>();

            adapter = new CollectListViewAdapter(CollectActivity.this, downloadDatas);
            listView.setAdapter(adapter);

            // Registered through a static setter; the callback swaps in the new DownloadData for
            // each entry whose ID equals its ID, then refreshes the adapter.
            DownloadMgr.setCollectListviewListener(new DownloadMgr.CollectListviewListener() {

                @Override
                public void update(DownloadData downloadData) {

                    try {
                        for (int i = 0; i < downloadDatas.size(); i++) {

                            if (downloadDatas.get(i).getId().equals(downloadData.getId())) {

                                downloadDatas.set(i, downloadData);

                                adapter.notifyDataSetChanged();
                            }

                            if (downloadDatas.size() == 0) {
                                tip.setText(Rm.string.collection);
                            } else {
                                tip.setText("");
                            }

                        }
                    } catch (Exception e) {
                        LogUtil.e(tag, e);
                    }
                }
            });

            // Called with a package name; every entry whose pname equals it is set to "open".
            PackageReceiver.setCollectListviewListener(new PackageReceiver.CollectListviewListener4PackageReceiver() {

                @Override
                public void update(String packageName) {
                    try {

                        LogUtil.i(tag, "update 刷新为“打开”状态.");

                        for (int i = 0; i < downloadDatas.size(); i++) {

                            LogUtil.i(tag, "update 刷新为“打开”状态 2.");
                            LogUtil.i(tag, "packageName=" + packageName);
                            LogUtil.i(tag, "downloadDatas.get(i).getPname()=" + downloadDatas.get(i).getPname());

                            if (packageName.equals(downloadDatas.get(i).getPname())) {

                                // The put to the cache under the entry's ID is what lets the open
                                // state survive, since onResume reloads every entry from the
                                // cache.
                                DownloadData downloadData = downloadDatas.get(i);
                                downloadData.setState("open");

                                // 缓存状态
                                ACache.get(CollectActivity.this).put(downloadData.getId(), downloadData);

                                downloadDatas.set(i, downloadData);

                                LogUtil.i(tag, "刷新为“打开”状态.");
                                adapter.notifyDataSetChanged();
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

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {

                // back and title close the screen; search opens SearchActivity.
                if (v.getId() == Rm.id.back) {

                    CollectActivity.this.finish();

                } else if (v.getId() == Rm.id.title) {

                    CollectActivity.this.finish();

                } else if (v.getId() == Rm.id.search) {

                    Intent intent = new Intent(CollectActivity.this, SearchActivity.class);
                    CollectActivity.this.startActivity(intent);

                }

            } catch (Exception e) {
                LogUtil.e(tag, e);
            }
        }
    };
}
