/*
 * Binds a list of DownloadData records to list rows and turns each record's state string into a
 * download-button image and a progress value. Each inflated row keeps its child views in a
 * ListItemView stored as the row's tag, so recycled rows skip the lookups. A click on the button
 * runs a small state machine: a running download is stopped and marked "pause", "install" and
 * "open" launch the package if its file is in DownloadMgr.saveDir, and other states go through
 * showDownloadDialog. That method starts a DownloadMgr on a new thread, either directly or after a
 * confirmation dialog, depending on the cached "nowifi" value and the network. State changes are
 * written into the shared DownloadData and saved in ACache under the item's id.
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

public class SoftwareListViewAdapter extends BaseAdapter {
	private final static String tag = SoftwareListViewAdapter.class
			.getSimpleName();
	/**
	 * Held by reference, so setState calls made here are seen by whoever passed the list in, and
	 * getCount follows its current size.
	 */
	private List<DownloadData> downloadDatas;
	/**
	 * Only the most recent confirmation dialog is tracked; its button handlers dismiss it and
	 * clear this field.
	 */
	private android.app.Dialog dialog;
	private LayoutInflater listContainer;
	private Context context;
	/**
	 * Checkbox of the most recent dialog, read when OK is pressed to decide whether to store
	 * "nowifi" = "off".
	 */
	private CheckBox checkbox;
	/**
	 * Its length is fixed to the list size at construction, and hasChecked(i) needs i below that
	 * length.
	 */
	private boolean[] hasChecked;
	/**
	 * Holder of the row being bound right now, replaced at the start of every getView call.
	 */
	private ListItemView listItemView;

	public SoftwareListViewAdapter(Context context,
			List<DownloadData> downloadDatas) {
		this.listContainer = LayoutInflater.from(context);
		this.context = context;
		this.downloadDatas = downloadDatas;
		// getCount reads downloadDatas, so the list must be assigned before this line.
		this.hasChecked = new boolean[getCount()];
	}

	public int getCount() {
		return downloadDatas.size();
	}

	public Object getItem(int paramInt) {
		return null;
	}

	public long getItemId(int paramInt) {
		return 0L;
	}

	/**
	 * Indexes the array directly, so a position outside 0..length-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean hasChecked(int checkedID) {
		return this.hasChecked[checkedID];
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			listItemView = null;
			// A new row inflates the layout with a null parent and caches each child view once; a
			// recycled row reads the same holder back from its tag.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(
						Rm.layout.f_software_listview_item, null);
				listItemView.itemProgressBar = (ProgressBar) convertView
						.findViewById(Rm.id.itemProgressBar);
				listItemView.itemR = (RelativeLayout) convertView
						.findViewById(Rm.id.itemR);
				listItemView.icon = ((ImageView) convertView
						.findViewById(Rm.id.icon));
				listItemView.name = ((TextView) convertView
						.findViewById(Rm.id.name));
				listItemView.recommendFlag = ((ImageView) convertView
						.findViewById(Rm.id.recommendFlag));
				listItemView.downloadnum = ((TextView) convertView
						.findViewById(Rm.id.downloadnum));
				listItemView.adword = ((TextView) convertView
						.findViewById(Rm.id.adword));
				listItemView.size = ((TextView) convertView
						.findViewById(Rm.id.size));
				listItemView.downloadIcon = ((ImageView) convertView
						.findViewById(Rm.id.downloadIcon));
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// 设置文字和图片
			String icon = downloadDatas.get(position).getIcon();
			// The shown URL is kept as the ImageView's tag, so a recycled row showing the same URL
			// is not reloaded; a null URL is always passed to the loader.
			if (icon == null || !icon.equals(listItemView.icon.getTag())) {
				listItemView.icon.setTag(icon);
				ImgCache.getImageLoader().displayImage(icon, listItemView.icon,
						ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}
			listItemView.name.setText(downloadDatas.get(position).getName());
			// Shows the download count followed by the text_64 string resource.
			listItemView.downloadnum.setText(downloadDatas.get(position)
					.getDownloadnum() + context.getResources().getString(Rm.string.text_64));
			listItemView.adword.setText(downloadDatas.get(position).getAdword());
			listItemView.size.setText(downloadDatas.get(position).getSize());

			// 绑定数据
			String downloadIconTag = position + "";
			String itemProgressBarTag = position + "";
			listItemView.downloadIcon.setTag(downloadIconTag);
			listItemView.itemProgressBar.setTag(itemProgressBarTag);

			// 绑定各种状态
			String state = downloadDatas.get(position).getState();
			// For catid "9" the count text becomes text_72 and the state is forced to "open" for
			// display only; the stored state is left unchanged.
			if ("9".equals(downloadDatas.get(position).getCatid())) {
				listItemView.downloadnum.setText(Rm.string.text_72);
				state = "open"; // 网址用内置网页打开
			}
			// Only "downloading" shows real progress; every other state resets the bar to 0, so a
			// recycled row never keeps an old value, and an unknown or null state gets the
			// download image.
			if ("update".equals(state)) {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_update);
				listItemView.itemProgressBar.setProgress(0);
			} else if ("downloading".equals(state)) {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_downloading);
				listItemView.itemProgressBar.setProgress(downloadDatas.get(
						position).getProgress());
			} else if ("install".equals(state)) {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_install);
				listItemView.itemProgressBar.setProgress(0);
			} else if ("open".equals(state)) {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_open);
				listItemView.itemProgressBar.setProgress(0);
			} else if ("pause".equals(state)) {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_pause);
				listItemView.itemProgressBar.setProgress(0);
			} else {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_download);
				listItemView.itemProgressBar.setProgress(0);
			}

			// 下载按钮点击事件
			listItemView.downloadIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Parses the position from the view's tag rather than using the captured
						// parameter, which this name shadows.
						int position = Integer.valueOf((String) v.getTag());
						final DownloadData downloadData = downloadDatas
								.get(position);

						// 网址用内置网页打开
						if ("9".equals(downloadData.getCatid())) {
							Intent intent = new Intent(context,
									WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						} else {
							String state = downloadData.getState();
							// Each state maps to one action; a state not listed here does nothing
							// on click.
							if ("update".equals(state)) {
								showDownloadDialog(v, downloadData);
							} else if ("downloading".equals(state)) {
								((ImageView) v)
										.setImageResource(Rm.drawable.f_state_pause);
								// The download is stopped first, then marked "pause" and saved, so
								// the cached copy matches what the row shows.
								DownloadMgr.stop(downloadData.getId());
								downloadData.setState("pause");
								ACache.get(context).put(downloadData.getId(), downloadData);
							} else if ("install".equals(state)) {
								// The path is saveDir plus the file part of getFile from its last
								// '/', keeping the slash: "dl/app.apk" gives saveDir + "/app.apk".
								// With no '/' in the string, substring(-1) throws, and the catch
								// below logs it.
								String apkFile = DownloadMgr.saveDir
										+ downloadData.getFile()
												.substring(
														downloadData.getFile()
																.lastIndexOf(
																		"/"));
								// 下载目录存在安装包
								if (FileUtil.exists(apkFile)) {
									// The cast needs context to be an Activity; otherwise the
									// ClassCastException is caught and logged.
									PackageUtil.openApk((Activity) context,
											downloadData);
								} else {
									// When the package is missing, a toast shows text_65 and the
									// item is offered for download again.
									ToastCustom
											.makeText(
													context,
													Rm.string.text_65,
													0)
											.show();
									showDownloadDialog(v, downloadData);
								}
							} else if ("open".equals(state)) {
								// Uses the same path rule as the "install" branch.
								String apkFile = DownloadMgr.saveDir
										+ downloadData.getFile()
												.substring(
														downloadData.getFile()
																.lastIndexOf(
																		"/"));
								// 安装包存在才能打开
								if (FileUtil.exists(apkFile)) {

									PackageUtil.openApk((Activity) context,
											downloadData);
								} else {
									ToastCustom
											.makeText(
													context,
													Rm.string.text_65,
													0)
											.show();
									showDownloadDialog(v, downloadData);
								}
							} else if ("pause".equals(state)) {
								// Both "pause" and "download" resume through the same network
								// check.
								showDownloadDialog(v, downloadData);
							} else if ("download".equals(state)) {
								showDownloadDialog(v, downloadData);
							}
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

			// 详情页面点击事件
			listItemView.itemR.setTag(position + "");
			listItemView.itemR.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						DownloadData downloadData = downloadDatas
								.get(Integer.valueOf((String) v.getTag()));

						// 网址用内置网页打开
						if ("9".equals(downloadData.getCatid())) {
							Intent intent = new Intent(context,
									WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									DetailsActivity.class);
							// Details gets the serialized record and the position parsed from the
							// row tag.
							Bundle bundle = new Bundle();
							bundle.putSerializable("downloadData", downloadData);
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

			// 显示推荐等级状态标记
			String jiso = downloadDatas.get(position).getJiao();
			if ("0".equals(jiso)) {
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
			LogUtil.e(tag, e);
		} finally {
			// Returning inside finally makes every call end with convertView, even after a logged
			// exception, so the list always gets a row.
			try {
				return convertView;
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
		return convertView;
	}
	
	/**
	 * Starts at once when the cached "nowifi" is "off" or getNet returns "4", and shows a
	 * confirmation dialog when it is "on". The first test wins, so "on" together with "4" still
	 * starts at once; a missing or other value does nothing.
	 */
	private void showDownloadDialog(final View v, final DownloadData downloadData){
		
		String nowifi = ACache.get(context).getAsString("nowifi");
		if("off".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet(context))){
			((ImageView) v)
			.setImageResource(Rm.drawable.f_state_downloading);
			// The state and image change before the thread starts, so the row shows "downloading"
			// right away and the cache already holds the new state.
			downloadData.setState("downloading");
			
			ACache.get(context).put(downloadData.getId(), downloadData);
			
			// DownloadMgr runs on its own thread so the click returns at once; any failure there
			// is only logged.
			new Thread(new Runnable() {
				public void run() {
					try {
						DownloadMgr dm = new DownloadMgr(downloadData,
								context);
						dm.start();
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			}).start();
		}else if("on".equals(nowifi)){
			dialog = new android.app.Dialog(context,  Rm.style.F_CustomDialog);
			// Not cancelable, so only the two buttons can close it.
			dialog.setCancelable(false);
			dialog.setContentView(Rm.layout.f_custom_dialog);

			checkbox = (CheckBox)dialog.findViewById(Rm.id.checkbox);
			TextView dialog_button_ok = (TextView) dialog.findViewById(Rm.id.dialog_button_ok);
			TextView dialog_button_cancel = (TextView) dialog.findViewById(Rm.id.dialog_button_cancel);
			
			// OK repeats the direct start path; if the box is ticked it also stores "off", so
			// later calls start without asking.
			dialog_button_ok.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v2) {
					try {
						((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
						downloadData.setState("downloading");
						ACache.get(context).put(downloadData.getId(), downloadData);
						
						new Thread(new Runnable() {
							public void run() {
								try {
									DownloadMgr dm = new DownloadMgr(downloadData,
											context);
									dm.start();
								} catch (Exception e) {
									LogUtil.e(tag, e);
								}
							}
						}).start();
						
						if(checkbox.isChecked()){
							ACache.get(context).put("nowifi", "off");
						}
						dialog.dismiss();
						dialog = null;
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			// Cancel only closes the dialog; the record's state and the cache stay unchanged.
			dialog_button_cancel.setOnClickListener(new android.view.View.OnClickListener() {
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
	

	/**
	 * One instance per inflated row, kept as the row view's tag and filled once when the row is
	 * created.
	 */
	public final class ListItemView {
		public TextView adword;
		public ImageView downloadIcon;
		public TextView downloadnum;
		public ImageView icon;
		public RelativeLayout itemR;
		public TextView name;
		public ImageView recommendFlag;
		public TextView size;
		public ProgressBar itemProgressBar;
	}
}
