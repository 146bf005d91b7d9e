/*
 * Binds a list of download records to rows that show icon, name, progress, size, time left and
 * speed, and turns taps on each row's state icon into download actions. getView reuses row views
 * through the ListItemView holder. It stores the row position as a string tag on the clickable
 * views, and the listeners read that tag back to find the record. Row clicks, long clicks and
 * checkbox changes are not acted on here; they are posted as Messages to the supplied Handler,
 * with the position in arg1 and a code in what. Starting a download goes through
 * showDownloadDialog, which reads the cached "nowifi" value to decide whether to start at once or
 * ask first, and each state change is written to ACache under the record id.
 */
package com.seldato.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.activity.DetailsActivity;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.progressbar.DownloadProgressBar;
import com.seldato.app.util.FileUtil;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.seldato.app.util.PhoneInfoUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.List;

public class DownloadingListViewAdapter extends BaseAdapter
{

    private static final String tag = DownloadingListViewAdapter.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of this adapter. When true, each row bound
     * afterwards shows its checkbox in place of the state icon; rows already on screen change only
     * when they are bound again.
     */
    public  static  boolean checkEnble = false;
    /**
     * Set by a long click and cleared by the next click or a cancelled touch. Because the
     * long-click listener returns false, Android still delivers a click after it, and this flag
     * lets the click listener skip opening the details screen for that one click.
     */
    private boolean isLongOnclick = false;
    private LayoutInflater listContainer;
    private Context context;
    private List<DownloadData> downloadDatas;
    private boolean[] hasChecked;
    /**
     * Holder for the row currently being bound, overwritten on every getView call; the listeners
     * read positions from view tags, not from this field.
     */
    private ListItemView listItemView;
    private Handler mHandler;
    /**
     * The checkbox and dialog fields are set when the confirmation dialog is built, read by its
     * buttons, and the dialog is set back to null when dismissed.
     */
    private CheckBox checkbox;
    private Dialog dialog;

    public DownloadingListViewAdapter(Context context, List<DownloadData> downloadDatas, Handler mHandler)
    {
        this.listContainer = LayoutInflater.from(context);
        this.context = context;
        this.downloadDatas = downloadDatas;
        this.mHandler = mHandler;
        // Sized from the list length at construction only, so records added to the list later have
        // no entry here.
        this.hasChecked = new boolean[getCount()];
    }

    public int getCount()
    {
        return downloadDatas.size();
    }

    /**
     * getItem and getItemId return null and 0 for any position, so callers look records up in
     * downloadDatas by position themselves.
     */
    public Object getItem(int arg0)
    {
        return null;
    }

    public long getItemId(int arg0)
    {
        return 0;
    }

    public boolean hasChecked(int checkedID)
    {
        // Throws ArrayIndexOutOfBoundsException when checkedID is not below the length fixed in
        // the constructor.
        return hasChecked[checkedID];
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        try
        {
            listItemView = null;

            // Child views are looked up only when a new row is inflated; a recycled row gets its
            // holder back from its tag.
            if (convertView == null)
            {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(Rm.layout.f_fragment_downloading_ltem, null);
                listItemView.itemR = (RelativeLayout) convertView.findViewById(Rm.id.itemR);
                listItemView.icon = (ImageView) convertView.findViewById(Rm.id.icon);
                listItemView.name = (TextView) convertView.findViewById(Rm.id.name);
                listItemView.progress = (TextView) convertView.findViewById(Rm.id.progress);
                listItemView.progressBar = (DownloadProgressBar) convertView.findViewById(Rm.id.progressBar);
                listItemView.timeLeft = (TextView) convertView.findViewById(Rm.id.timeLeft);
                listItemView.speed = (TextView) convertView.findViewById(Rm.id.speed);
                listItemView.size = (TextView) convertView.findViewById(Rm.id.size);
                listItemView.downloadIcon = (ImageView) convertView.findViewById(Rm.id.downloadIcon);
                listItemView.checkbox = (CheckBox) convertView.findViewById(Rm.id.checkbox);
                convertView.setTag(listItemView);
            }
            else
            {
                listItemView = (ListItemView) convertView.getTag();
            }

            String iconUrl = downloadDatas.get(position).getIcon();
            // The icon tag remembers which URL was last requested, so a recycled row that already
            // shows the same icon skips the loader. A null URL never equals the tag, so it is
            // always passed to the loader.
            if (iconUrl == null || !iconUrl.equals(listItemView.icon.getTag()))
            {
                listItemView.icon.setTag(iconUrl);
                ImgCache.getImageLoader().displayImage(iconUrl, listItemView.icon, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
            }

            listItemView.name.setText(downloadDatas.get(position).getName());
            listItemView.progress.setText(downloadDatas.get(position).getProgress() + "%");
            listItemView.progressBar.setProgress(downloadDatas.get(position).getProgress());

            // Size text such as "12.5MB" is lower-cased to "12.5mb", and every "m" and "b" is
            // removed, leaving "12.5" to parse as megabytes.
            float sunSize = Float.valueOf(downloadDatas.get(position).getSize().toLowerCase().replace("m" , "").replace("b" , ""));
            // Downloaded amount from the percentage, e.g. progress 40 of 12.5 gives 5.0, shown as
            // "5.0/12.5m".
            float progressSize = downloadDatas.get(position).getProgress() * sunSize / 100f;
            listItemView.size.setText(progressSize + "/" + sunSize + "m");

            // Tags are rewritten on every bind so that listeners on a recycled view act on the
            // record now at that position.
            listItemView.checkbox.setTag(position + "");
            if (checkEnble)
            {
                listItemView.downloadIcon.setVisibility(View.GONE);
                listItemView.checkbox.setVisibility(View.VISIBLE);
            }
            else
            {
                listItemView.downloadIcon.setVisibility(View.VISIBLE);
                listItemView.checkbox.setVisibility(View.GONE);
            }
            // On a recycled row the checkbox still has the previous bind's listener, and its tag
            // already holds the new position. If the checked state changes here, a what=2 message
            // is sent for this position with the stored value.
            listItemView.checkbox.setChecked(downloadDatas.get(position).isChecked());

            listItemView.downloadIcon.setTag(position + "");
            String state = downloadDatas.get(position).getState();
            // The state string picks the icon and which text fields show; any state not listed
            // falls to the last branch, which uses the download icon and hides both texts.
            if ("update".equals(state)){
                listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_update);
                listItemView.timeLeft.setVisibility(View.INVISIBLE);
                listItemView.speed.setVisibility(View.INVISIBLE);
            }
            else if ("downloading".equals(state)){
                listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_downloading);
                listItemView.timeLeft.setVisibility(View.VISIBLE);
                listItemView.speed.setVisibility(View.VISIBLE);
                // Remaining megabytes times 1024 divided by speed gives seconds, e.g. (12.5 - 5.0)
                // * 1024 / 256 = 30, shown as the text_68 string followed by "30s".
                listItemView.timeLeft.setText(context.getResources().getString(Rm.string.text_68)  + (int)(1024 * (sunSize - progressSize) / downloadDatas.get(position).getSpeed()) + "s");
                listItemView.timeLeft.setTextColor(Color.parseColor("#969696"));
                listItemView.speed.setText(downloadDatas.get(position).getSpeed() + " k/s");
            }
            else if ("install".equals(state)){
                listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_install);
                listItemView.timeLeft.setVisibility(View.VISIBLE);
                listItemView.speed.setVisibility(View.INVISIBLE);
                // This setText overload takes a string resource id, so the text comes from
                // resources rather than from the record.
                listItemView.timeLeft.setText(Rm.string.text_69);
                listItemView.timeLeft.setTextColor(Color.parseColor("#969696"));
                listItemView.speed.setText(downloadDatas.get(position).getSpeed() + " k/s");
            }
            else if ("open".equals(state)){
                listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_open);
                listItemView.timeLeft.setVisibility(View.VISIBLE);
                listItemView.speed.setVisibility(View.INVISIBLE);
                listItemView.timeLeft.setText(Rm.string.text_70);
                listItemView.timeLeft.setTextColor(Color.parseColor("#969696"));
                listItemView.speed.setText(downloadDatas.get(position).getSpeed() + " k/s");
            }
            else if ("pause".equals(state)){
                listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_pause);
                listItemView.timeLeft.setVisibility(View.VISIBLE);
                listItemView.speed.setVisibility(View.INVISIBLE);
                listItemView.timeLeft.setText(Rm.string.text_71);
                // Only the paused state shows this text in red; the other states use grey.
                listItemView.timeLeft.setTextColor(Color.parseColor("#CA0000"));
                listItemView.speed.setText(downloadDatas.get(position).getSpeed() + " k/s");
            }
            else{
                listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_download);
                listItemView.timeLeft.setVisibility(View.INVISIBLE);
                listItemView.speed.setVisibility(View.INVISIBLE);
            }

            // Listeners are replaced on every bind, so a recycled view never keeps the previous
            // record's handler.
            listItemView.downloadIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // The position is read from the tag and shadows the final parameter, so it
                        // follows whatever position the view was last bound to.
                        int position = Integer.valueOf(view.getTag() + "");
                        final DownloadData downloadData = downloadDatas.get(position);
                        String state = downloadData.getState();
                        if ("update".equals(state)){
                            showDownloadDialog(view, downloadData);
                        }
                        else if ("downloading".equals(state)){
                            ((ImageView) view).setImageResource(Rm.drawable.f_state_pause);
                            // Stops the transfer, shows the paused icon at once, and persists
                            // "pause" so that rebinding and later reads of the cache agree.
                            DownloadMgr.stop(downloadData.getId());
                            downloadData.setState("pause");
                            ACache.get(context).put(downloadData.getId(), downloadData);
                        }
                        else if ("install".equals(state)){
                            // Joins the save directory with the last path segment of the record's
                            // file, slash included, e.g. "a/b/app.apk" gives saveDir + "/app.apk".
                            String file =  DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
                            if (FileUtil.exists(file)){
                                PackageUtil.openApk((Activity) context, downloadData);
                            }else{
                                ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
                                // When the file is gone, a toast is shown and the record is
                                // downloaded again through the same path as a new download.
                                showDownloadDialog(view, downloadData);
                            }
                        }
                        else if ("open".equals(state)) {
                            String file =  DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
                            if (FileUtil.exists(file)){
                                PackageUtil.openApk((Activity) context, downloadData);
                            }else{
                                ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
                                showDownloadDialog(view, downloadData);
                            }
                        }
                        else if ("pause".equals(state)){
                            showDownloadDialog(view, downloadData);
                        }
                        else if ("download".equals(state)){
                            showDownloadDialog(view, downloadData);
                        }
                    }catch (Exception e){
                        LogUtil.e(tag, e);
                    }
                }
            });

            listItemView.itemR.setTag(position + "");
            listItemView.itemR.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    try{
                        // In check mode a tap posts what=3 with the position and does not open the
                        // details screen.
                        if (checkEnble){
                            Message message = new Message();
                            message.arg1 = Integer.valueOf(v.getTag() + "");
                            message.what = 3;
                            mHandler.sendMessage(message);
                        }else if (!isLongOnclick){
                            DownloadData  downloadData = downloadDatas.get(Integer.valueOf(v.getTag() + ""));
                            Intent intent = new Intent(context, DetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("downloadData", downloadData);
                            bundle.putInt("position", Integer.valueOf(v.getTag() + ""));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                        // Cleared after every click, so a long click suppresses only the one click
                        // that follows it.
                        isLongOnclick = false;
                    }catch (Exception e){
                        LogUtil.e(tag, e);
                    }
                }
            });

            listItemView.itemR.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    try{
                        isLongOnclick = true;
                        Message message = new Message();
                        message.arg1 = Integer.valueOf(v.getTag() + "");
                        // what=1 tells the handler that the row at arg1 was long-pressed.
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }catch (Exception e){
                        LogUtil.e(tag, e);
                    }
                    return false;
                }
            });

            listItemView.itemR.setOnTouchListener(new View.OnTouchListener(){
                public boolean onTouch(View v, MotionEvent event){
                    try{
                        switch ( event.getAction()){
                            case  MotionEvent.ACTION_CANCEL:
                                // A cancelled gesture (for example one taken over by list
                                // scrolling) gets no click, so the flag is reset here; otherwise
                                // the next real tap would be swallowed.
                                isLongOnclick = false;
                              break;
                        }
                    }catch (Exception e){
                        LogUtil.e(tag, e);
                    }
                    // Returning false leaves the view's own touch handling in place, so click and
                    // long-click detection still run.
                    return false;
                }
            });

            listItemView.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean checked)
                {
                    try{
                        Message message = new Message();
                        message.arg1 = Integer.valueOf(buttonView.getTag() + "");
                        // arg2 is 0 when the box became checked and 1 when it became unchecked;
                        // what=2 marks a checkbox change.
                        message.arg2 = (checked ? 0 : 1);
                        message.what = 2;
                        mHandler.sendMessage(message);
                    }catch (Exception e){
                        LogUtil.e(tag, e);
                    }
                }
            });
        }catch (Exception e){
            // Any failure while binding is logged, and the view is returned as far as it was
            // bound; if inflation itself failed, null is returned.
            LogUtil.e(tag, e);
        }
        return convertView;
    }

    private void showDownloadDialog(final View view, final DownloadData downloadData) {

        // nowifi 为 off 或当前网络为 "4" 时直接下载，nowifi 为 on 时先弹窗确认
        String nowifi = ACache.get( context).getAsString("nowifi");
        // A "nowifi" value other than "off" or "on", including null when nothing is cached, starts
        // nothing unless the network check matches, and no dialog is shown.
        if ("off".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet( context))){

            ((ImageView) view).setImageResource(Rm.drawable.f_state_downloading);
            // The state is set and cached before the worker thread starts, so rebinding shows the
            // row as downloading even before DownloadMgr reports progress.
            downloadData.setState("downloading");
            ACache.get( context).put(downloadData.getId(), downloadData);
            // DownloadMgr is built and started on a new thread, off the UI thread; failures there
            // are only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        DownloadMgr downThread = new DownloadMgr(downloadData, context);
                        downThread.start();
                    }catch (Exception e){
                        LogUtil.e(tag, e);
                    }
                }
            }).start();

        }else if ("on".equals(nowifi)){

            dialog = new Dialog( context, Rm.style.F_CustomDialog);
            // Not cancelable, so only the two buttons close it, and each one clears the dialog
            // field.
            dialog.setCancelable(false);
            dialog.setContentView(Rm.layout.f_custom_dialog);
            checkbox = (CheckBox) dialog.findViewById(Rm.id.checkbox);
            TextView dialog_button_ok = (TextView) dialog.findViewById(Rm.id.dialog_button_ok);
            TextView dialog_button_cancel = (TextView) dialog.findViewById(Rm.id.dialog_button_cancel);

            dialog_button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        ((ImageView) view).setImageResource(Rm.drawable.f_state_downloading);
                        downloadData.setState("downloading");
                        ACache.get( context).put(downloadData.getId(), downloadData);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    DownloadMgr downThread = new DownloadMgr(downloadData, context);
                                    downThread.start();
                                }catch (Exception e){
                                    LogUtil.e(tag, e);
                                }
                            }
                        }).start();

                        // Ticking the dialog's checkbox caches "nowifi" as "off", so later
                        // downloads start without asking.
                        if (checkbox.isChecked()){
                            ACache.get( context).put("nowifi","off");
                        }

                        dialog.dismiss();
                        dialog = null;

                    }catch (Exception e){
                        LogUtil.e(tag, e);
                    }
                }
            });

            dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        dialog.dismiss();
                        dialog = null;
                    }catch (Exception e){
                        LogUtil.e(tag, e);
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * View holder kept in the row view's tag, so findViewById runs once per inflated row rather
     * than on every bind.
     */
    public final class ListItemView
    {
        public RelativeLayout itemR;
        public ImageView icon;
        public TextView name;
        public TextView progress;
        public DownloadProgressBar progressBar;
        public TextView timeLeft;
        public TextView speed;
        public TextView size;
        public ImageView downloadIcon;
        public CheckBox checkbox;
    }
}
