/*
 * Binds a list of DownloadData records to list rows that show an icon, name, download count, ad
 * text, size, a badge and a state button with a progress bar. getView reuses rows through a
 * ListItemView holder kept in the row's tag, and it writes the row position as a string tag on the
 * state button and the row container. Click listeners read that tag back, so a recycled row always
 * acts on the item it currently shows. A click on the state button opens a web page, pauses a
 * running download, opens the apk, or calls showDownloadDialog. That method starts a DownloadMgr
 * on a new thread, either at once or after a confirmation dialog. Each state change is set on the
 * DownloadData and stored in ACache under the item id.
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

public class TopicHomeListViewAdapter extends BaseAdapter {
	
	private final static String tag = TopicHomeListViewAdapter.class.getSimpleName();
	
	private LayoutInflater listContainer;
	/**
	 * Shared by every getView call, this field holds the holder of the row being bound at the
	 * moment.
	 */
	private ListItemView listItemView = null;
	private Context context;
	private List<DownloadData> downloadDatas;	
	/**
	 * The checkbox and dialog link showDownloadDialog with its button listeners, and only one
	 * dialog is tracked at a time.
	 */
	private CheckBox checkbox;
	private Dialog dialog;
	
	/**
	 * One flag per item, sized from the list when the adapter is built, so items added later have
	 * no slot.
	 */
	private boolean[] hasChecked;
	
	public TopicHomeListViewAdapter(Context context, List<DownloadData> downloadDatas) {
		this.listContainer = LayoutInflater.from(context);
		this.context = context;
		this.downloadDatas = downloadDatas;
		// This must run after downloadDatas is set, because getCount reads it.
		hasChecked = new boolean[getCount()];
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
	 * checkedID must lie between 0 and the list size at construction minus one, or the array
	 * access throws.
	 */
	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		try {
			// Cleared so a holder left from an earlier call is never reused by mistake.
			listItemView = null;
			if (convertView == null){
				listItemView = new ListItemView();
				convertView = listContainer.inflate(Rm.layout.f_flaghome_listview_item, null);
				
				listItemView.itemProgressBar = (ProgressBar) convertView.findViewById(Rm.id.itemProgressBar);
				listItemView.itemR = (RelativeLayout) convertView.findViewById(Rm.id.itemR);				
				listItemView.icon = (ImageView) convertView.findViewById(Rm.id.icon);
				listItemView.name = (TextView) convertView.findViewById(Rm.id.name);		
				listItemView.recommendFlag  = (ImageView) convertView.findViewById(Rm.id.recommendFlag);
				listItemView.downloadnum = (TextView) convertView.findViewById(Rm.id.downloadnum);
				listItemView.adword = (TextView) convertView.findViewById(Rm.id.adword);
				listItemView.size = (TextView) convertView.findViewById(Rm.id.size);
				listItemView.downloadIcon = (ImageView) convertView.findViewById(Rm.id.downloadIcon);

				// Storing the holder lets a recycled row skip the findViewById lookups in the
				// branch above.
				convertView.setTag(listItemView);							
			} else {				
				listItemView = (ListItemView) convertView.getTag();
			}			
			
			String icon = downloadDatas.get(position).getIcon();
			// Reloading is skipped when a recycled row already shows this URL. A null icon is
			// always passed on to the image loader.
			if(icon == null || !icon.equals(listItemView.icon.getTag())) {
				listItemView.icon.setTag(icon);
				ImgCache.getImageLoader().displayImage(icon, (ImageView) listItemView.icon, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}
			
			listItemView.name.setText(downloadDatas.get(position).getName());	
			// Appends the text_64 string resource right after the count value.
			listItemView.downloadnum.setText(downloadDatas.get(position).getDownloadnum() + context.getResources().getString(Rm.string.text_64));
			listItemView.adword.setText(downloadDatas.get(position).getAdword());
			listItemView.size.setText(downloadDatas.get(position).getSize()); 
			
			// For example, the row at position 5 gets the tag "5" on both views, and the listeners
			// parse it back with Integer.valueOf.
			String downloadIcon = "" + position;
			String itemProgressBar = "" + position;
			listItemView.downloadIcon.setTag(downloadIcon);
			listItemView.itemProgressBar.setTag(itemProgressBar);
			
			String state = downloadDatas.get(position).getState();
			// Items with catid "9" show text_72 in place of the count and always show the open
			// icon, whatever state they have stored.
			if(downloadDatas.get(position).getCatid().equals("9")) {
				listItemView.downloadnum.setText(Rm.string.text_72);
				state = "open";
			}
	
			if("update".equals(state)) { // "更新"
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_update);
				// Every branch except downloading resets the progress to 0, since a recycled bar
				// may still show another item's progress.
				listItemView.itemProgressBar.setProgress(0);
			} else if("downloading".equals(state)) { // "下载中"
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_downloading);
				listItemView.itemProgressBar.setProgress(downloadDatas.get(position).getProgress());
			} else if("install".equals(state)) { // "安装"
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_install);
				listItemView.itemProgressBar.setProgress(0);
			} else if("open".equals(state)) { // "打开"
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_open);
				listItemView.itemProgressBar.setProgress(0);
			} else if("pause".equals(state)) { // "暂停"
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_pause);
				listItemView.itemProgressBar.setProgress(0);
			} else { // "download"
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_download);
				listItemView.itemProgressBar.setProgress(0);
			}
			
			listItemView.downloadIcon.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					try {
						// This local value hides the getView parameter and comes from the clicked
						// view's tag, not from the position at bind time.
						int position = Integer.valueOf((String) v.getTag());
						final DownloadData downloadData = downloadDatas.get(position);
		
						if(downloadData.getCatid().equals("9")) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						} else {
							String state = downloadData.getState();
							if("update".equals(state)) { // "更新"
								showDownloadDialog(v, downloadData);
							} else if("downloading".equals(state)) { // "下载中"
								((ImageView) v).setImageResource(Rm.drawable.f_state_pause);
								// Stops the download by item id, then stores the pause state in
								// ACache.
								DownloadMgr.stop(downloadData.getId());
								downloadData.setState("pause");
								ACache.get(context).put(downloadData.getId(), downloadData);
							} else if("install".equals(state)) { // "安装"
								// The path is saveDir plus the last "/" segment of the file URL,
								// slash included: a file ending in "/x.apk" gives saveDir +
								// "/x.apk". A value with no "/" makes substring(-1) throw, and the
								// catch below logs it.
								String apkFile = DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
								if(FileUtil.exists(apkFile)) {
									// The cast needs the adapter to have been built with an
									// Activity context.
									PackageUtil.openApk((Activity) context, downloadData);
								} else {
									// When the apk is not on disk, a toast is shown and the
									// download flow starts again.
									ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
									showDownloadDialog(v, downloadData);
								}
							} else if("open".equals(state)) { // "打开"
								String apkFile = DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
								if(FileUtil.exists(apkFile)) {
									PackageUtil.openApk((Activity) context, downloadData);
								} else {
									ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
									showDownloadDialog(v, downloadData);
								}
							} else if("pause".equals(state)) { // "暂停"
								showDownloadDialog(v, downloadData);
							} else if("download".equals(state)) { // "下载"
								showDownloadDialog(v, downloadData);
							}
						}
					} catch (Exception e) {
						// A failed click is only logged, and the row keeps its current icon.
						LogUtil.e(tag, e);
					}
				}
			});
			
			listItemView.itemR.setTag("" + position);
			listItemView.itemR.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					try {
						DownloadData downloadData = downloadDatas.get(Integer.valueOf((String) v.getTag()));
						if(downloadData.getCatid().equals("9")) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, DetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("downloadData", downloadData);
							// The detail screen gets both the serialized item and its list
							// position.
							bundle.putInt("position", Integer.valueOf((String) v.getTag()));
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					} catch(Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			
			// Badge codes "0" to "3" pick an image, and null or any other code falls back to the
			// empty badge.
			String jiso = downloadDatas.get(position).getJiao();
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
			
			return convertView;
		} catch (Exception e) {
			LogUtil.e(tag, e);
			// On failure the row comes back as it was, possibly half bound, or null if inflating
			// failed.
			return convertView;
		}
	}
	
	/**
	 * Holds the looked-up child views of one row. It is stored in the row's tag so they are found
	 * only once.
	 */
	public final class ListItemView {
		public ProgressBar itemProgressBar;
		public RelativeLayout itemR;
		public ImageView icon;
		public TextView name;
		public ImageView recommendFlag;
		public TextView downloadnum;
		public TextView adword;
		public TextView size;
		public ImageView downloadIcon;
	}
	
	/**
	 * A cached nowifi value of "off", or a getNet result of "4", starts the download at once. The
	 * value "on" asks first. Any other nowifi value with another network result does nothing.
	 */
	private void showDownloadDialog(final View v, final DownloadData downloadData) {
		String nowifi = ACache.get(context).getAsString("nowifi");
		if("off".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet(context))) {
			((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
			downloadData.setState("downloading");
			ACache.get(context).put(downloadData.getId(), downloadData);
			// DownloadMgr.start runs on a new plain thread, away from the UI thread, and its
			// exceptions are only logged.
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
		} else if("on".equals(nowifi)) {
			dialog = new Dialog(context, Rm.style.F_CustomDialog);
			// The dialog can't be cancelled, so the user has to choose one of its two buttons.
			dialog.setCancelable(false);
			dialog.setContentView(Rm.layout.f_custom_dialog);
	
			checkbox = (CheckBox) dialog.findViewById(Rm.id.checkbox);
			TextView dialog_button_ok = (TextView) dialog.findViewById(Rm.id.dialog_button_ok);
			TextView dialog_button_cancel = (TextView) dialog.findViewById(Rm.id.dialog_button_cancel);
			
			dialog_button_ok.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v2) {
					try {
						((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
						downloadData.setState("downloading");
						ACache.get(context).put(downloadData.getId(), downloadData);
						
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
						
						// A checked box stores "off", so later calls skip this dialog and start
						// downloads straight away.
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
			
			dialog_button_cancel.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					try {
						// Cancel only closes the dialog, and the item's state and icon stay as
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
