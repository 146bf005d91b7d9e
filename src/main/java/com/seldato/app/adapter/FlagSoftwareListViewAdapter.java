/*
 * Binds a list of DownloadData items to rows with an icon, name, download count, ad text, size, a
 * state icon with a progress bar and a recommendation badge. getView reuses rows through a
 * ListItemView holder kept in the view's tag. It also writes the row position as a string tag on
 * the state icon and the row layout, and the click listeners parse that tag back to find their
 * item. Clicking the state icon acts on the item's state: a running download is paused, a
 * downloaded file is handed to PackageUtil.openApk, and the other states go through
 * showDownloadDialog, which starts a DownloadMgr on a new thread. Items with catid "9" are shown
 * as "open" and open a WebViewActivity with the item's file URL, and state changes are saved to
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
 * 功能说明：软件列表适配器
 */
public class FlagSoftwareListViewAdapter extends BaseAdapter {
	private final static String tag = FlagSoftwareListViewAdapter.class.getSimpleName();
	private LayoutInflater listContainer;
	private Context context;
	/**
	 * The dialog currently shown by showDownloadDialog and its checkbox, shared with the dialog's
	 * button listeners; both buttons dismiss it and set dialog back to null.
	 */
	private Dialog dialog;
	private CheckBox checkbox;
	private List<DownloadData> downloadDatas;
	/**
	 * Holder of the row being bound, reassigned on every getView call, so it only refers to the
	 * current row while that call runs.
	 */
	private ListItemView listItemView;
	/**
	 * One flag per item, sized from getCount() when the adapter is built; its length stays fixed
	 * afterwards.
	 */
	private boolean[] hasChecked;

	public FlagSoftwareListViewAdapter(Context context, List<DownloadData> downloadDatas) {
		this.listContainer = LayoutInflater.from(context);
		this.context = context;
		this.downloadDatas = downloadDatas;
		// getCount() reads downloadDatas, so that field must be assigned before this line.
		this.hasChecked = new boolean[this.getCount()];
	}

	@Override
	public int getCount() {
		// The list is held by reference, so items the caller adds or removes count here on the
		// next call.
		return downloadDatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId return null and 0 for every position, so rows and listeners reach
		// their data through downloadDatas directly.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public boolean hasChecked(int checkedID) {
		// An index at or beyond the item count at construction throws
		// ArrayIndexOutOfBoundsException.
		return hasChecked[checkedID];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				// Runs only for a fresh row; the holder lookups below happen once per inflated
				// view, not once per bind.
				convertView = listContainer.inflate(Rm.layout.f_flagsoftware_listview_item, null);
				listItemView.itemProgressBar = (ProgressBar) convertView.findViewById(Rm.id.itemProgressBar);// 进度条
				listItemView.itemR = (RelativeLayout) convertView.findViewById(Rm.id.itemR);
				listItemView.icon = (ImageView) convertView.findViewById(Rm.id.icon);
				listItemView.name = (TextView) convertView.findViewById(Rm.id.name);
				listItemView.recommendFlag = (ImageView) convertView.findViewById(Rm.id.recommendFlag);
				listItemView.downloadnum = (TextView) convertView.findViewById(Rm.id.downloadnum);
				listItemView.adword = (TextView) convertView.findViewById(Rm.id.adword);
				listItemView.size = (TextView) convertView.findViewById(Rm.id.size);
				listItemView.downloadIcon = (ImageView) convertView.findViewById(Rm.id.downloadIcon);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// 装载数据
			String icon = downloadDatas.get(position).getIcon();
			// A recycled view that already shows this URL skips the reload. A null icon URL is
			// always passed on to the image loader.
			if (icon == null || !icon.equals(listItemView.icon.getTag())) {
				// Storing the URL as the tag before loading lets the check above skip the reload
				// on the next bind of the same image.
				listItemView.icon.setTag(icon);
				ImgCache.getImageLoader().displayImage(icon, listItemView.icon, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}
			listItemView.name.setText(downloadDatas.get(position).getName());
			listItemView.downloadnum.setText(downloadDatas.get(position).getDownloadnum() + context.getResources().getString(Rm.string.text_64));
			listItemView.adword.setText(downloadDatas.get(position).getAdword());
			listItemView.size.setText(downloadDatas.get(position).getSize());
			// The position is stored as text, e.g. row 3 gets "3", and the listeners parse it back
			// with Integer.valueOf.
			final String downloadIcon = "" + position;// 图标是下载等状态图片的
			final String itemProgressBar = "" + position;

			listItemView.downloadIcon.setTag(downloadIcon);
			listItemView.itemProgressBar.setTag(itemProgressBar);

			String state = downloadDatas.get(position).getState();
			// For topics the state is forced to "open" only for display; the item's stored state
			// is unchanged. A null catid throws and is caught at the end, leaving the row partly
			// bound.
			if (downloadDatas.get(position).getCatid().equals("9")) {// 如果是专题的
				listItemView.downloadnum.setText(Rm.string.text_72);
				state = "open";
			}

			// Only the "downloading" state shows the stored progress; every other state resets the
			// bar to 0, and a null or unknown state shows the download icon.
			if ("update".equals(state)) {// 更新
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_update);
				listItemView.itemProgressBar.setProgress(0);
			} else if ("downloading".equals(state)) {// 正在下载
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_downloading);
				listItemView.itemProgressBar.setProgress(downloadDatas.get(position).getProgress());
			} else if ("install".equals(state)) {// 安装
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_install);
				listItemView.itemProgressBar.setProgress(0);
			} else if ("open".equals(state)) {// 打开
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_open);
				listItemView.itemProgressBar.setProgress(0);
			} else if ("pause".equals(state)) {// 暂停
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_pause);
				listItemView.itemProgressBar.setProgress(0);
			} else {// 下载
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_download);
				listItemView.itemProgressBar.setProgress(0);
			}

			listItemView.downloadIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						// This position shadows the captured one and is read from the clicked
						// view's tag, e.g. "3" selects item 3.
						final int position = Integer.valueOf((String) v.getTag());
						final DownloadData downloadData = downloadDatas.get(position);
						if (downloadData.getCatid().equals("9")) {// 如果是专题的
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());// 地址
							context.startActivity(intent);
						} else {
							String state = downloadData.getState();
							if ("update".equals(state)) {// 更新
								showDownloadDialog(v, downloadData);
							} else if ("downloading".equals(state)) {// 暂停
								((ImageView) v).setImageResource(Rm.drawable.f_state_pause);
								// The icon is changed directly on the clicked view before the
								// download is stopped, and the new "pause" state is saved so a
								// later bind shows it too.
								DownloadMgr.stop(downloadData.getId());
								downloadData.setState("pause");
								ACache.get(context).put(downloadData.getId(), downloadData);
							} else if ("install".equals(state)) {// 安装
								// The local path is saveDir plus the URL's last segment with its
								// slash, e.g. ".../x/app.apk" gives saveDir + "/app.apk". A file
								// value without "/" makes substring(-1) throw, which is caught and
								// logged.
								String apkFile = DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
								if (FileUtil.exists(apkFile)) {
									PackageUtil.openApk((Activity) context, downloadData);
								} else {
									ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
									// When the file is missing, the toast is followed by the
									// download flow again.
									showDownloadDialog(v, downloadData);// 以免客户把文件给删掉
								}
							} else if ("open".equals(state)) {// 打开
								String apkFile = DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
								if (FileUtil.exists(apkFile)) {
									PackageUtil.openApk((Activity) context, downloadData);
								} else {
									ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
									showDownloadDialog(v, downloadData);// 以免客户把文件给删掉
								}
							} else if ("pause".equals(state)) {// 暂停
								showDownloadDialog(v, downloadData);
							} else if ("download".equals(state)) {// 开始下载
								showDownloadDialog(v, downloadData);
							}
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}

			});

			listItemView.itemR.setTag("" + position);
			listItemView.itemR.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Non-topic items open DetailsActivity with the serialized item and its
						// position parsed from the row's tag.
						DownloadData downloadData = downloadDatas.get(Integer.valueOf((String) v.getTag()));
						if (downloadData.getCatid().equals("9")) {// 如果是专题的
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());// 专题地址
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, DetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("downloadData", (DownloadData) downloadData);
							bundle.putInt("position", Integer.valueOf((String) v.getTag()));
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

			// Any value other than "1" to "3", including null, gets the no-badge image.
			String jiso = downloadDatas.get(position).getJiao();// "0无标识"
			// "1最新"
			// "2最热"
			// "3经典"
			if ("0".equals(jiso)) {// 无
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_non_icon);
			} else if ("1".equals(jiso)) {// 最新
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_starting_icon);
			} else if ("2".equals(jiso)) {// 最热
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_hot_icon);
			} else if ("3".equals(jiso)) {// 经典
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_classics_icon);
			} else {
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_non_icon);
			}
			return convertView;
		} catch (Exception e) {
			// Any failure while binding is logged and the view is returned as it stands, which is
			// null if inflation itself failed.
			LogUtil.e(tag, e);
			return convertView;
		}
	}

	private void showDownloadDialog(final View v, final DownloadData downloadData) {
		// Starts at once when the cached "nowifi" value is "off" or the network type is "4", asks
		// first when it is "on", and does nothing for any other value, including no cached value.
		String nowifi = (String) ACache.get(context).getAsString("nowifi");
		if ("off".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet(context))) {
			((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
			// The state is saved as "downloading" before the thread starts, so a rebind during the
			// download shows the downloading icon.
			downloadData.setState("downloading");
			ACache.get(context).put(downloadData.getId(), downloadData);
			new Thread(new Runnable() {
				public void run() {// 用子线程去下载
					try {
						new DownloadMgr(downloadData, context).start();
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			}).start();
		} else if ("on".equals(nowifi)) {
			dialog = new Dialog(context, Rm.style.F_CustomDialog);
			// A non-cancelable dialog closes only through its two buttons, each of which dismisses
			// it and clears the field.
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
							public void run() {// 用子线程去下载
								try {
									new DownloadMgr(downloadData, context).start();
								} catch (Exception e) {
									LogUtil.e(tag, e);
								}
							}
						}).start();

						// Ticking the checkbox saves "off", so later calls skip this dialog and
						// start downloads at once.
						if (checkbox.isChecked()) {// 是否选中了。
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
	 * listItem
	 */
	public final class ListItemView { // 自定义控件集合

		/**
		 * Views of one row, looked up once when the row is inflated and reused through the row's
		 * tag.
		 */
		public TextView name;
		public ImageView icon;
		public ProgressBar itemProgressBar;
		public RelativeLayout itemR;
		public TextView downloadnum;
		public TextView adword;
		public TextView size;
		public ImageView downloadIcon;
		public ImageView recommendFlag;
	}

}
