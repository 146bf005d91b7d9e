/*
 * Shows the list of ignored updates, with each row holding the installed version name next to the
 * version on offer. The adapter takes no list actions itself: cancel-ignore, row taps in selection
 * mode, long presses and checkbox changes are each posted to the supplied Handler as a Message.
 * Each Message carries the row position in arg1 and a distinct what code. The static checkEnble
 * flag switches every row between a cancel-ignore button and a checkbox. A long-press flag, set on
 * long press and cleared on the next click or a touch cancel, keeps the click that follows a long
 * press from opening the details screen.
 */
package com.seldato.app.adapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.activity.DetailsActivity;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.util.LogUtil;

import java.util.List;

public class IgnoreListViewAdapter extends BaseAdapter {

	private static final String tag = IgnoreListViewAdapter.class.getSimpleName();
	
	private LayoutInflater listContainer;
	private Context context;
	/**
	 * Receives every row action as a Message, so the owner decides what each what code does.
	 */
	private Handler mHandler;
	private List<DownloadData> downloadDatas;
	private ListItemView listItemView;

	private boolean[] hasChecked;
	/**
	 * Set by a long press and cleared by the next click or an ACTION_CANCEL, so it spans exactly
	 * one press.
	 */
	private boolean isLongOnclick = false;

	/**
	 * Static, so it is shared by every instance; a change shows only when rows are bound again
	 * through getView.
	 */
	public static boolean checkEnble = false;

	public IgnoreListViewAdapter(Context context, List<DownloadData> downloadDatas, Handler mHandler) {
		listContainer = LayoutInflater.from(context); // 创建视图容器
		this.context = context;
		this.downloadDatas = downloadDatas;
		this.mHandler = mHandler;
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

	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		try {
			listItemView = null;
			if (view == null) {
				listItemView = new ListItemView();
				view = listContainer.inflate(Rm.layout.f_fragment_ignore_ltem, null);
				listItemView.itemR = (RelativeLayout) view.findViewById(Rm.id.itemR);
				listItemView.icon = (ImageView) view.findViewById(Rm.id.icon);
				listItemView.name = (TextView) view.findViewById(Rm.id.name);
				listItemView.oldVersion = (TextView) view.findViewById(Rm.id.oldVersion);
				listItemView.newVersion = (TextView) view.findViewById(Rm.id.newVersion);
				listItemView.size = (TextView) view.findViewById(Rm.id.size);
				listItemView.cancelIgnore = (TextView) view.findViewById(Rm.id.cancelIgnore);
				listItemView.checkbox = (CheckBox) view.findViewById(Rm.id.checkbox);
				view.setTag(listItemView);
			} else {
				listItemView = (ListItemView) view.getTag();
			}
			
			String icon = downloadDatas.get(position).getIcon();
			if (icon == null || !icon.equals(listItemView.icon.getTag())) {
				listItemView.icon.setTag(icon);
				ImgCache.getImageLoader().displayImage(icon, listItemView.icon, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}
			listItemView.name.setText(downloadDatas.get(position).getName());

			// The shown old version is the installed one. A package that is not installed shows no
			// old version.
			String version = "";
			// getPackageInfo throws for a package that is not installed; the catch turns that into
			// an empty string.
			try {
				version = context.getPackageManager().getPackageInfo(downloadDatas.get(position).getPname(), 0).versionName;
			} catch (Exception e) {
				LogUtil.e(tag, e);
				version = "";
			}
			listItemView.oldVersion.setText(version);
			listItemView.newVersion.setText(downloadDatas.get(position).getVersion());
			// The size text is the resource prefix followed by the entry's size string.
			listItemView.size.setText(context.getResources().getString(Rm.string.text_73) + downloadDatas.get(position).getSize());
			// The checkbox and other clickable views carry their position as a string, which each
			// listener parses back into an index.
			listItemView.checkbox.setTag("" + position);

			if (checkEnble) {
				listItemView.cancelIgnore.setVisibility(View.GONE);
				listItemView.checkbox.setVisibility(View.VISIBLE);
			} else {
				listItemView.cancelIgnore.setVisibility(View.VISIBLE);
				listItemView.checkbox.setVisibility(View.GONE);
			}
			// The listener from an earlier bind is still attached here, so if the stored state
			// differs from the box this call already posts a what-2 message for the new position,
			// since the tag was updated above.
			listItemView.checkbox.setChecked(downloadDatas.get(position).isChecked());
			
			String cancelIconPos = "" + position;
			listItemView.cancelIgnore.setTag(cancelIconPos);

			listItemView.cancelIgnore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {

						// Only an entry in the "update" state posts what 4; taps in any other
						// state do nothing.
						int position = Integer.valueOf((String) v.getTag());
						final DownloadData downloadData = downloadDatas.get(position);
						String state = downloadData.getState();

						if ("update".equals(state)) {
							Message msg = new Message();
							msg.arg1 = position;
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			
			listItemView.itemR.setTag("" + position);
			listItemView.itemR.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// In selection mode a row tap posts what 3 for the owner to handle instead
						// of opening details.
						if (checkEnble) {
							Message msg = new Message();
							msg.arg1 = Integer.valueOf((String) v.getTag());
							msg.what = 3;
							mHandler.sendMessage(msg);
						} else {
							if (!isLongOnclick) {
								DownloadData downloadData = downloadDatas.get(Integer.valueOf((String) v.getTag()));
								Intent intent = new Intent(context, DetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("downloadData", downloadData);
								bundle.putInt("position", Integer.valueOf((String) v.getTag()));
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						}
						// Cleared after every click, so the suppression applies only to the click
						// that ends a long press.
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
						// Returning false leaves the long press unconsumed, so the release still
						// delivers a click, which this flag then suppresses.
						isLongOnclick = true;
						Message msg = new Message();
						msg.arg1 = Integer.valueOf((String) v.getTag());
						msg.what = 1;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
					return false;
				}
			});
			// Returns false so normal touch handling continues; a cancelled gesture gets no click
			// to clear the flag, so it is cleared here.
			listItemView.itemR.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						switch (event.getAction()) {
						case MotionEvent.ACTION_CANCEL:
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
				public void onCheckedChanged(CompoundButton v, boolean checked) {
					try {
						Message msg = new Message();
						msg.arg1 = Integer.valueOf((String) v.getTag());
						// arg2 is 0 when the box became checked and 1 when it became unchecked.
						msg.arg2 = checked ? 0 : 1;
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
		return view;
	}

	public final class ListItemView { // 自定义控件集合
		public RelativeLayout itemR;
		public ImageView icon;
		public TextView name;
		public TextView oldVersion;
		public TextView newVersion;
		public TextView size;
		public TextView cancelIgnore;
		public CheckBox checkbox;
	}
}
