/*
 * Binds a list of apps to ranked rows, each showing icon, name, download count, ad text, size, a
 * rank badge and a state-driven action button. getView reuses a ListItemView holder per row and
 * stores the row position as a string tag on the action button, progress bar and row layout, which
 * the click listeners parse back to index downloadDatas. Button clicks branch on the item's state
 * string; download-type actions go through showDownloadDialog, which either starts a DownloadMgr
 * on a new thread at once or asks first in a dialog. State changes are written into the shared
 * DownloadData objects and saved in ACache under the item id, so the next bind of that row
 * reflects them.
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

/**
 * 榜单－上升
 */
public class Ranklist4RiseListViewAdapter extends BaseAdapter {

	private final static String tag = Ranklist4RiseListViewAdapter.class.getSimpleName();
	/**
	 * Backs the row count and every row; click handlers change the state of these entries in
	 * place.
	 */
	private List<DownloadData> downloadDatas;
	private LayoutInflater listContainer;
	private Context context;
	/**
	 * Holds the confirmation dialog currently built by showDownloadDialog; its button listeners
	 * read this field and set it back to null after dismissing.
	 */
	private Dialog dialog;
	private CheckBox checkbox;
	/**
	 * Sized once from getCount() in the constructor, so hasChecked(int) throws
	 * ArrayIndexOutOfBoundsException for any index at or past the size the list had at
	 * construction.
	 */
	private boolean[] hasChecked;

	public Ranklist4RiseListViewAdapter(Context context, List<DownloadData> downloadDatas) {
		super();
		this.listContainer = LayoutInflater.from(context);
		this.context = context;
		this.downloadDatas = downloadDatas;
		// This must follow the assignment of downloadDatas, because getCount reads that list.
		this.hasChecked = new boolean[getCount()];
	}

	public int getCount() {

		return downloadDatas.size();
	}

	/**
	 * Returns null, and getItemId returns 0, so callers must read items from the list passed in,
	 * not through these methods.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	/**
	 * Shared field reassigned on every getView call, so it only points at the holder of the row
	 * being bound.
	 */
	private ListItemView listItemView;

	public View getView(int position, View convertView, ViewGroup parent) {

		try {

			listItemView = null;

			// Inflates and looks up child views only for a new row; recycled rows get their holder
			// back from the view tag.
			if (convertView == null) {

				listItemView = new ListItemView(); // 创建一个ListItemView

				convertView = listContainer.inflate(Rm.layout.f_ranklist4rise_listview_item, null);

				// 获取控件对象
				listItemView.itemProgressBar = (ProgressBar) convertView.findViewById(Rm.id.itemProgressBar);
				listItemView.itemR = (RelativeLayout) convertView.findViewById(Rm.id.itemR);
				listItemView.icon = (ImageView) convertView.findViewById(Rm.id.icon);
				listItemView.name = (TextView) convertView.findViewById(Rm.id.name);
				listItemView.recommendFlag = (ImageView) convertView.findViewById(Rm.id.recommendFlag);
				listItemView.recommendFlag_text = (TextView) convertView.findViewById(Rm.id.recommendFlag_text);
				listItemView.downloadnum = (TextView) convertView.findViewById(Rm.id.downloadnum);
				listItemView.adword = (TextView) convertView.findViewById(Rm.id.adword);
				listItemView.size = (TextView) convertView.findViewById(Rm.id.size);
				listItemView.downloadIcon = (ImageView) convertView.findViewById(Rm.id.downloadIcon);

				convertView.setTag(listItemView);

			} else {

				listItemView = (ListItemView) convertView.getTag();

			}

			// 设置应用的图标
			String icon = downloadDatas.get(position).getIcon();
			// Skips the image load when a recycled ImageView already shows this URL; a null icon
			// always goes to the loader.
			if (icon == null || !icon.equals(listItemView.icon.getTag())) {
				listItemView.icon.setTag(icon);
				ImgCache.getImageLoader().displayImage(icon, listItemView.icon, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}

			// 应用的名字
			String str = downloadDatas.get(position).getName();
			listItemView.name.setText(str);

			// 设置显示次数
			str = downloadDatas.get(position).getDownloadnum();
			// Appends a string resource after the raw count text.
			listItemView.downloadnum.setText(str + context.getResources().getString(Rm.string.text_64));

			// 设置广告语
			str = downloadDatas.get(position).getAdword();
			listItemView.adword.setText(str);

			// 应用的大小
			str = downloadDatas.get(position).getSize();
			listItemView.size.setText(str);

			// Stores the position as a string because the listeners read it back with
			// Integer.valueOf at click time.
			String downloadIcon = position + "";
			String itemProgressBar = position + "";
			listItemView.downloadIcon.setTag(downloadIcon);
			listItemView.itemProgressBar.setTag(itemProgressBar);

			String state = downloadDatas.get(position).getState();
			// Items with catid "9" always show the text_72 string in place of the count and are
			// drawn as "open", whatever their stored state.
			if (downloadDatas.get(position).getCatid().equals("9")) {
				listItemView.downloadnum.setText(Rm.string.text_72);
				state = "open";
			}
			// Only "downloading" shows the stored progress; every other branch resets the bar to 0
			// so a recycled row drops its old value. Null or unknown states show the download
			// icon.
			if ("update".equals(state)) { // 更新
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_update);
				listItemView.itemProgressBar.setProgress(0);
			} else if ("downloading".equals(state)) { // 下载中
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_downloading);
				listItemView.itemProgressBar.setProgress(downloadDatas.get(position).getProgress());
			} else if ("install".equals(state)) { // 安装
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_install);
				listItemView.itemProgressBar.setProgress(0);
			} else if ("open".equals(state)) { // 打开
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_open);
				listItemView.itemProgressBar.setProgress(0);
			} else if ("pause".equals(state)) { // 继续下载
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_pause);
				listItemView.itemProgressBar.setProgress(0);
			} else { // 下载
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_download);
				listItemView.itemProgressBar.setProgress(0);
			}

			listItemView.downloadIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					try {
						int position = Integer.valueOf((String) v.getTag()); // 点击的位置
						final DownloadData downloadData = downloadDatas.get(position);
						// Opens the item's file field as a URL in WebViewActivity instead of any
						// download action.
						if (downloadData.getCatid().equals("9")) {
							Intent intent = new Intent();
							intent.setClass(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						} else {
							String state = downloadData.getState();
							if ("update".equals(state)) { // 更新(下载)
								showDownloadDialog(v, downloadData);
							} else if ("downloading".equals(state)) { // 下载中(暂停)
								((ImageView) v).setImageResource(Rm.drawable.f_state_pause);
								// Stops the transfer, marks it "pause" and saves it in ACache so
								// the paused state outlasts this view.
								DownloadMgr.stop(downloadData.getId());
								downloadData.setState("pause");
								ACache.get(context).put(downloadData.getId(), downloadData);
							} else if ("install".equals(state)) { // 安装
								// 判断文件是否存在
								String apkFile = DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
								// The local path is saveDir plus the file's last path segment with
								// its leading slash, e.g. "a/b/app.apk" gives saveDir +
								// "/app.apk".
								if (FileUtil.exists(apkFile)) {
									// Casts the context, so this adapter must be built with an
									// Activity for install or open to work.
									PackageUtil.openApk((Activity) context, downloadData);
								} else {
									// When the file is gone, shows a toast and restarts the
									// download flow.
									ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
									// 下载
									showDownloadDialog(v, downloadData);
								}
							} else if ("open".equals(state)) { // 打开
								// 判断文件是否存在
								String apkFile = DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
								if (FileUtil.exists(apkFile)) {
									PackageUtil.openApk((Activity) context, downloadData);
								} else {
									ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
									// 下载
									showDownloadDialog(v, downloadData);
								}
							} else if ("pause".equals(state)) { // 继续下载(下载)
								// Paused and not-yet-downloaded items both go through
								// showDownloadDialog; a click on any other state string does
								// nothing.
								showDownloadDialog(v, downloadData);
							} else if ("download".equals(state)) { // 下载
								showDownloadDialog(v, downloadData);
							}
						}
					} catch (Exception e) {
						// Errors from this click are only logged.
						LogUtil.e(tag, e);
					}
				}
			});

			listItemView.itemR.setTag(position + "");
			listItemView.itemR.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Reads the position from the row tag set during bind, so it matches the
						// row's current data.
						DownloadData downloadData = downloadDatas.get(Integer.valueOf((String) v.getTag()));
						if (downloadData.getCatid().equals("9")) {
							Intent intent = new Intent();
							intent.setClass(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(context, DetailsActivity.class);
							Bundle bundle = new Bundle();
							// Passes both the item and its position to DetailsActivity.
							bundle.putSerializable("downloadData", downloadData);
							bundle.putInt("position", Integer.valueOf((String) v.getTag()));
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

			// 设置推荐标识
			if (position == 0) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_ranklist_01);
			} else if (position == 1) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_ranklist_02);
			} else if (position == 2) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_ranklist_03);
			} else {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_ranklist_more);
			}
			listItemView.recommendFlag_text.setText((position + 1) + "");

		} catch (Exception e) {
			// Any failure is logged and the row is returned as far as it was bound.
			LogUtil.e(tag, e);
		}

		return convertView;

	}

	/**
	 * View holder kept in each row's tag so rebinding skips findViewById.
	 */
	public final class ListItemView { // 自定义控件集合

		public RelativeLayout itemR;
		public ProgressBar itemProgressBar;
		public ImageView icon;
		public TextView name;
		public ImageView recommendFlag;
		public TextView recommendFlag_text;
		public TextView downloadnum;
		public TextView adword;
		public TextView size;
		public ImageView downloadIcon;
	}

	/**
	 * Reads the cached "nowifi" flag: "off", or a getNet result of "4", starts the download at
	 * once; "on" asks first; any other value, including a missing entry, starts nothing.
	 */
	private void showDownloadDialog(final View v, final DownloadData downloadData) {
		String nowifi = ACache.get(context).getAsString("nowifi"); // 是否提示可用无WIFI下载
		if ("off".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet(context))) { // 已关闭提示或网络类型为4时直接下载
			((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
			// State is set and saved before the thread starts, so a rebind during the download
			// shows the downloading icon.
			downloadData.setState("downloading");
			ACache.get(context).put(downloadData.getId(), downloadData);
			// DownloadMgr.start runs on a new thread instead of the UI thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						new DownloadMgr(downloadData, context).start();
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			}).start();
		} else if ("on".equals(nowifi)) {
			// Non-cancelable, so only the two buttons can close it.
			dialog = new Dialog(context, Rm.style.F_CustomDialog);
			dialog.setCancelable(false);
			dialog.setContentView(Rm.layout.f_custom_dialog);
			checkbox = (CheckBox) dialog.findViewById(Rm.id.checkbox);
			TextView dialog_button_ok = (TextView) dialog.findViewById(Rm.id.dialog_button_ok);
			TextView dialog_button_cancel = (TextView) dialog.findViewById(Rm.id.dialog_button_cancel);
			dialog_button_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v2) {
					try {
						((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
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
						// A checked box writes "off", so later calls skip this dialog and download
						// at once.
						if (checkbox.isChecked()) {
							ACache.get(context).put("nowifi", "off");
						}
						dialog.dismiss();
						dialog = null;
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			// Cancelling leaves the item's state and icon unchanged.
			dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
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
