/*
 * Binds each downloaded-item record to a recycled list row and routes row gestures either into
 * this adapter's own actions or out to the supplied Handler as messages. getView fills the row's
 * views from the record at that position and stores the position as a string tag on the clickable
 * views, so listeners built for one binding read back whichever position the row shows now. The
 * static checkEnble flag picks between a per-row checkbox and a download-state button.
 * isLongOnclick is shared by the click, long-click and touch listeners so that a long press does
 * not also open the details screen.
 */
package com.seldato.app.adapter;

import android.app.Activity;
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
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.activity.DetailsActivity;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.progressbar.DownloadProgressBar;
import com.seldato.app.util.FileUtil;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.List;

public class DownloadedListViewAdapter extends BaseAdapter {
	
	private static final String tag = DownloadedListViewAdapter.class.getSimpleName();
	
	private Context context;
	private LayoutInflater listContainer;
	private List<DownloadData> downloadDatas;
	
	/**
	 * One flag per row, sized to the list length when the adapter is built; hasChecked(int) reads
	 * it by position.
	 */
	private boolean[] hasChecked;
	/**
	 * Static, so one value is shared by every instance of this adapter; true shows checkboxes and
	 * hides the download-state button on each row bound afterwards.
	 */
	public static boolean checkEnble = false;
	
	/**
	 * Set by a long press and read by the click that follows it; cleared by that click or by a
	 * cancelled touch.
	 */
	private boolean isLongOnclick = false;
	
	private ListItemView listItemView;
	
	private Handler mHandler;
	
	public DownloadedListViewAdapter(Context context, List<DownloadData> downloadDatas, Handler mHandler) {
		this.listContainer = LayoutInflater.from(context);
		this.context = context;
		this.downloadDatas = downloadDatas;
		this.mHandler = mHandler;
		this.hasChecked = new boolean[getCount()];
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

	public final class ListItemView { 
		public RelativeLayout itemR;
		public ImageView icon;
		public TextView name;
		public DownloadProgressBar progressBar;
        public TextView timeLeft;
		public TextView size;
		public LinearLayout downloadIconll;
		public ImageView downloadIcon;
		public CheckBox checkbox;
	} 
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		try {
			
			// A recycled row carries its holder in its view tag; a new row is inflated and its
			// child views are looked up once and cached in a fresh holder.
			this.listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(Rm.layout.f_fragment_downloaded_ltem, null);
				listItemView.itemR = ((RelativeLayout)convertView.findViewById(Rm.id.itemR));
				listItemView.icon = (ImageView)convertView.findViewById(Rm.id.icon);
				listItemView.name = (TextView)convertView.findViewById(Rm.id.name);
				listItemView.progressBar = (DownloadProgressBar)convertView.findViewById(Rm.id.progressBar);
				listItemView.timeLeft = (TextView)convertView.findViewById(Rm.id.timeLeft);
				listItemView.size = (TextView)convertView.findViewById(Rm.id.size);
				listItemView.downloadIconll = (LinearLayout)convertView.findViewById(Rm.id.downloadIconll);
				listItemView.downloadIcon = (ImageView)convertView.findViewById(Rm.id.downloadIcon);
				listItemView.checkbox = (CheckBox)convertView.findViewById(Rm.id.checkbox);
				convertView.setTag(listItemView);
			}else {
				listItemView =(ListItemView)convertView.getTag();
			}
			
			//icon
			String logo = downloadDatas.get(position).getIcon();
			// The icon's tag holds the URL last requested for it, so a recycled row showing the
			// same non-null URL skips reloading. A null logo fails the check every time and is
			// passed to the loader.
			if (logo == null || !logo.equals(listItemView.icon.getTag())) {
				listItemView.icon.setTag(logo);
				ImgCache.getImageLoader().displayImage(logo, listItemView.icon, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}
			//name
			listItemView.name.setText(downloadDatas.get(position).getName());
			//progress
			listItemView.progressBar.setProgress(downloadDatas.get(position).getProgress());
			//size
			try {
				float sunSize = Float.valueOf(downloadDatas.get(position).getSize().toLowerCase().replace("m", "").replace("b", ""));
				// Strips "m" and "b" from the lower-cased size and shows it as both numerator and
				// denominator, e.g. "12.5MB" becomes 12.5 and is shown as "12.5/12.5m". Text that is
				// not a plain number throws here, and the size text is then shown as given.
				listItemView.size.setText(sunSize+ "/" + sunSize+ "m");
			} catch (NumberFormatException e) {
				LogUtil.e(tag, e);
				listItemView.size.setText(downloadDatas.get(position).getSize());
			}
			
			//checkbox
			listItemView.checkbox.setTag(position+"");
			if (checkEnble) {
				listItemView.downloadIconll.setVisibility(View.GONE);
				listItemView.checkbox.setVisibility(View.VISIBLE);
			}else {
				listItemView.downloadIconll.setVisibility(View.VISIBLE);
				listItemView.checkbox.setVisibility(View.GONE);
			}
			listItemView.checkbox.setChecked(downloadDatas.get(position).isChecked());
			//downloadIcon
			listItemView.downloadIcon.setTag(position+"");
			// Only "install" and "open" set the button image and the status text; any other state
			// leaves what the row showed for its previous item.
			String state = downloadDatas.get(position).getState();
			if ("install".equals(state)) {
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_install);
				listItemView.timeLeft.setText(Rm.string.text_66);
			}else if ("open".equals(state)) {
				listItemView.downloadIcon.setImageResource(Rm.drawable.f_state_open);
				listItemView.timeLeft.setText(Rm.string.text_67);
			}
	        listItemView.downloadIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						final int position = Integer.valueOf((String)v.getTag());
						final DownloadData downloadData = downloadDatas.get(position);
						String state = downloadData.getState();
						if ("install".equals(state)) {
							// Keeps the last slash and the rest of the name, so ".../a.apk"
							// becomes saveDir + "/a.apk". A name with no slash makes substring(-1)
							// throw, which the catch below logs.
							String file = DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
				        	if (FileUtil.exists(file)) {
				        		PackageUtil.openApk((Activity)context, downloadData);
							}else {
								ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
								// The download starts on its own thread so the click handler
								// returns at once; failures are only logged.
								new Thread(new Runnable(){
									@Override
									public void run() {
										try {
											new DownloadMgr(downloadData, context).start();
										} catch (Exception e) {
											LogUtil.e(tag, e);
										}
									}}).start();
								
								// The row is removed right away by its position and the list is
								// redrawn without it.
								downloadDatas.remove(position);
								notifyDataSetChanged();
							}
						}else if ("open".equals(state)) {
							String file = DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
				        	if (FileUtil.exists(file)) {
				        		PackageUtil.openApk((Activity)context, downloadData);
							}else {
								ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
								new Thread(new Runnable(){
									@Override
									public void run() {
										try {
											new DownloadMgr(downloadData, context).start();
										} catch (Exception e) {
											LogUtil.e(tag, e);
										}
									}}).start();
								
								downloadDatas.remove(position);
								notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			
	        listItemView.itemR.setTag(position+"");
	        // In check mode a tap sends what=3 with the position in arg1; otherwise it opens the
	        // details screen with the record and its position.
	        listItemView.itemR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (checkEnble) {
							Message msg = new Message();
							msg.arg1 = Integer.valueOf((String) v.getTag());
							msg.what = 3;
							mHandler.sendMessage(msg);
						}else {
							// A long click that returns false still lets the platform deliver a
							// click on release; this flag stops that click from also opening
							// details.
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
						// Cleared after every tap so the next ordinary tap opens details again.
						isLongOnclick = false;
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
	        // Sends what=1 with the position in arg1. Returning false leaves the event unconsumed,
	        // which is why the click handler checks isLongOnclick.
	        listItemView.itemR.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					try {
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
	        // A cancelled gesture, such as a scroll taking over the touch, clears the long-press
	        // flag so the next tap is not swallowed. The listener returns false, so the row's own
	        // click handling still runs.
	        listItemView.itemR.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						switch (event.getAction()) {
						case MotionEvent.ACTION_CANCEL:
							isLongOnclick = false;
							break;

						default:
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
						// Sends what=2 with the position in arg1; arg2 is 0 when the box is now
						// checked and 1 when it is unchecked.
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
		// If binding threw part way, the row is still returned with whatever was set before the
		// failure.
		return convertView;
	}

}
