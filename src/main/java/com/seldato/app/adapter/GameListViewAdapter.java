/*
 * Binds a list of DownloadData entries to list rows, each showing an icon, name, download count,
 * ad text, size, a badge and a state button. getView reuses inflated rows through a ListItemView
 * holder kept in the view's tag, and stores the row position as a string tag on the button and the
 * row so that click listeners can find their entry later. Button clicks branch on the entry's
 * state string: they pause through DownloadMgr, open a package, or go through showDownloadDialog.
 * That method either starts a download on a new thread or first asks in a dialog, depending on the
 * cached "nowifi" setting. Every state change is also written to ACache under the entry id.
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

public class GameListViewAdapter extends BaseAdapter {
	private static final String tag = GameListViewAdapter.class.getSimpleName();
	private Context context = null;
	private LayoutInflater listContainer;
	private List<DownloadData> downloadDatas = null;
	/**
	 * Holder for the row being bound; getView overwrites it on every call, so it only holds
	 * meaning during a single bind.
	 */
	private ListItemView listItemView = null;
	
	/**
	 * Sized once from getCount() in the constructor, so its length matches the list as it was at
	 * construction.
	 */
	private boolean[] hasChecked;
	/**
	 * Holds the confirm dialog while it is shown so its button listeners can dismiss it; reset to
	 * null after either button is pressed.
	 */
	private Dialog dialog;
	private CheckBox checkbox;
	
	public GameListViewAdapter(Context context, List<DownloadData> downloadDatas) {
		listContainer = LayoutInflater.from(context);
		this.context = context;
		this.downloadDatas = downloadDatas;
		// getCount() reads downloadDatas, so this must come after the list is assigned, and a null
		// list throws here.
		hasChecked = new boolean[getCount()];
	}

	public int getCount() {
		return downloadDatas.size();
	}

	/**
	 * Listeners resolve entries from the position tags, not from getItem or getItemId.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * ListView Item设置
	 */
	public final class ListItemView {
		public ProgressBar itemProgressBar;
		public RelativeLayout itemR;
		public ImageView		icon;
		public TextView		    name;
		public ImageView		recommendFlag;
		public TextView		    downloadnum;
		public TextView		    adword;
		public TextView			size;
		public ImageView		downloadIcon;
	}
	
	/**
	 * Any checkedID outside the array sized at construction throws ArrayIndexOutOfBoundsException.
	 */
	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			listItemView = null;
			// Views are inflated and looked up only for a new row; a recycled row reuses the
			// holder from its tag.
			if (convertView == null) {
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(Rm.layout.f_game_listview_item, null);
				
				listItemView.itemProgressBar = (ProgressBar) convertView.findViewById(Rm.id.itemProgressBar);
				listItemView.itemR = (RelativeLayout) convertView.findViewById(Rm.id.itemR);
				
				listItemView.icon = (ImageView) convertView.findViewById(Rm.id.icon);
				listItemView.name = (TextView) convertView.findViewById(Rm.id.name);
				listItemView.recommendFlag = (ImageView) convertView.findViewById(Rm.id.recommendFlag);
				listItemView.downloadnum = (TextView) convertView.findViewById(Rm.id.downloadnum);
				listItemView.adword = (TextView) convertView.findViewById(Rm.id.adword);
				listItemView.size = (TextView) convertView.findViewById(Rm.id.size);
				listItemView.downloadIcon = (ImageView) convertView.findViewById(Rm.id.downloadIcon);
				
				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			
			/******************** ImageView Start ********************/
			String icon = downloadDatas.get(position).getIcon();
			// The icon view's tag remembers the URL last requested, so a recycled row showing the
			// same icon skips reloading; a null URL always triggers a load.
			if(icon == null || !icon.equals(listItemView.icon.getTag())){
				listItemView.icon.setTag(icon);
				ImgCache.getImageLoader().displayImage(icon,
						listItemView.icon,
						ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}
			/******************** ImageView End ********************/
			listItemView.name.setText(downloadDatas.get(position).getName());
			// The count is followed by a suffix string resource, e.g. 120 plus that text.
			listItemView.downloadnum.setText(downloadDatas.get(position).getDownloadnum() + context.getResources().getString(Rm.string.text_64));
			listItemView.adword.setText(downloadDatas.get(position).getAdword());
			listItemView.size.setText(downloadDatas.get(position).getSize());
			// The position is stored as text, so row 3 gets "3"; the listeners parse it back when
			// clicked, so each click reaches the entry bound most recently.
			String downloadIcon = position+"";
			String itemProgressBar = position+"";
			listItemView.downloadIcon.setTag(downloadIcon);
			listItemView.itemProgressBar.setTag(itemProgressBar);
			
			//下载状态
			String state = downloadDatas.get(position).getState();
			// Entries with catid "9" get different count text and are drawn with the "open" icon;
			// this changes only the local variable, not the stored state.
			if(downloadDatas.get(position).getCatid().equals("9")) {
				listItemView.downloadnum.setText(Rm.string.text_72);
				state = "open";
			} 
			
			// Only the "downloading" state shows real progress; every other branch resets the bar
			// to 0 because a recycled row may still show progress from another entry.
			if("update".equals(state)) {
				//更新
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_update);
				listItemView.itemProgressBar.setProgress(0);
			} else if("downloading".equals(state)) {
				//下载中
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_downloading);
				listItemView.itemProgressBar.setProgress(downloadDatas.get(position).getProgress());
			} else if("install".equals(state)) {
				//安装
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_install);
				listItemView.itemProgressBar.setProgress(0);
			} else if("open".equals(state)) {
				//打开
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_open);
				listItemView.itemProgressBar.setProgress(0);
			} else if("pause".equals(state)) {
				//暂停
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_pause);
				listItemView.itemProgressBar.setProgress(0);
			} else {
				//下载
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_download);
				listItemView.itemProgressBar.setProgress(0);
			}
			
			//下载按钮监听
			listItemView.downloadIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The tag set during binding supplies the position; a non-numeric tag
						// throws and is caught below.
						int position = Integer.valueOf(((String)v.getTag()));
						final DownloadData downloadData = downloadDatas.get(position);
						
						//如果是网址
						if(downloadData.getCatid().equals("9")) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						} else {
							String state = downloadData.getState();
							if("update".equals(state)) {
								//更新
								showDownloadDialog(v, downloadData);
							} else if("downloading".equals(state)) {
								//下载中
								((ImageView)v).setImageResource(Rm.drawable.f_state_pause);
								// Stops the transfer, marks the entry paused and saves it under
								// its id so the paused state is kept in the cache.
								DownloadMgr.stop(downloadData.getId());
								downloadData.setState("pause");
								ACache.get(context).put(downloadData.getId(), downloadData);
							} else if("install".equals(state)) {
								//安装
								String apkFile = DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
								if(FileUtil.exists(apkFile)) {
									// The cast requires the adapter's context to be an Activity;
									// otherwise the ClassCastException is caught and logged.
									PackageUtil.openApk((Activity)context, downloadData);
								} else {
									// If the file is gone, a toast is shown and the download is
									// offered again.
									ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
									showDownloadDialog(v, downloadData);
								}
							} else if("open".equals(state)) {
								//打开
								String apkFile = DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
								if(FileUtil.exists(apkFile)) {
									PackageUtil.openApk((Activity)context, downloadData);
								} else {
									ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
									showDownloadDialog(v, downloadData);
								}
							} else if("pause".equals(state)) {
								//暂停
								showDownloadDialog(v, downloadData);
							} else if("download".equals(state)) {
								//下载
								showDownloadDialog(v, downloadData);
							}
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			
			//item监听
			listItemView.itemR.setTag(position+"");
			listItemView.itemR.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// A row click uses the same position tag as the button to pick its entry.
						final DownloadData downloadData = downloadDatas.get(Integer.valueOf(((String)v.getTag())));
						if(downloadData.getCatid().equals("9")) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						} else {
							Intent viewIntent = new Intent(context, DetailsActivity.class);
							Bundle bundle = new Bundle(); 
							bundle.putSerializable("downloadData", downloadData); 
							// The position is passed with the serialized entry so DetailsActivity
							// receives both.
							bundle.putInt("position", Integer.valueOf(((String)v.getTag())));
							viewIntent.putExtras(bundle);
							context.startActivity(viewIntent);
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			
			//是否推荐
			String jiso = downloadDatas.get(position).getJiao();
			// Values "0" to "3" select badge images; any other value, including null, falls back
			// to the same image as "0".
			if("0".equals(jiso)) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_non_icon);
			} else if("1".equals(jiso)) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_starting_icon);
			} else if("2".equals(jiso)) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_hot_icon);
			} else if("3".equals(jiso)) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_classics_icon);
			} else {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_non_icon);
			}
		} catch (Exception e) {
			// Any failure while binding is only logged, and whatever convertView holds at that
			// point is returned.
			LogUtil.e(tag, e);
		}
		
		return convertView;
	}
	
	/**
	 * 显示下载对话框, 或直接开始下载
	 */
	private void showDownloadDialog(final View v, final DownloadData downloadData) {
		// An "off" setting or a network value of "4" downloads at once, "on" asks first, and any
		// other setting on another network does nothing.
		String nowifi = ACache.get(context).getAsString("nowifi");
		if("off".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet(context))) {
			//下载
			((ImageView)v).setImageResource(Rm.drawable.f_state_downloading);
			
			// The entry is marked and saved before the thread starts, so the icon and the cache
			// show "downloading" right away.
			downloadData.setState("downloading");
			ACache.get(context).put(downloadData.getId(), downloadData);
			
			// DownloadMgr.start runs on its own thread, off the UI thread; its exceptions are
			// logged there.
			new Thread(new Runnable() {
				public void run() {
					try {
						new DownloadMgr(downloadData, context).start();
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			}).start();
		} else if("on".equals(nowifi)) {
			dialog = new Dialog(context, Rm.style.F_CustomDialog);
			// The dialog can't be cancelled with the back button, so only the two buttons close
			// it.
			dialog.setCancelable(false);
			dialog.setContentView(Rm.layout.f_custom_dialog);
			
			checkbox = (CheckBox)dialog.findViewById(Rm.id.checkbox);
			TextView dialog_button_ok = (TextView) dialog.findViewById(Rm.id.dialog_button_ok);
			TextView dialog_button_cancel = (TextView) dialog.findViewById(Rm.id.dialog_button_cancel);
			
			dialog_button_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v2) {
					try {
						//下载
						((ImageView)v).setImageResource(Rm.drawable.f_state_downloading);
						
						downloadData.setState("downloading");
						ACache.get(context).put(downloadData.getId(), downloadData);
						
						new Thread(new Runnable() {
							public void run() {
								try {
									new DownloadMgr(downloadData, context).start();
								} catch (Exception e) {
									LogUtil.e(tag, e);
								}
							}
						}).start();
						
						// Ticking the box saves "off", so later calls skip the dialog and download
						// directly.
						if(checkbox.isChecked()) {
							ACache.get(context).put("nowifi", "off");
						}
						
						dialog.dismiss();
						dialog = null;
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			
			dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Cancelling only closes the dialog; the entry's state and icon stay as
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
}
