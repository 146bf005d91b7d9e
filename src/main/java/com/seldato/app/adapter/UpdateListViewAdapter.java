/*
 * Backs a list of app updates, showing each item's installed version from the package manager
 * beside the offered version and size. The static checkEnble flag switches every row between a
 * download/ignore pair and a checkbox. Taps, long presses, checkbox changes, download and ignore
 * clicks become Handler messages, with what codes 1 to 5 naming the action and arg1 holding the
 * row position. A download tap marks the item "downloading" and saves it in ACache. It then starts
 * a DownloadMgr thread right away when "nowifi" is "off" or the network code is "4"; otherwise, if
 * "nowifi" is "on", it first asks in a dialog.
 */
package com.seldato.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.activity.DetailsActivity;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PhoneInfoUtil;

import java.util.List;

public class UpdateListViewAdapter extends BaseAdapter {
	private static final String tag = UpdateListViewAdapter.class.getSimpleName();
	private List<DownloadData> downloadDatas;
	private LayoutInflater listContainer;
	private Context context;
	/**
	 * Holder of the row currently being bound, reset and reassigned on every getView call.
	 */
	private ListItemView listItemView;
	/**
	 * Static, so it is shared by every instance; it is read on each getView and each row tap, so
	 * rows change mode as they are rebound.
	 */
	public static boolean checkEnble = false;
	private Handler mHandler;
	/**
	 * Sized once from the list length in the constructor and not resized when the list changes.
	 */
	private boolean[] hasChecked;
	/**
	 * Set by a long press so that the click Android delivers after an unconsumed long press does
	 * not also open the details screen.
	 */
	private boolean isLongOnclick = false;
	private Dialog dialog;
	private CheckBox checkbox;

	public UpdateListViewAdapter(Context context, List<DownloadData> downloadDatas, Handler mHandler) {
		listContainer = LayoutInflater.from(context);
		this.context = context;
		this.downloadDatas = downloadDatas;
		this.mHandler = mHandler;
		hasChecked = new boolean[getCount()];
	}

	@Override
	public int getCount() {
		return downloadDatas.size();
	}

	/**
	 * Rows reach their data through downloadDatas by position, not through getItem or getItemId.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			listItemView = null;
			// A fresh row gets its views looked up once and stored in the tag; a recycled row
			// reuses that holder.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(Rm.layout.f_fragment_update_ltem, null);
				listItemView.itemR = (RelativeLayout) convertView.findViewById(Rm.id.itemR);
				listItemView.icon = (ImageView) convertView.findViewById(Rm.id.icon);
				listItemView.name = (TextView) convertView.findViewById(Rm.id.name);
				listItemView.oldVersion = (TextView) convertView.findViewById(Rm.id.oldVersion);
				listItemView.newVersion = (TextView) convertView.findViewById(Rm.id.newVersion);
				listItemView.size = (TextView) convertView.findViewById(Rm.id.size);
				listItemView.downloadIconll = (LinearLayout) convertView.findViewById(Rm.id.downloadIconll);
				listItemView.downloadIcon = (ImageView) convertView.findViewById(Rm.id.downloadIcon);
				listItemView.ignoreIcon = (ImageView) convertView.findViewById(Rm.id.ignoreIcon);
				listItemView.checkbox = (CheckBox) convertView.findViewById(Rm.id.checkbox);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			String icon = downloadDatas.get(position).getIcon();
			// A recycled row already showing this icon URL skips the reload; a null URL never
			// matches a tag, so it is always requested.
			if (icon == null || !icon.equals(listItemView.icon.getTag())) {
				listItemView.icon.setTag(icon);
				ImgCache.getImageLoader().displayImage(icon, listItemView.icon,
						ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}

			listItemView.name.setText(downloadDatas.get(position).getName());
			// old version is the installed one; a package no longer installed shows none
			String versionStr = "";
			try {
				// A package that is no longer installed makes getPackageInfo throw, so versionStr
				// stays empty.
				versionStr = context.getPackageManager().getPackageInfo(downloadDatas.get(position).getPname(), 0).versionName;
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
			listItemView.oldVersion.setText(versionStr);
			listItemView.newVersion.setText(downloadDatas.get(position).getVersion());
			listItemView.size.setText(context.getResources().getString(Rm.string.text_73)
					+ downloadDatas.get(position).getSize());
			// Positions are kept as string tags, for example row 7 gets "7", which each listener
			// parses back with Integer.valueOf(tag + "").
			listItemView.checkbox.setTag(position + "");
			if (checkEnble) {
				listItemView.downloadIconll.setVisibility(View.GONE);
				listItemView.checkbox.setVisibility(View.VISIBLE);
			} else {
				listItemView.downloadIconll.setVisibility(View.VISIBLE);
				listItemView.checkbox.setVisibility(View.GONE);
			}
			// The checked state comes from the item, so a recycled checkbox does not keep another
			// row's tick.
			listItemView.checkbox.setChecked(downloadDatas.get(position).isChecked());
			String downloadIcon = position + "";
			listItemView.downloadIcon.setTag(downloadIcon);
			String ignoreIcon = position + "";
			listItemView.ignoreIcon.setTag(ignoreIcon);
			String state = downloadDatas.get(position).getState();
			// Only the "update" state sets an image here.
			if ("update".equals(state)) {
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_update);
			}

			listItemView.downloadIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The position is read from the tag at click time because the view may
						// since have been rebound to another row.
						int position = Integer.valueOf(v.getTag() + "");
						final DownloadData downloadData = downloadDatas.get(position);
						String state = downloadData.getState();
						if ("update".equals(state)) {
							// Moving out of "update" makes the check above fail on later taps, so
							// repeated taps start nothing more.
							downloadData.setState("downloading");
							ACache.get(context).put(downloadData.getId(), downloadData);
							Message msg = new Message();
							msg.arg1 = position;
							// Tells the handler that a download started for row arg1.
							msg.what = 4;
							mHandler.sendMessage(msg);
							showDownloadDialog(downloadData);
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

			listItemView.ignoreIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						int position = Integer.valueOf(v.getTag() + "");
						final DownloadData downloadData = downloadDatas.get(position);
						String state = downloadData.getState();
						if ("update".equals(state)) {
							Message msg = new Message();
							msg.arg1 = position;
							// An ignore tap is only reported, as what=5; the item's state is not
							// changed here.
							msg.what = 5;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

			listItemView.itemR.setTag(position + "");
			listItemView.itemR.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// In checkbox mode a row tap is reported as what=3 instead of opening
						// details.
						if (checkEnble) {
							Message msg = new Message();
							msg.arg1 = Integer.valueOf(v.getTag() + "");
							msg.what = 3;
							mHandler.sendMessage(msg);
						} else {
							if (!isLongOnclick) {
								DownloadData downloadData = downloadDatas.get(Integer.valueOf(v.getTag() + ""));
								Intent intent = new Intent(context, DetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("downloadData", downloadData);
								bundle.putInt("position", Integer.valueOf(v.getTag() + ""));
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						}
						// Cleared after every tap, so only the tap that directly follows a long
						// press is suppressed.
						isLongOnclick = false;
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

			listItemView.itemR.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					try {
						isLongOnclick = true;
						Message msg = new Message();
						msg.arg1 = Integer.valueOf(v.getTag() + "");
						msg.what = 1;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
					// Returning false leaves the long press unconsumed, so the click listener
					// still runs on release; the flag set above keeps it from opening details.
					return false;
				}
			});
			listItemView.itemR.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					try {
						switch (arg1.getAction()) {
						case MotionEvent.ACTION_CANCEL:
							// A cancelled gesture delivers no click to clear the flag, so it is
							// reset here.
							isLongOnclick = false;
							break;
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
					return false;
				}
			});

			listItemView.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton v, boolean arg1) {
					try {
						Message msg = new Message();
						msg.arg1 = Integer.valueOf(v.getTag() + "");
						// arg2 is 0 when the box becomes checked and 1 when it becomes unchecked.
						msg.arg2 = arg1 ? 0 : 1;
						msg.what = 2;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});

		} catch (Exception e) {
			LogUtil.e(tag, e);
		}

		return convertView;
	}

	/**
	 * Holds one row's views so recycled rows skip findViewById.
	 */
	public final class ListItemView { // 自定义控件集合
		public RelativeLayout itemR;
		public ImageView icon;
		public TextView name;
		public TextView oldVersion;
		public TextView newVersion;
		public TextView size;
		public LinearLayout downloadIconll;
		public ImageView downloadIcon;
		public ImageView ignoreIcon;
		public CheckBox checkbox;
	}

	private void showDownloadDialog(final DownloadData downloadData) {
		String nowifi = ACache.get(context).getAsString("nowifi");
		// For example, "nowifi" of "on" with network code "1" opens the dialog; "off" with any
		// network, or any setting with code "4", starts the download right away.
		if (!"off".equals(nowifi) && !"4".equals(PhoneInfoUtil.getNet(context))) {
			if ("on".equals(nowifi)) {
				dialog = new Dialog(context, Rm.style.F_CustomDialog);
				dialog.setCancelable(false);
				dialog.setContentView(Rm.layout.f_custom_dialog);
				checkbox = (CheckBox) dialog.findViewById(Rm.id.checkbox);
				TextView dialog_button_ok = (TextView) dialog.findViewById(Rm.id.dialog_button_ok);
				TextView dialog_button_cancel = (TextView) dialog.findViewById(Rm.id.dialog_button_cancel);
				dialog_button_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v2) {
						try {
							// The download runs on its own thread so DownloadMgr.start does not
							// block the UI thread that handles the click.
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
							// A ticked box stores "off", so later downloads take the direct branch
							// and skip this dialog.
							if (checkbox.isChecked()) {
								ACache.get(context).put("nowifi", "off");
							}
							dialog.dismiss();
							// The field is cleared so the dismissed dialog is not held after it
							// closes.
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
							// Cancel starts nothing, so the state set to "downloading" by the click
							// goes back to "update" and the update can be started again.
							downloadData.setState("update");
							ACache.get(context).put(downloadData.getId(), downloadData);
							dialog.dismiss();
							dialog = null;
						} catch (Exception e) {
							LogUtil.e(tag, e);
						}
					}
				});
				dialog.show();
			}
		} else {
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
		}
	}
}
