/*
 * Binds a ranked list of downloadable apps with one DownloadData per row: icon, name, download
 * count, ad text, size, a rank badge, and a state button whose image and progress follow the
 * entry's state string. The state button and the row each carry the position as a string tag, and
 * clicks parse it back to find the entry. Pausing stops DownloadMgr for the entry and saves it in
 * ACache under its id. Download, update, pause and missing-file cases go through
 * showDownloadDialog, which starts a DownloadMgr on a new thread either at once or after a
 * confirmation dialog. Entries whose catid is "9" open their file field as a URL in
 * WebViewActivity instead.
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

public class Ranklist4NewListViewAdapter extends BaseAdapter {

	private static final String tag = Ranklist4NewListViewAdapter.class
			.getSimpleName();

	private LayoutInflater listContainer; // 视图容器
	private boolean[] hasChecked; // 记录是否被选中
	private Context context;
	/**
	 * Hold the confirmation dialog currently shown and its checkbox so the button listeners can
	 * read and dismiss them. Each confirming call of showDownloadDialog replaces both.
	 */
	private Dialog dialog;
	private CheckBox checkbox;
	private List<DownloadData> downloadDatas;
	private ListItemView listItemView;

	public Ranklist4NewListViewAdapter(Context context,
			List<DownloadData> downloadDatas) {
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.context = context;
		this.downloadDatas = downloadDatas;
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
	 * ListView Item设置
	 */
	public final class ListItemView { // 自定义控件集合
		public RelativeLayout itemR;
		public ImageView icon;
		public ImageView downloadIcon;
		public TextView name;
		public TextView size;
		public TextView downloadnum;
		public ImageView recommendFlag;
		public TextView recommendFlag_text;
		public TextView adword;
		public ProgressBar itemProgressBar;

	}

	/**
	 * Reads the flag array sized at construction, so ids at or beyond that count throw.
	 */
	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {

			// 自定义视图
			listItemView = null;
			// Same holder pattern: child lookups happen only for new views, and recycled ones
			// reuse the tagged holder.
			if (convertView == null) {
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(
						Rm.layout.f_ranklist4new_listview_item, null);

				// 获取控件对象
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
				listItemView = (ListItemView) convertView.getTag();
			}

			final String icon = downloadDatas.get(position).getIcon();
			// The icon tag keeps the last requested URL so an unchanged URL is not reloaded. Null
			// URLs always go to the loader with f_loading passed to the options helper.
			if (icon == null || !icon.equals(listItemView.icon.getTag())) {
				listItemView.icon.setTag(icon);
				ImgCache.getImageLoader().displayImage(icon, listItemView.icon,
						ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}
			listItemView.name.setText(downloadDatas.get(position).getName());
			listItemView.downloadnum.setText(downloadDatas.get(position)
					.getDownloadnum()+context.getResources().getString(Rm.string.text_64));
			listItemView.adword.setText(downloadDatas.get(position).getAdword());
			listItemView.size.setText(downloadDatas.get(position)
					.getSize());

			// Both views are tagged with the position as a decimal string. The click handler
			// parses it with Integer.valueOf, so the tag must stay a String of digits.
			String downloadIcon = position + "";
			String itemProgressBar = position + "";

			listItemView.downloadIcon.setTag(downloadIcon);
			listItemView.itemProgressBar.setTag(itemProgressBar);
			
			// The state is a local copy. Forcing "open" for catid "9" changes only the button
			// image, not the stored entry, and that row's count text is replaced by text_72.
			String state = downloadDatas.get(position).getState();
			
			if (downloadDatas.get(position).getCatid().equals("9")) {
				listItemView.downloadnum.setText(Rm.string.text_72);
				state = "open";
			}
			
			// Only "downloading" shows the entry's own progress. Every other state, including null
			// or an unknown string, resets the bar to 0 so a recycled row does not keep an old
			// value, and unknown states get the plain download image.
			if ("update".equals(state)) {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_update);
				listItemView.itemProgressBar.setProgress(0);

			} else if ("downloading".equals(state)) {
				listItemView.downloadIcon
						.setImageResource(Rm.drawable.f_state_downloading);
				listItemView.itemProgressBar
						.setProgress(downloadDatas.get(position).getProgress());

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

			listItemView.downloadIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					try {
						// Shadows getView's position with the value parsed from the button's tag
						// at click time.
						int position = Integer.valueOf((String)v.getTag());
						final DownloadData downloadData = downloadDatas.get(position);
						// Catid "9" always goes to the web view with the file field as the URL,
						// whatever its state.
						if(downloadData.getCatid().equals("9")) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						} else {
							String state = downloadData.getState();
							if ("update".equals(state)) {
								showDownloadDialog(v, downloadData);

							} else if ("downloading".equals(state)) {
								((ImageView) v)
										.setImageResource(Rm.drawable.f_state_pause);
								// Stops the transfer by id, then writes the entry with state
								// "pause" to ACache keyed by its id.
								DownloadMgr.stop(downloadData.getId());
								downloadData.setState("pause");
								ACache.get(context).put(downloadData.getId(),
										downloadData);

							} else if ("install".equals(state)) {
								// The path is saveDir plus the file field from its last "/" on,
								// slash included, so a file ending in "/a/b.apk" gives saveDir +
								// "/b.apk". A file field without "/" makes substring(-1) throw,
								// which the catch logs.
								String apkFile = DownloadMgr.saveDir
										+ downloadData.getFile().substring(
												downloadData.getFile()
														.lastIndexOf("/"));
								if (FileUtil.exists(apkFile)) {
									PackageUtil.openApk((Activity) context,
											downloadData);
								} else {
									ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
									showDownloadDialog(v, downloadData);
								}

							} else if ("open".equals(state)) {
								// Same check as the install branch. Both cast the context to
								// Activity for PackageUtil, so the adapter must be built with an
								// Activity, or the cast fails and is only logged.
								String apkFile = DownloadMgr.saveDir
										+ downloadData.getFile().substring(
												downloadData.getFile()
														.lastIndexOf("/"));
								if (FileUtil.exists(apkFile)) {
									PackageUtil.openApk((Activity) context,
											downloadData);
								} else {
									ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
									showDownloadDialog(v, downloadData);
								}

							} else if ("pause".equals(state)) {
								showDownloadDialog(v, downloadData);

							} else if ("download".equals(state)) {
								// Any state outside these six values, including null, does nothing
								// on click.
								showDownloadDialog(v, downloadData);
							}
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

			listItemView.itemR.setTag(position + "");
			listItemView.itemR.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						final DownloadData downloadData = downloadDatas
								.get(Integer.valueOf((String)v.getTag()));
						if(downloadData.getCatid().equals("9")) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, DetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("downloadData", downloadData);
							// The position goes into the bundle next to the serialized entry.
							bundle.putInt("position", (Integer.valueOf((String)v.getTag())));
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			
			// The first three positions get their own badge images and the rest share
			// f_ranklist_more. The text always shows the 1-based rank, so position 0 reads "1".
			if(position==0) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_ranklist_01);
			} else if(position==1) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_ranklist_02);
			} else if(position==2) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_ranklist_03);
			} else {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_ranklist_more);
			}
			listItemView.recommendFlag_text.setText((position+1)+"");

		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return convertView;
	}

	/**
	 * Starts the download at once when the cached "nowifi" value is "off" or PhoneInfoUtil.getNet
	 * returns "4". When the value is "on", it asks first through a dialog. Any other value,
	 * including null when nothing was cached, does nothing.
	 */
	private void showDownloadDialog(final View v, final DownloadData downloadData) {
		String nowifi = ACache.get(context).getAsString("nowifi");

		if ("off".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet(context))) {
			((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
			// The entry is marked downloading and saved to ACache before the worker thread starts,
			// so the saved state changes even if the start then fails.
			downloadData.setState("downloading");
			ACache.get(context).put(downloadData.getId(), downloadData);

			// DownloadMgr.start runs on a plain new thread so the click handler on the UI thread
			// does not wait for it. Its exceptions are only logged.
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
			// 非WiFi网络下先弹框确认
			dialog = new Dialog(context, Rm.style.F_CustomDialog);
			// Not cancelable, so the dialog closes only through its two buttons.
			dialog.setCancelable(false);
			dialog.setContentView(Rm.layout.f_custom_dialog);

			checkbox = (CheckBox) dialog.findViewById(Rm.id.checkbox);
			TextView dialog_button_ok = (TextView) dialog
					.findViewById(Rm.id.dialog_button_ok);
			TextView dialog_button_cancel = (TextView) dialog
					.findViewById(Rm.id.dialog_button_cancel);

			 dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View v2) {
			 try {
			 ((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
				// The image change above applies to v, the state button captured from
				// showDownloadDialog, not to v2, the OK button.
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
				
				// A ticked checkbox stores "nowifi" as "off", so later calls skip the dialog and
				// start at once.
				if(checkbox.isChecked()) {
					ACache.get(context).put("nowifi", "off");
				}
			 
				dialog.dismiss();
				// After dismissal the field is cleared; the next confirming call builds a new
				// dialog.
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
			 // Cancel only closes the dialog. The entry's state and the button image stay as they
			 // were.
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
