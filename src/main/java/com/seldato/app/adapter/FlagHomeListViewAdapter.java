/*
 * Fills each row of the home app list from a list of DownloadData, showing icon, name, download
 * count, ad text, size, a recommendation badge, and a state icon with a progress bar. Each row's
 * download icon and background hold the row position as a String tag, and their click listeners
 * parse that tag to find the DownloadData. A click on the download icon acts on the item's state
 * string: web items (catid "9") open WebViewActivity, "downloading" stops the DownloadMgr, and
 * install/open launch the saved APK through PackageUtil. Other states go through
 * showDownloadDialog, which either starts a DownloadMgr on a new thread at once or first asks
 * through a dialog, depending on the cached "nowifi" value. State changes made here are written to
 * ACache under the item id.
 */
package com.seldato.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 
 * 首页app列表ListView
 * 
 */
public class FlagHomeListViewAdapter extends BaseAdapter {

	// LogUtil打印标签
	private static final String tag = FlagHomeListViewAdapter.class
			.getSimpleName();
	private Context context;
	private LayoutInflater listContainer;
	/**
	 * The list is held by reference, so getCount and every lookup by position read its current
	 * contents.
	 */
	private List<DownloadData> downloadDatas;
	private boolean[] hasChecked;
	/**
	 * Kept as a field so the OK and Cancel listeners created in showDownloadDialog can dismiss the
	 * same dialog and read its checkbox.
	 */
	private Dialog dialog;// 警告提示框
	private CheckBox checkbox;
	/**
	 * Shared across getView calls and reassigned at the start of each one, so it only refers to
	 * the row being bound at that moment.
	 */
	private ListItemView listItemView;

	/**
	 * 实例化控件
	 * 
	 */
	public final class ListItemView {
		public ProgressBar itemProgressBar;
		public RelativeLayout itemR;// item总背景
		public ImageView icon;
		public TextView name;
		public ImageView recommendFlag;// 推荐标示
		public TextView downloadnum;
		public TextView adword;
		public TextView size;
		public ImageView downloadIcon;
	}

	/**
	 * 首页app列表ListViewAdapter
	 * 
	 * @param context
	 * @param downloadDatas
	 */
	public FlagHomeListViewAdapter(Context context,
			List<DownloadData> downloadDatas) {
		this.listContainer = LayoutInflater.from(context);
		this.context = context;
		this.downloadDatas = downloadDatas;
		// 初始化选中集合
		this.hasChecked = new boolean[getCount()];
	}

	@Override
	public int getCount() {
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

	/**
	 * 选中
	 * 
	 */
	public boolean hasChecked(int checkedID) {
		// The flag array is sized from the list length at construction, so an index at or beyond
		// that length throws ArrayIndexOutOfBoundsException.
		return hasChecked[checkedID];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			listItemView = null;
			// The row layout is inflated and searched only once, and the holder is stored as the
			// view's tag, so a recycled row only needs getTag.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(
						Rm.layout.f_flaghome_listview_item, null);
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
				listItemView.downloadnum = (TextView) convertView
						.findViewById(Rm.id.downloadnum);
				listItemView.adword = (TextView) convertView
						.findViewById(Rm.id.adword);
				listItemView.size = (TextView) convertView
						.findViewById(Rm.id.size);
				listItemView.downloadIcon = (ImageView) convertView
						.findViewById(Rm.id.downloadIcon);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// 图片
			String icon = downloadDatas.get(position).getIcon();
			// The icon's tag holds the URL last requested for this ImageView, so a recycled row
			// showing the same icon skips a reload. A null URL always goes to displayImage.
			if (icon == null || !icon.equals(listItemView.icon.getTag())) {
				listItemView.icon.setTag(icon);
				ImgCache.getImageLoader().displayImage(icon, listItemView.icon,
						ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}

			// 名称
			listItemView.name.setText(downloadDatas.get(position).getName());
			// 下载量
			listItemView.downloadnum.setText(downloadDatas.get(position)
					.getDownloadnum()
					+ context.getResources().getString(Rm.string.text_64));
			// 广告语
			listItemView.adword.setText(downloadDatas.get(position).getAdword());
			// 大小
			listItemView.size.setText(downloadDatas.get(position).getSize());

			// 下载图标和进度条都以位置作为Tag
			String downloadIcon = "" + position;
			// The click listeners read these tags back with Integer.valueOf, so they must stay
			// decimal position strings.
			String itemProgressBar = "" + position;
			listItemView.downloadIcon.setTag(downloadIcon);
			listItemView.itemProgressBar.setTag(itemProgressBar);

			// 下载状态;
			String state = downloadDatas.get(position).getState();
			// catid为9的是网页项
			if (downloadDatas.get(position).getCatid().equals("9")) {
				// Web items show a string resource instead of the download count. Only the local
				// state is forced to "open", so the item's stored state is left unchanged.
				listItemView.downloadnum.setText(Rm.string.text_72);
				// 跳过状态判断.直接点击打开
				state = "open";
			}
			// state:download,downloading,install,pause,update,open;
			if ("update".equals(state)) {
				// Only "downloading" shows real progress. Every other branch resets the bar to 0
				// so a recycled row does not keep an old value. Null or unknown states fall
				// through to the download icon.
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_update);
				listItemView.itemProgressBar.setProgress(0);// 重置
			} else if ("downloading".equals(state)) {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_downloading);
				listItemView.itemProgressBar.setProgress(downloadDatas.get(position).getProgress());// 显示当前下载进度
			} else if ("install".equals(state)) {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_install);
				listItemView.itemProgressBar.setProgress(0);// 重置
			} else if ("open".equals(state)) {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_open);
				listItemView.itemProgressBar.setProgress(0);// 重置
			} else if ("pause".equals(state)) {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_pause);
				listItemView.itemProgressBar.setProgress(0);// 重置
			} else {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_download);
				listItemView.itemProgressBar.setProgress(0);// 重置
			}

			// 下载图标
			listItemView.downloadIcon.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					try {

						// The position is read from the clicked view's tag, and this variable
						// shadows the getView parameter.
						final int position = Integer.valueOf((String)v.getTag());
						final DownloadData downloadData = downloadDatas.get(position);

						// catid为9的是网页项
						if (downloadData.getCatid().equals("9")) {
							// 跳转网页
							Intent intent = new Intent(context,WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						} else {

							// 获取下载状态;
							String state = downloadData.getState();
							// state:download,downloading,install,pause,update,open;
							// 1:检测更新
							if ("update".equals(state)) {
								// An update goes through the same network check and confirmation
								// as a new download.
								showDownloadDialog(v, downloadData);
							}
							// 2:点击暂停
							else if ("downloading".equals(state)) {
								((ImageView) v)
										.setImageResource(Rm.drawable.f_state_pause);// 设置为暂停状态
								// The download is stopped by id, then the item is marked "pause"
								// and saved to ACache so the state survives a rebuild of the list.
								DownloadMgr.stop(downloadData.getId());
								// 暂停成功,改变状态为暂停模式
								downloadData.setState("pause");
								ACache.get(context).put(downloadData.getId(),
										downloadData);
							}
							// 3:点击安装
							else if ("install".equals(state)) {
								// 检测文件存在与否
								String apkFile = DownloadMgr.saveDir
										+ downloadData.getFile().substring(
												downloadData.getFile()
														.lastIndexOf("/"));
								// 文件存在安装
								if (FileUtil.exists(apkFile)) {
									// apkFile is saveDir plus the file URL from its last "/"
									// onward, so ".../x/app.apk" gives saveDir + "/app.apk". The
									// Activity cast needs an Activity context, or the exception is
									// caught and logged below.
									PackageUtil.openApk((Activity) context,
											downloadData);
								} else {
									// When the APK is not on disk, a message is shown and the
									// download is offered again.
									ToastCustom.makeText(context,
											Rm.string.text_65,
											0).show();
									// 重新下载
									showDownloadDialog(v, downloadData);
								}

							}
							// 4:点击打开
							else if ("open".equals(state)) {
								// 检测文件存在与否
								String apkFile = DownloadMgr.saveDir
										+ downloadData.getFile().substring(
												downloadData.getFile()
														.lastIndexOf("/"));
								// 文件存在安装
								if (FileUtil.exists(apkFile)) {
									// Same check as the install branch: open the saved APK if it
									// exists, otherwise re-download.
									PackageUtil.openApk((Activity) context,
											downloadData);
								} else {
									ToastCustom.makeText(context,
											Rm.string.text_65,
											0).show();
									// 重新下载
									showDownloadDialog(v, downloadData);
								}
							}
							// 开始/继续下载
							else if ("pause".equals(state)) {
								// "pause" and "download" both resume or start through
								// showDownloadDialog. A null or unrecognised state does nothing.
								showDownloadDialog(v, downloadData);
							}
							// 6:点击下载
							else if ("download".equals(state)) {
								showDownloadDialog(v, downloadData);
							}

						}

					} catch (Exception e) {
						// Catches failures such as a malformed tag or a failed Activity cast, so a
						// click cannot crash the list.
						LogUtil.e(tag, e);
					}

				}
			});

			// item总Tag
			listItemView.itemR.setTag("" + position);
			// 跳转Item详情总体点击事件
			listItemView.itemR.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						// The background tag is the same position string used for the download
						// icon.
						DownloadData mdownloadData = downloadDatas.get(Integer
								.valueOf((String) v.getTag()));
						// catid为9的是网页项
						if (mdownloadData.getCatid().equals("9")) {
							// 跳转网页
							Intent intent = new Intent(context,WebViewActivity.class);
							intent.putExtra("url", mdownloadData.getFile());
							context.startActivity(intent);
						} else {
							// 跳转应用详情界面
							Intent intent = new Intent(context,DetailsActivity.class);
							Bundle bundle = new Bundle();
							// DetailsActivity receives the item under "downloadData" and its list
							// position under "position".
							bundle.putSerializable("downloadData",
									mdownloadData);
							bundle.putInt("position",
									Integer.valueOf((String) v.getTag()));
							intent.putExtras(bundle);
							context.startActivity(intent);
						}

					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

			// 推荐标示
			String jiso = downloadDatas.get(position).getJiao();
			// 0:无/1:新上/2:热门/3:经典
			if ("0".equals(jiso)) {
				// Badge codes follow the comment above. Any other value, including null, shows the
				// same icon as "0".
				listItemView.recommendFlag
						.setImageResource(Rm.drawable.f_item_non_icon);
			} else if ("1".equals(jiso)) {
				listItemView.recommendFlag
						.setImageResource(Rm.drawable.f_item_starting_icon);
			} else if ("2".equals(jiso)) {
				listItemView.recommendFlag
						.setImageResource(Rm.drawable.f_item_hot_icon);
			} else if ("3".equals(jiso)) {
				listItemView.recommendFlag
						.setImageResource(Rm.drawable.f_item_classics_icon);
			} else {
				listItemView.recommendFlag
						.setImageResource(Rm.drawable.f_item_non_icon);
			}

		} catch (Exception e) {
			// A failure while binding is only logged, and convertView is returned as far as it was
			// built.
			LogUtil.e(tag, e);
		}

		return convertView;
	}

	// 下载提示框
	private void showDownloadDialog(final View v,
			final DownloadData downloadData) {

		// 获取wifi设置
		final String nowifi = ACache.get(context).getAsString("nowifi");
		// 判断wifi
		if ("off".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet(context))) {
			// 更改状态
			((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
			// This path skips the dialog when the cached value is "off" or getNet returns "4". The
			// state is set and saved before the thread starts, so the row shows "downloading" at
			// once.
			downloadData.setState("downloading");
			ACache.get(context).put(downloadData.getId(), downloadData);

			// 开启线程下载
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// DownloadMgr is built and started off the UI thread, and any error is
						// logged there.
						DownloadMgr downloadMgr = new DownloadMgr(downloadData,
								context);
						downloadMgr.start();
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			}).start();
		} else if ("on".equals(nowifi)) {
			// 警告提示框
			dialog = new Dialog(context, Rm.style.F_CustomDialog);
			// Reached only when "nowifi" is exactly "on". Any other value, when getNet is not "4",
			// leaves nothing shown or started. Because the dialog is not cancelable, only its two
			// buttons close it.
			dialog.setCancelable(false);
			dialog.setContentView(Rm.layout.f_custom_dialog);

			// Stored in a field so the OK listener can read whether the user ticked it.
			checkbox = (CheckBox) dialog.findViewById(Rm.id.checkbox);
			final TextView dialog_button_ok = (TextView) dialog
					.findViewById(Rm.id.dialog_button_ok);
			final TextView dialog_button_cancel = (TextView) dialog
					.findViewById(Rm.id.dialog_button_cancel);

			dialog_button_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v2) {
					try {
						// 更改状态
						((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
						// Does the same state update, cache write, and background start as the
						// direct path.
						downloadData.setState("downloading");
						ACache.get(context).put(downloadData.getId(), downloadData);
						// 开启线程下载
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									DownloadMgr downloadMgr = new DownloadMgr(downloadData, context);
									downloadMgr.start();
								} catch (Exception e) {
									LogUtil.e(tag, e);
								}
							}
						}).start();
						// nowifi
						if (checkbox.isChecked()) {
							// Saving "off" makes later calls skip this dialog and download
							// directly.
							ACache.get(context).put("nowifi", "off");
						}
						// 取消显示
						dialog.dismiss();
						dialog = null;
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

			dialog_button_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// 取消显示
						dialog.dismiss();
						// Cancel only closes the dialog, and the item's state and icon stay as
						// they were.
						dialog = null;
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

			// 显示对话框
			dialog.show();
		}
	}

}
