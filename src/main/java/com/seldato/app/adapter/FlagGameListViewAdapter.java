/*
 * Binds a list of DownloadData records to the rows of a list view and turns taps on each row into
 * navigation or download actions. getView fills a row from the record at its position and stores
 * that position as a string tag on the download icon, the progress bar and the row container, so
 * the click listeners can look the record up again. Each record's state string picks the icon and
 * progress shown. Icon taps change that state, save the record to ACache under its id, and start
 * or stop DownloadMgr. showDownloadDialog holds the shared rule for starting a download.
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

public class FlagGameListViewAdapter extends BaseAdapter {
	private static final String tag = FlagGameListViewAdapter.class
			.getSimpleName();

	private LayoutInflater listContainer;
	private List<DownloadData> downloadDatas;
	private Context context;
	/**
	 * Sized once from the list length when the adapter is built, so hasChecked(int) throws for any
	 * index at or beyond that original length.
	 */
	private boolean[] hasChecked;
	/**
	 * Holder of the row currently being bound, overwritten on every getView call.
	 */
	private ListItemView listItemView;
	/**
	 * The confirm dialog currently shown by showDownloadDialog; its OK and cancel listeners read
	 * this field and checkbox, and both listeners reset it to null after dismissing.
	 */
	private Dialog dialog;
	private CheckBox checkbox;

	/**
	 * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public final class ListItemView {
		public ProgressBar itemProgressBar;
		public RelativeLayout itemR;
		public ImageView icon;
		public TextView name, downloadnum, adword, size;
		public ImageView downloadIcon, recommendFlag;
	}

	public FlagGameListViewAdapter(Context context,
			List<DownloadData> downloadDatas) {
		this.listContainer = LayoutInflater.from(context);
		this.context = context;
		this.downloadDatas = downloadDatas;
		this.hasChecked = new boolean[getCount()];
	}

	public int getCount() {
		return downloadDatas.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(
						Rm.layout.f_flaggame_listview_item, null);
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
				// Recycled row: reuse the holder stored when it was first inflated.
				listItemView = (ListItemView) convertView.getTag();
			}

			String url = downloadDatas.get(position).getIcon();
			// A recycled row that already shows this URL skips the reload. A null icon URL is
			// always passed on to the image loader.
			if (url == null || !url.equals(listItemView.icon.getTag())) {
				listItemView.icon.setTag(url);
				ImgCache.getImageLoader().displayImage(
						url,
						listItemView.icon,
						ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}
			listItemView.name.setText(downloadDatas.get(position).getName());
			listItemView.downloadnum.setText(downloadDatas.get(position)
					.getDownloadnum()
					+ context.getResources().getString(Rm.string.text_64));
			listItemView.adword.setText(downloadDatas.get(position).getAdword());
			listItemView.size.setText(downloadDatas.get(position).getSize());
			// The listeners read the position back from these tags, not from the captured
			// parameter. The tags are rewritten on every bind, so a recycled view always reports
			// the position it currently shows.
			String downloadIconTag = position + "";
			String itemProgressBarTag = position + "";
			listItemView.downloadIcon.setTag(downloadIconTag);
			listItemView.itemProgressBar.setTag(itemProgressBarTag);

			String state = downloadDatas.get(position).getState();
			// Category 9 items are web links and are always shown as "open"
			if (downloadDatas.get(position).getCatid().equals("9")) {
				// Replaces the download count text set just above with a fixed string resource.
				listItemView.downloadnum.setText(Rm.string.text_72);
				// Only the local copy changes; the record's own state is left as it was.
				state = "open";
			}
			// Only "downloading" shows real progress. Every other state resets the bar to 0, which
			// also clears progress left over from a recycled row. A null or unknown state falls
			// through to the plain download icon.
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

			listItemView.downloadIcon.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					try {
						// Parses the string tag back to an index, for example "3" gives 3; this
						// local shadows the outer position.
						final int position = Integer.valueOf((String) v.getTag());
						final DownloadData downloadData = downloadDatas.get(position);
						if (downloadData.getCatid().equals("9")) {
							Intent i = new Intent(context,
									WebViewActivity.class);
							i.putExtra("url", downloadData.getFile());
							context.startActivity(i);
						} else {
							String state = downloadData.getState();
							// "update", "pause" and "download" all go to showDownloadDialog; any
							// other state string does nothing on tap.
							if ("update".equals(state)) {
								showDownloadDialog(v,downloadData);
							} else if ("downloading".equals(state)) {
								((ImageView) v)
										.setImageResource(Rm.drawable.f_state_pause);
								// Stops the transfer, marks the record "pause" and writes it to
								// ACache so the paused state is kept.
								DownloadMgr.stop(downloadData.getId());
								downloadData.setState("pause");
								ACache.get(context).put(downloadData.getId(),
										downloadData);
							} else if ("install".equals(state)) {
								// Builds the local path from saveDir plus the file URL's last
								// segment with its leading slash; for ".../x/a.apk" that is
								// saveDir + "/a.apk". A URL with no slash makes substring(-1)
								// throw, which the catch below logs.
								final String filePath = DownloadMgr.saveDir
										+ downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
								if (FileUtil.exists(filePath)) {
									// The cast requires the adapter's context to be an Activity.
									PackageUtil.openApk((Activity) context,downloadData);
								} else {
									ToastCustom.makeText(context,Rm.string.text_65,Toast.LENGTH_SHORT).show();
									// The file is gone, so the user is told and the download flow
									// starts again.
									showDownloadDialog(v,downloadData);
								}
							} else if ("open".equals(state)) {
								// Same check as the "install" branch: open the package if its file
								// is present, otherwise download it again.
								final String filePath = DownloadMgr.saveDir
										+ downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
								if (FileUtil.exists(filePath)) {
									PackageUtil.openApk((Activity) context,downloadData);
								} else {
									ToastCustom.makeText(context,Rm.string.text_65,Toast.LENGTH_SHORT).show();
									showDownloadDialog(v,downloadData);
								}
							} else if ("pause".equals(state)) {
								showDownloadDialog(v,downloadData);
							} else if ("download".equals(state)) {
								showDownloadDialog(v,downloadData);
							}
						}
					} catch (Exception e) {
						// Failures are only logged, so a bad tag or record leaves the tap with no
						// visible effect.
						LogUtil.e(tag, e);
					}
				}
			});

			listItemView.itemR.setTag(position + "");
			listItemView.itemR.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						// Row taps open a web page for category 9 and otherwise the details
						// screen, passing the serialized record and its position.
						DownloadData downloadData = downloadDatas
								.get(Integer.valueOf((String) v.getTag()));
						if (downloadData.getCatid().equals("9")) {
							Intent i = new Intent(context,
									WebViewActivity.class);
							i.putExtra("url", downloadData.getFile());
							context.startActivity(i);
						} else {
							Intent i = new Intent(context,
									DetailsActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("downloadData", downloadData);
							b.putInt("position",
									Integer.valueOf((String) v.getTag()));
							i.putExtras(b);
							context.startActivity(i);
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

			// "1", "2" and "3" pick the starting, hot and classics badges; "0", null and any other
			// value show the empty badge.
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
			// Any binding failure is logged and the row is returned as it stands, possibly only
			// partly filled.
			LogUtil.e(tag, e);
		}
		return convertView;
	}

	/**
	 * Starts at once when the cached "nowifi" value is "off" or PhoneInfoUtil.getNet returns "4",
	 * even if "nowifi" is "on". It asks first when "nowifi" is "on" and the network check fails.
	 * If neither holds, for example when "nowifi" was never cached, nothing happens.
	 */
	private void showDownloadDialog(final View v,final DownloadData downloadData) {
		String nowifi = (String) ACache.get(context).getAsString("nowifi");
		if ("off".equals(nowifi)
				|| "4".equals(PhoneInfoUtil.getNet(context))) {
			((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
			downloadData.setState("downloading");
			ACache.get(context).put(downloadData.getId(), downloadData);
			new Thread(new Runnable() {
				public void run() {
					try {
						new DownloadMgr(downloadData,context).start();
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			}).start();
		} else if ("on".equals(nowifi)) {
			// Not cancelable, so only the OK or cancel button closes it.
			dialog = new Dialog(context, Rm.style.F_CustomDialog);
			dialog.setCancelable(false);
			dialog.setContentView(Rm.layout.f_custom_dialog);
			checkbox = ((CheckBox) dialog.findViewById(Rm.id.checkbox));
			TextView dialog_button_ok = (TextView) dialog
					.findViewById(Rm.id.dialog_button_ok);
			TextView dialog_button_cancel = (TextView) dialog
					.findViewById(Rm.id.dialog_button_cancel);
			dialog_button_ok.setOnClickListener(new OnClickListener() {
				public void onClick(View button) {
					try {
						((ImageView) v)
								.setImageResource(Rm.drawable.f_state_downloading);
						downloadData.setState("downloading");
						ACache.get(context).put(downloadData.getId(), downloadData);
						new Thread(new Runnable() {
							public void run() {
								try {
									new DownloadMgr(downloadData,context)
											.start();
								} catch (Exception e) {
									LogUtil.e(tag, e);
								}
							}
						}).start();
						// A ticked box stores "off", so later calls skip this dialog and start
						// directly.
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
			// Cancel only closes the dialog; the record's state and icon stay unchanged.
			dialog_button_cancel.setOnClickListener(new OnClickListener() {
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
