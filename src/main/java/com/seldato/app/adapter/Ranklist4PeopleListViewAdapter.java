/*
 * Binds a list of DownloadData records to rank-list rows, and starts, pauses or opens each entry's
 * download from the row. getView reuses row views through a ListItemView holder kept in the view
 * tag. It stores the row position as a string tag on the clickable views, so the click listeners
 * can find their item again. The state button acts on the item's state string and sends most
 * actions through showDownloadDialog. That method reads the cached "nowifi" setting and the
 * network type to decide whether to start a DownloadMgr thread at once or ask first. Each state
 * change is written to ACache, keyed by the item id.
 */
package com.seldato.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.activity.DetailsActivity;
import com.seldato.app.activity.WebViewActivity;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.util.FileUtil;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.seldato.app.util.PhoneInfoUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.List;

public class Ranklist4PeopleListViewAdapter extends BaseAdapter {
    /**
     * Log tag passed to LogUtil.e by every catch block in this adapter.
     */
    private final static String tag = Ranklist4PeopleListViewAdapter.class
            .getSimpleName();
    /**
     * Inflater created once from the constructor's context and used for every new row.
     */
    private LayoutInflater listContainer;
    /**
     * Holder for the row being bound, shared across getView calls and reset at the start of each
     * one.
     */
    private ListItemView listItemView;
    private Context context;
    private List<DownloadData> downloadDatas;
    /**
     * The dialog and checkbox fields hold the confirmation dialog currently shown; each
     * showDownloadDialog call that builds a dialog overwrites them, and its button listeners read
     * them back.
     */
    private Dialog dialog;
    private CheckBox checkbox;
    /**
     * Sized from the list size at construction, so hasChecked(int) only accepts indexes below that
     * original count.
     */
    private boolean[] hasChecked;

    public Ranklist4PeopleListViewAdapter(Context context,
                                          List<DownloadData> downloadDatas) {
        this.listContainer = LayoutInflater.from(context);
        this.context = context;
        this.downloadDatas = downloadDatas;
        // Must come after downloadDatas is assigned, because getCount() reads that list.
        this.hasChecked = new boolean[getCount()];
    }

    @Override
    public int getCount() {
        // Items come straight from downloadDatas by position; getItem and getItemId below return
        // fixed values rather than item data.
        return downloadDatas.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    public boolean hasChecked(int checkedID) {
        // Indexes the array directly, so an index outside 0..size-1 throws
        // ArrayIndexOutOfBoundsException.
        return hasChecked[checkedID];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Cleared so that each call ends up with either a fresh holder or the one stored on
            // the recycled view.
            listItemView = null;

            if (convertView == null) {
                // 获取list_item布局文件的视图
                listItemView = new ListItemView();

                // 获取控件对象
                convertView = listContainer.inflate(
                        Rm.layout.f_ranklist4people_listview_item, null);

                // Each widget is looked up once per inflated row and cached in the holder, so
                // recycled rows skip findViewById.
                listItemView.itemProgressBar = (ProgressBar) convertView
                        .findViewById(Rm.id.itemProgressBar);
                listItemView.itemR = (RelativeLayout) convertView
                        .findViewById(Rm.id.itemR);
                listItemView.icon = (ImageView) convertView
                        .findViewById(Rm.id.icon);
                listItemView.name = (TextView) convertView
                        .findViewById(Rm.id.name);
                listItemView.recommendFlag = (ImageView) convertView
                        .findViewById(Rm.id.recommendFlag);
                listItemView.recommendFlag_text = (TextView) convertView
                        .findViewById(Rm.id.recommendFlag_text);
                listItemView.downloadnum = (TextView) convertView
                        .findViewById(Rm.id.downloadnum);
                listItemView.adword = (TextView) convertView
                        .findViewById(Rm.id.adword);
                listItemView.size = (TextView) convertView
                        .findViewById(Rm.id.size);
                listItemView.downloadIcon = (ImageView) convertView
                        .findViewById(Rm.id.downloadIcon);

                // 设置控件集到convertView
                convertView.setTag(listItemView);
            } else {
                // A recycled row already has its holder attached by the setTag call above.
                listItemView = (ListItemView) convertView.getTag();
            }
            // The position is stored as a string, for example 4 becomes "4", and the click
            // listeners turn it back with Integer.valueOf.
            listItemView.downloadIcon.setTag(position + "");
            listItemView.itemProgressBar.setTag(position + "");
            listItemView.itemR.setTag(position + "");

            // 设置文字和图片
            final String icon = downloadDatas.get(position).getIcon();
            // Skips reloading when a recycled row already shows this icon URL. A null URL always
            // goes to the loader, and the new URL becomes the tag for the next comparison.
            if (icon == null || !icon.equals(listItemView.icon.getTag())) {
                listItemView.icon.setTag(icon);
                ImgCache.getImageLoader().displayImage(
                        icon,
                        listItemView.icon,
                        ImgCache
                                .getDisplayImageOptions4Icon(Rm.drawable.f_loading));
            }
            listItemView.name.setText(downloadDatas.get(position).getName());
            // The count is followed by a text resource, so a count of "120" is shown as "120" plus
            // that string.
            listItemView.downloadnum.setText(downloadDatas.get(position)
                    .getDownloadnum()
                    + context.getResources().getString(Rm.string.text_64));
            listItemView.adword.setText(downloadDatas.get(position).getAdword());
            listItemView.size.setText(downloadDatas.get(position).getSize());

            final String downloadIcon_position = position + "";
            final String itemProgressBar_position = position + "";

            listItemView.downloadIcon.setTag(downloadIcon_position);
            listItemView.itemProgressBar.setTag(itemProgressBar_position);

            String state = downloadDatas.get(position).getState();
            // Entries with catid "9" show the text_72 resource instead of a count and are drawn in
            // the "open" state. Only the local state changes; the stored item keeps its own state.
            if ("9".equals(downloadDatas.get(position).getCatid())) {
                listItemView.downloadnum.setText(Rm.string.text_72);
                state = "open";
            }

            // Only the "downloading" state shows the item's progress; every other state, including
            // null or an unknown value, resets the bar to 0. Any state not matched here falls back
            // to the plain download icon.
            if ("update".equals(state)) {// 有更新
                listItemView.downloadIcon
                        .setImageResource(Rm.drawable.f_state_update);
                listItemView.itemProgressBar.setProgress(0);
            } else if ("downloading".equals(state)) {// 下载中
                listItemView.downloadIcon
                        .setImageResource(Rm.drawable.f_state_downloading);
                listItemView.itemProgressBar.setProgress(downloadDatas.get(
                        position).getProgress());
            } else if ("install".equals(state)) {// 安装
                listItemView.downloadIcon
                        .setImageResource(Rm.drawable.f_state_install);
                listItemView.itemProgressBar.setProgress(0);
            } else if ("open".equals(state)) {// 打开
                listItemView.downloadIcon
                        .setImageResource(Rm.drawable.f_state_open);
                listItemView.itemProgressBar.setProgress(0);
            } else if ("pause".equals(state)) {// 暂停
                listItemView.downloadIcon
                        .setImageResource(Rm.drawable.f_state_pause);
                listItemView.itemProgressBar.setProgress(0);
            } else {
                listItemView.downloadIcon
                        .setImageResource(Rm.drawable.f_state_download);
                listItemView.itemProgressBar.setProgress(0);
            }

            listItemView.downloadIcon
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            try {
                                // Reads the row from the tag rather than the captured position,
                                // since the tag always holds the position of the last binding.
                                int position = Integer.valueOf((String) v
                                        .getTag());
                                final DownloadData downloadData = downloadDatas
                                        .get(position);
                                // A null catid throws here, and the catch below only logs it, so
                                // the click has no other effect.
                                if (downloadData.getCatid().equals("9")) {
                                    Intent intent = new Intent(context,
                                            WebViewActivity.class);
                                    intent.putExtra("url",
                                            downloadData.getFile());
                                    context.startActivity(intent);
                                } else {
                                    String state = downloadData.getState();
                                    if ("update".equals(state)) {// 有更新
                                        showDownloadDialog(v, downloadData);
                                    } else if ("downloading".equals(state)) {// 下载中
                                        ((ImageView) v)
                                                .setImageResource(Rm.drawable.f_state_pause);
                                        // Stops the running download by id, then saves the "pause"
                                        // state so that later bindings and cache reads see it.
                                        DownloadMgr
                                                .stop(downloadData.getId());
                                        downloadData.setState("pause");
                                        ACache
                                                .get(context)
                                                .put(downloadData.getId(),
                                                        downloadData);
                                    } else if ("install".equals(state)) {// 安装
                                        // The local file name is the last path segment of the file
                                        // URL, including its slash: for ".../x/b.apk" this gives
                                        // saveDir + "/b.apk". A URL without a slash makes
                                        // substring(-1) throw, and the catch below handles it.
                                        String apkFile = DownloadMgr.saveDir
                                                + downloadData.getFile()
                                                .substring(
                                                        downloadData
                                                                .getFile()
                                                                .lastIndexOf(
                                                                        "/"));
                                        if (FileUtil.exists(apkFile)) {
                                            // Casts the context to Activity, so the adapter must
                                            // be built with an Activity for this path.
                                            PackageUtil.openApk(
                                                    (Activity) context,
                                                    downloadData);
                                        } else {
                                            // When the downloaded file is gone, shows a toast and
                                            // restarts the download through the same network
                                            // check.
                                            ToastCustom
                                                    .makeText(
                                                            context,
                                                            Rm.string.text_65,
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                            showDownloadDialog(v, downloadData);
                                        }
                                    } else if ("open".equals(state)) {// 打开
                                        // Same file check as the install branch, so an "open" item
                                        // whose file was deleted is downloaded again.
                                        String apkFile = DownloadMgr.saveDir
                                                + downloadData.getFile()
                                                .substring(
                                                        downloadData
                                                                .getFile()
                                                                .lastIndexOf(
                                                                        "/"));
                                        if (FileUtil.exists(apkFile)) {
                                            PackageUtil.openApk(
                                                    (Activity) context,
                                                    downloadData);
                                        } else {
                                            ToastCustom
                                                    .makeText(
                                                            context,
                                                            Rm.string.text_65,
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                            showDownloadDialog(v, downloadData);
                                        }
                                    } else if ("pause".equals(state)) {// 暂停
                                        // The "pause" and "download" states both resume or start
                                        // through showDownloadDialog; a state that matches no
                                        // branch leaves the click with no effect.
                                        showDownloadDialog(v, downloadData);
                                    } else if ("download".equals(state)) {// 下载
                                        showDownloadDialog(v, downloadData);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.e(tag, e);
                            }
                        }
                    });
            listItemView.itemR.setTag(position + "");
            // Tapping the row body opens a web view for catid "9" items and the details screen for
            // all others.
            listItemView.itemR.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        DownloadData downloadData = downloadDatas.get(Integer
                                .valueOf((String) v.getTag()));
                        if (downloadData.getCatid().equals("9")) {
                            Intent intent = new Intent(context,
                                    WebViewActivity.class);
                            intent.putExtra("url", downloadData.getFile());
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context,
                                    DetailsActivity.class);
                            Bundle bundle = new Bundle();
                            // DownloadData is passed as a Serializable together with the list
                            // position taken from the tag.
                            bundle.putSerializable("downloadData", downloadData);
                            bundle.putInt("position", Integer
                                    .valueOf((String) (v.getTag())));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        LogUtil.e(tag, e);
                    }
                }
            });

            // The first three positions get their own badge images and every later row shares one;
            // the text shows the 1-based rank, so position 0 displays "1".
            if (position == 0) {
                listItemView.recommendFlag
                        .setImageResource(Rm.drawable.f_ranklist_01);
            } else if (position == 1) {
                listItemView.recommendFlag
                        .setImageResource(Rm.drawable.f_ranklist_02);
            } else if (position == 2) {
                listItemView.recommendFlag
                        .setImageResource(Rm.drawable.f_ranklist_03);
            } else {
                listItemView.recommendFlag
                        .setImageResource(Rm.drawable.f_ranklist_more);
            }
            listItemView.recommendFlag_text.setText(position + 1 + "");
        } catch (Exception e) {
            LogUtil.e(tag, e);
            // If inflation itself failed, an empty View is returned so the list never gets null.
            // Otherwise the view is returned, possibly only partly bound.
            if (convertView == null) {
                convertView = new View(context);
            }
        }
        return convertView;
    }

    /**
     * Starts the download straight away when the cached "nowifi" value is "off" or the network
     * type is "4". It shows a confirmation dialog when the value is "on". For any other value,
     * including null when nothing is cached, it does nothing.
     */
    private void showDownloadDialog(final View v,
                                    final DownloadData downloadData) {
        String nowifi = ACache.get(context).getAsString("nowifi");
        if ("off".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet(context))) {
            ((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
            downloadData.setState("downloading");
            ACache.get(context).put(downloadData.getId(), downloadData);
            // DownloadMgr runs on its own thread rather than the UI thread; its exceptions are
            // only logged there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new DownloadMgr(downloadData, context).start();
                    } catch (Exception e) {
                        LogUtil.e(tag, e);
                    }
                }
            }).start();
        } else if ("on".equals(nowifi)) {
            dialog = new Dialog(context, Rm.style.F_CustomDialog);
            // Not cancelable, so only the two buttons below close the dialog.
            dialog.setCancelable(false);
            dialog.setContentView(Rm.layout.f_custom_dialog);
            checkbox = (CheckBox) dialog.findViewById(Rm.id.checkbox);
            TextView dialog_button_ok = (TextView) dialog
                    .findViewById(Rm.id.dialog_button_ok);
            TextView dialog_button_cancel = (TextView) dialog
                    .findViewById(Rm.id.dialog_button_cancel);
            dialog_button_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v1) {
                    try {
                        ((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
                        downloadData.setState("downloading");
                        ACache.get(context).put(downloadData.getId(),
                                downloadData);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new DownloadMgr(downloadData, context)
                                            .start();
                                } catch (Exception e) {
                                    LogUtil.e(tag, e);
                                }
                            }
                        }).start();
                        // A ticked checkbox stores "off", so later calls start downloads without
                        // asking.
                        if (checkbox.isChecked()) {
                            ACache.get(context).put("nowifi", "off");
                        }
                        dialog.dismiss();
                        // Cleared after dismissal; the next call builds a new dialog.
                        dialog = null;
                    } catch (Exception e) {
                        LogUtil.e(tag, e);
                    }
                }
            });
            dialog_button_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Cancel only closes the dialog and leaves the item's state and icon as
                        // they were.
                        dialog.dismiss();
                        dialog = null;
                    } catch (Exception e) {
                        LogUtil.e(tag, e);
                    }
                }
            });
            dialog.show();
        }

    }

    /**
     * View holder attached to each inflated row through setTag, holding the widgets bound in
     * getView.
     */
    public final class ListItemView {
        public ProgressBar itemProgressBar;
        public RelativeLayout itemR;
        public ImageView downloadIcon;
        public ImageView icon;
        public TextView name;
        public ImageView recommendFlag;
        public TextView recommendFlag_text;
        public TextView downloadnum;
        public TextView size;
        public TextView adword;
    }
}
