/*
 * Binds a list of DownloadData records to search-result rows and turns taps into actions. getView
 * inflates or reuses a row, keeps its child views in a ListItemView stored as the row's tag, fills
 * the icon, texts and badge, and maps each record's state string to a button image and progress
 * value. The button and the row body each hold the position as a string tag, which their click
 * listeners parse back to pick the record. The button opens a WebViewActivity, pauses a running
 * download, opens a saved package, or calls showDownloadDialog. That method starts a DownloadMgr
 * on a new thread, either at once or after a confirm dialog, depending on the cached "nowifi"
 * value and the network type.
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

public class SearchListViewAdapter extends BaseAdapter {

	private static final String tag = SearchListViewAdapter.class.getSimpleName();
	private LayoutInflater listContainer;
	/**
	 * Shared holder that getView reassigns on every call, so it only refers to the row being bound
	 * during that call.
	 */
	private ListItemView listItemView;
	private List<DownloadData> downloadDatas;
	private Context context;
	/**
	 * Sized once from the list length at construction; every entry starts false.
	 */
	private boolean[] hasChecked;
	/**
	 * The click listeners below read these fields rather than locals, so they act on whichever
	 * dialog showDownloadDialog created last.
	 */
	private Dialog dialog;
	private CheckBox checkbox;

	public SearchListViewAdapter(Context context,
			List<DownloadData> downloadDatas) {
		listContainer = LayoutInflater.from(context);
		this.context = context;
		this.downloadDatas = downloadDatas;
		// getCount reads downloadDatas, so this must come after the list is assigned.
		hasChecked = new boolean[getCount()];
	}

	@Override
	public int getCount() {
		return downloadDatas.size();
	}

	/**
	 * Every position returns null here and 0 from getItemId; rows reach their record through the
	 * position tags set in getView instead.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * checkedID must be below the list size at construction, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception while binding is logged and convertView is returned as it stands, possibly
		// only partly filled.
		try {
			listItemView = null;
			// A new row inflates its layout and looks up its children once; later reuse reads them
			// back from the tag and skips findViewById.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(
						Rm.layout.f_search_listview_item, null);
				listItemView.itemProgressBar = (ProgressBar) convertView
						.findViewById(Rm.id.itemProgressBar);
				listItemView.itemR = (RelativeLayout)convertView.findViewById(Rm.id.itemR);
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
			String icon = downloadDatas.get(position).getIcon();
			// The icon's tag holds the URL it last loaded, so a recycled row that already shows
			// this URL skips reloading. A null icon URL is always passed to the loader.
			if (icon == null || !icon.equals(listItemView.icon.getTag())) {
				listItemView.icon.setTag(icon);
				ImgCache
						.getImageLoader()
						.displayImage(
								icon,
								listItemView.icon,
								ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}
			listItemView.name.setText(downloadDatas.get(position).getName());
			// The download count is shown with the text_64 string appended directly after it.
			listItemView.downloadnum.setText(downloadDatas.get(position)
					.getDownloadnum() + context.getResources().getString(Rm.string.text_64));
			listItemView.adword.setText(downloadDatas.get(position).getAdword());
			listItemView.size.setText(downloadDatas.get(position).getSize());
			// The position is stored as a string, so row 7 gets the tag "7", which the button
			// listener turns back into 7 with Integer.valueOf.
			String downloadIcon = position + "";
			String itemProgressBar = position + "";
			listItemView.downloadIcon.setTag(downloadIcon);
			listItemView.itemProgressBar.setTag(itemProgressBar);
			String state = downloadDatas.get(position).getState();
			// For catid "9" the count line shows text_72 and the displayed state becomes "open".
			// Only the local copy changes; the record's own state is left as it was.
			if(downloadDatas.get(position).getCatid().equals("9")){
				listItemView.downloadnum.setText(Rm.string.text_72);
				state = "open";
			}
			// Only "downloading" shows the record's progress. Every other state resets the bar to
			// 0, because a recycled row may still show an earlier row's progress. A null or
			// unknown state gets the plain download image.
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
			// A fresh listener is attached on every bind. It reads the tag at click time rather
			// than the position captured here.
			listItemView.downloadIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								int position = Integer.valueOf((String) v.getTag());
								DownloadData downloadData = downloadDatas.get(position);
								String state = downloadData.getState();
								// The catid check runs before any state check, so such rows always
								// open the record's file URL in WebViewActivity, whatever their
								// state.
								if(downloadData.getCatid().equals("9")){
									Intent intent = new Intent(context, WebViewActivity.class);
									intent.putExtra("url", downloadData.getFile());
									context.startActivity(intent);
								}else if ("update".equals(state)) {
									showDownloadDialog(v, downloadData);
								} else if ("downloading".equals(state)) {
									((ImageView) v)
											.setImageResource(Rm.drawable.f_state_pause);
									// Pausing stops the download by id, marks the record "pause"
									// and writes it into ACache under its id.
									DownloadMgr.stop(downloadData.getId());
									downloadData.setState("pause");
									ACache.get(context).put(
											downloadData.getId(), downloadData);
								} else if ("install".equals(state)) {
									// The local path is saveDir plus the last segment of the file
									// URL, slash included: "x/y/b.apk" gives saveDir + "/b.apk". A
									// file value with no "/" makes substring(-1) throw, and the
									// exception is logged.
									String apkFile = DownloadMgr.saveDir
											+ downloadData.getFile().substring(
													downloadData.getFile()
															.lastIndexOf("/"));
									if (FileUtil.exists(apkFile)) {
										// The context must be an Activity for this cast; otherwise
										// the ClassCastException is only logged.
										PackageUtil.openApk((Activity) context, downloadData);
									} else {
										// If the package file is gone, a toast is shown and the
										// download is restarted through showDownloadDialog.
										ToastCustom.makeText(
												context,
												Rm.string.text_65, Toast.LENGTH_SHORT)
												.show();
										showDownloadDialog(v, downloadData);
									}
								} else if ("open".equals(state)) {
									// "open" uses the same path rule and the same fallback as
									// "install".
									String apkFile = DownloadMgr.saveDir
											+ downloadData.getFile().substring(
													downloadData.getFile()
															.lastIndexOf("/"));
									if (FileUtil.exists(apkFile)) {
										PackageUtil.openApk((Activity) context, downloadData);
									} else {
										ToastCustom.makeText(
												context,
												Rm.string.text_65, Toast.LENGTH_SHORT)
												.show();
										showDownloadDialog(v, downloadData);
									}
								} else if ("pause".equals(state)) {
									// Both "pause" and "download" resume through
									// showDownloadDialog. A state outside the listed values makes
									// the click do nothing.
									showDownloadDialog(v, downloadData);
								} else if ("download".equals(state)) {
									showDownloadDialog(v, downloadData);
								}
							} catch (Exception e) {
								LogUtil.e(tag, e);
							}
						}
					});
			// The row body gets the same string position tag as the button, and its listener
			// parses it the same way.
			listItemView.itemR.setTag(position + "");
			listItemView.itemR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						DownloadData downloadData = downloadDatas.get(Integer.valueOf((String) v.getTag()));
						if(downloadData.getCatid().equals("9")){
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						}else{
							// DetailsActivity receives the record and its position in a Bundle.
							Intent intent = new Intent(context, DetailsActivity.class);
							Bundle bundle = new Bundle();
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
			// Values "0" to "3" pick a badge; any other value, including null, falls back to the
			// same image as "0".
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
			return convertView;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		// Reached only when the try block threw.
		return convertView;
	}

	/**
	 * The download starts at once when the cached "nowifi" value is "off" or PhoneInfoUtil.getNet
	 * returns "4". A value of "on" shows a confirm dialog first. Any other value, including null
	 * when nothing is cached, does nothing.
	 */
	private void showDownloadDialog(final View v,
			final DownloadData downloadData) {
		String nowifi = ACache.get(context).getAsString("nowifi");
		if("off".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet(context))){
			((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
            // The state is set and cached before the thread starts, so the record already reads
            // "downloading" while DownloadMgr is still being set up.
            downloadData.setState("downloading");
            ACache.get(context).put(downloadData.getId(), downloadData);
            // Exceptions on this thread are only logged; the record stays marked "downloading".
            new Thread(new Runnable(){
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
		}else if("on".equals(nowifi)){
			dialog = new Dialog(context, Rm.style.F_CustomDialog);
			// Back cannot close the dialog, so only the two buttons dismiss it.
			dialog.setCancelable(false);
			dialog.setContentView(Rm.layout.f_custom_dialog);
			checkbox = (CheckBox) dialog.findViewById(Rm.id.checkbox);
			TextView dialog_button_ok = (TextView)dialog.findViewById(Rm.id.dialog_button_ok);
			TextView dialog_button_cancel = (TextView)dialog.findViewById(Rm.id.dialog_button_cancel);
			dialog_button_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v2) {
						try {
							((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
							// OK repeats the immediate path: it marks and caches the record, then
							// starts DownloadMgr on a new thread.
							downloadData.setState("downloading");
							ACache.get(context).put(downloadData.getId(), downloadData);
							new Thread(new Runnable(){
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
							// Ticking the checkbox stores "nowifi" as "off", so later calls skip
							// the dialog.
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
			dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Cancel only closes the dialog; the record's state and button image
							// stay unchanged.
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
	 * Holds one row's child views, looked up once at inflation and kept as the row's tag.
	 */
	public final class ListItemView { // 自定义控件集合
		public RelativeLayout itemR;
		public ProgressBar itemProgressBar;
		public ImageView icon;
		public TextView name;
		public ImageView recommendFlag;
		public TextView downloadnum;
		public TextView adword;
		public TextView size;
		public ImageView downloadIcon;
	}

}
