/*
 * Binds a list of DownloadData items to rows showing an icon, name, download count, ad text, size,
 * a state icon with a progress bar, and a recommendation badge. Each row's position is stored as a
 * string tag on its clickable views, and the click handlers parse it back to find their item. The
 * state icon's click depends on the item's state string: it pauses a download, opens the saved
 * APK, or goes through showDownloadDialog. That method either starts DownloadMgr at once or first
 * asks for confirmation, based on the cached "nowifi" setting and the network type. Each state
 * change is saved in ACache under the item's id.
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

public class CollectListViewAdapter extends BaseAdapter {
	private static final String tag = CollectListViewAdapter.class
			.getSimpleName();
	private LayoutInflater listContainer;
	private List<DownloadData> downloadDatas;
	/**
	 * Sized once in the constructor, so its length equals the number of items at that moment.
	 * hasChecked(i) only reads it.
	 */
	private boolean[] hasChecked;
	private Context context;
	/**
	 * Holds the dialog that was created most recently. It is shared by all rows and set back to
	 * null whenever either button dismisses it.
	 */
	private Dialog dialog;// 自定义的dialog
	/**
	 * Read by the dialog's OK handler to decide whether to turn the prompt off.
	 */
	private CheckBox checkbox;
	public CollectListViewAdapter(Context context,
			List<DownloadData> downloadDatas) {
		listContainer = LayoutInflater.from(context);
		this.context = context;
		this.downloadDatas = downloadDatas;
		// downloadDatas must be assigned before this line, because getCount reads its size.
		hasChecked = new boolean[getCount()];
	}

	@Override
	public int getCount() {
		return downloadDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	private ListItemView listItemView;

	/**
	 * Holder for a row's child views, stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	public final class ListItemView {
		public ProgressBar itemProgressBar;
		public RelativeLayout itemR;
		public ImageView icon;
		public TextView name;
		public ImageView recommendFlag;// 推荐标识符
		public TextView downloadnum;
		public TextView adword;
		public TextView size;
		public ImageView downloadIcon;// 下载图标
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{
			// Reset first, then filled either from a new holder or from the recycled row's tag.
			listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(Rm.layout.f_collect_listview_item, null);
				
				listItemView.itemProgressBar = (ProgressBar) convertView.findViewById(Rm.id.itemProgressBar);
				listItemView.itemR = (RelativeLayout) convertView.findViewById(Rm.id.itemR);
				listItemView.icon = (ImageView) convertView.findViewById(Rm.id.icon);
				listItemView.name = (TextView) convertView.findViewById(Rm.id.name);
				listItemView.recommendFlag= (ImageView) convertView.findViewById(Rm.id.recommendFlag);
				listItemView.downloadnum = (TextView) convertView.findViewById(Rm.id.downloadnum);
				listItemView.adword = (TextView) convertView.findViewById(Rm.id.adword);
				listItemView.size = (TextView) convertView.findViewById(Rm.id.size);
				listItemView.downloadIcon = (ImageView) convertView.findViewById(Rm.id.downloadIcon);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			
			/**设置显示的图标图片 */
			String icon = downloadDatas.get(position).getIcon();
			// The tag holds the last loaded URL, so a recycled row showing the same icon is not
			// loaded again. A null icon is passed to the loader on every bind.
			if (icon == null || !icon.equals(listItemView.icon.getTag())) {// 标签对象
				listItemView.icon.setTag(icon);// 标签：对象
				ImgCache.getImageLoader().displayImage(
						icon,
						listItemView.icon,
						ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}
			listItemView.name.setText(downloadDatas.get(position).getName());
			// Shows the raw count followed by a string resource, for example a count of 120 plus
			// text_64.
			listItemView.downloadnum.setText(downloadDatas.get(position).getDownloadnum()+context.getResources().getString(Rm.string.text_64));
			listItemView.adword.setText(downloadDatas.get(position).getAdword());
			listItemView.size.setText(downloadDatas.get(position).getSize());
			// Recycled rows are tagged again on every bind, so a tag always matches the position
			// the row shows now.
			String downloadIcon = position + "";
			String itemProgressBar = position + "";
			listItemView.downloadIcon.setTag(downloadIcon);
			listItemView.itemProgressBar.setTag(itemProgressBar);
			// "downloading" shows the stored progress. Every other state sets progress to 0. Any
			// unknown or null state falls back to the plain download icon.
			String state = downloadDatas.get(position).getState();
			if ("update".equals(state)) {
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_update);
				listItemView.itemProgressBar.setProgress(0);
			} else if ("downloading".equals(state)) {
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_downloading);
				listItemView.itemProgressBar.setProgress(downloadDatas.get(position).getProgress());
			} else if ("install".equals(state)) {
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_install);
				listItemView.itemProgressBar.setProgress(0);
			} else if ("open".equals(state)) {
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_open);
				listItemView.itemProgressBar.setProgress(0);
			} else if ("pause".equals(state)) {
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_pause);
				listItemView.itemProgressBar.setProgress(0);
			} else {
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_download);
				listItemView.itemProgressBar.setProgress(0);
			}
			listItemView.downloadIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						// The position comes from the tag and is read when the click happens, so
						// the current item and its current state are used.
						int position = Integer.valueOf((String) v.getTag());
						final DownloadData downloadData = downloadDatas.get(position);
						String state = downloadData.getState();
						if ("update".equals(state)) {
							// 更新
							showDownloadDialog(v, downloadData);
						} else if ("downloading".equals(state)) {
							// 暂停
							((ImageView) v).setImageResource(Rm.drawable.f_state_pause);
							// The icon changes first, then the download is stopped by id. The item
							// is set to "pause" and saved under its id so that the paused state
							// outlives this adapter.
							DownloadMgr.stop(downloadData.getId());
							downloadData.setState("pause");
							ACache.get(context).put(downloadData.getId(),downloadData);// 持久化
						} else if ("install".equals(state)) {
							// 安装
							String apkFile = DownloadMgr.saveDir+ downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
							if (FileUtil.exists(apkFile)) {
								// The install and open branches behave the same: open the APK if
								// it exists, otherwise show a toast and offer the download again.
								PackageUtil.openApk((Activity) context,downloadData);
							} else {
								ToastCustom.makeText(context,Rm.string.text_65,0).show();
								showDownloadDialog(v, downloadData);
							}
						} else if ("open".equals(state)) {
							// 打开
							String apkFile = DownloadMgr.saveDir+ downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
							if (FileUtil.exists(apkFile)) {
								PackageUtil.openApk((Activity) context,downloadData);
							} else {
								ToastCustom.makeText(context,Rm.string.text_65,0).show();
								showDownloadDialog(v, downloadData);
							}
						} else if ("pause".equals(state)) {
							// A paused item resumes through the same prompt path as "download" and
							// "update".
							showDownloadDialog(v, downloadData);
						} else if ("download".equals(state)) {
							// 下载
							showDownloadDialog(v, downloadData);
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			listItemView.itemR.setTag(position + "");// 标签对象
			listItemView.itemR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int position = Integer.valueOf((String) v.getTag());
						DownloadData downloadData = downloadDatas.get(position);

						Intent intent = new Intent(context,
								DetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("downloadData", downloadData);
						// The position is read from the tag a second time and placed beside the
						// serialized item.
						bundle.putInt("position", Integer.valueOf((String) v.getTag()));
						intent.putExtras(bundle);
						context.startActivity(intent);
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			/** 推荐标识符 */
			String jiso = downloadDatas.get(position).getJiao();
			// "0" and any value other than "1" to "3", including null, show the same no-badge
			// icon.
			if ("0".equals(jiso)) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_non_icon);
			} else if ("1".equals(jiso)) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_starting_icon);
			} else if ("2".equals(jiso)) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_hot_icon);
			} else if ("3".equals(jiso)) {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_classics_icon);
			} else {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_non_icon);
			}
		}catch(Exception e){
		   LogUtil.e(tag, e);
		}finally{
		   // Returning from finally hands back convertView even after an exception, which is
		   // logged above. In that case the row may be only partly bound.
		   return convertView;
		}

	}

	/** 下载弹出框 */
	private void showDownloadDialog(final View v,final DownloadData downloadData) {
		String nowifi = ACache.get(context).getAsString("nowifi");
		// "off" or a network type of "4" skips the prompt. If "nowifi" is neither "off" nor "on"
		// and the type is not "4", nothing happens.
		if ("off".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet(context))) {
			// 不提醒，直接下载
			((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
			downloadData.setState("downloading");
			ACache.get(context).put(downloadData.getId(), downloadData);// 持久化
			// DownloadMgr.start runs on its own thread, off the UI thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						new DownloadMgr(downloadData, context)
								.start();
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			thread.start();

		} else if ("on".equals(nowifi)) {
			// 新建Dialog对象
			dialog = new Dialog(context, Rm.style.F_CustomDialog);
			// 按对话框以外的地方和返回键都不能取消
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
						downloadData.setState("downloading");
						ACache.get(context).put(downloadData.getId(),downloadData);// 持久化
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									new DownloadMgr(downloadData, context)
											.start();
								} catch (Exception e) {
									LogUtil.e(tag, e);
								}
							}
						});
						thread.start();
						// Writing "off" makes every later call, for any item, take the first
						// branch and skip this prompt.
						if (checkbox.isChecked()) {
							ACache.get(context).put("nowifi",
									"off");// 默认取消提醒（都应用在全局）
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

						// Cancel only closes the dialog; the item's state and icon stay as they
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
