/*
 * Renders a list of download entries, each row optionally headed by a topic banner whose listorder
 * string equals the row position. getView reuses row views through a ListItemView holder, binds
 * text, icons and the state button, and stamps each clickable view with its position string so
 * that listeners read the current row at click time. Tapping the state button moves a DownloadData
 * through its states: it stops a running download, opens an installed package, or calls
 * showDownloadDialog. showDownloadDialog starts a DownloadMgr on a background thread either at
 * once or after a confirmation dialog, depending on the cached "nowifi" value. Every state change
 * is written to ACache under the download's id.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.activity.DetailsActivity;
import com.seldato.app.activity.TopicHomeActivity;
import com.seldato.app.activity.WebViewActivity;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.Topic;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.util.FileUtil;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.seldato.app.util.PhoneInfoUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeListViewAdapter extends BaseAdapter {

	private static final String tag = HomeListViewAdapter.class.getSimpleName();
	
	private LayoutInflater listContainer;
	private Context context;
	private List<DownloadData> downloadDatas;
	private List<Topic> topics;
	private ListItemView listItemView;
	/**
	 * Keyed by each topic's listorder string, so getView finds a row's banner with "" + position;
	 * two topics with the same listorder leave only the later one in the map.
	 */
	private Map<String, Topic> topicsMap = new HashMap<String, Topic>(); 
	private CheckBox checkbox;
	/**
	 * Holds only the most recently built confirmation dialog; the button listeners dismiss it
	 * through this field and then clear it.
	 */
	private Dialog dialog;
	private boolean[] hasChecked;

	/**
	 * The topics list must be non-null; a listorder matches a row only if it is the exact decimal
	 * string of that position, so "3" matches row 3 but "03" does not.
	 */
	public HomeListViewAdapter(Context context, List<DownloadData> downloadDatas, List<Topic> topics) {
		listContainer = LayoutInflater.from(context); // 创建视图容器
		this.context = context;
		this.downloadDatas = downloadDatas;
		this.topics = topics;
		
		for (int i = 0; i < topics.size(); i++) {
			topicsMap.put(topics.get(i).getListorder(), topics.get(i));
		}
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
	 * checkedID must be below the item count at construction time, or the array lookup throws.
	 */
	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		try {
			listItemView = null;
			// Finding child views once and keeping them in the tag lets a recycled row skip the
			// findViewById lookups.
			if (view == null) {
				listItemView = new ListItemView();
				view = listContainer.inflate(Rm.layout.f_home_listview_item, null);
				listItemView.topic = (LinearLayout) view.findViewById(Rm.id.topic);
				listItemView.topicName = (TextView) view.findViewById(Rm.id.topicName);
				listItemView.topicImg = (ImageView) view.findViewById(Rm.id.topicImg);
				
				listItemView.itemProgressBar = (ProgressBar) view.findViewById(Rm.id.itemProgressBar);
				listItemView.itemR = (RelativeLayout) view.findViewById(Rm.id.itemR);
				listItemView.icon = (ImageView) view.findViewById(Rm.id.icon);
				listItemView.name = (TextView) view.findViewById(Rm.id.name);
				listItemView.recommendFlag = (ImageView) view.findViewById(Rm.id.recommendFlag);
				listItemView.downloadnum = (TextView) view.findViewById(Rm.id.downloadnum);
				listItemView.adword = (TextView) view.findViewById(Rm.id.adword);
				listItemView.size = (TextView) view.findViewById(Rm.id.size);
				listItemView.downloadIcon = (ImageView) view.findViewById(Rm.id.downloadIcon);
				view.setTag(listItemView);
			} else {
				listItemView = (ListItemView) view.getTag();
			}
			
			Topic t = topicsMap.get("" + position);
			if (t != null) {
				listItemView.topic.setVisibility(View.VISIBLE);
				listItemView.topicName.setText(t.getName());
				// The image tag records which position the banner was last loaded for, so a
				// recycled view already showing this row's banner does not start another load.
				if (!("" + position).equals(listItemView.topicImg.getTag())) {
					listItemView.topicImg.setTag("" + position);
					ImgCache.getImageLoader().displayImage(t.getImg(), listItemView.topicImg, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_topic_bg));
				}
			} else {
				listItemView.topic.setVisibility(View.GONE);
				listItemView.topicName.setText("");
				if (!("" + position).equals(listItemView.topicImg.getTag())) {
					listItemView.topicImg.setTag("" + position);
					listItemView.topicImg.setImageResource(Rm.drawable.f_topic_bg);
				}
			}
			// The listener below reads this tag when the banner is clicked, not when it was
			// attached, so a recycled view opens the topic for its current row.
			listItemView.topic.setTag("" + position);
			listItemView.topic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Topic t = topicsMap.get((String) v.getTag());
						if (t != null) {
							String id = t.getId();
							String name = t.getName();
							Intent intent = new Intent(context, TopicHomeActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("name", name);
							context.startActivity(intent);
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			
			String icon = downloadDatas.get(position).getIcon();
			
			// The tag holds the last requested icon URL; a null URL never matches and is requested
			// again on every bind.
			if (icon == null || !icon.equals(listItemView.icon.getTag())) {
				listItemView.icon.setTag(icon);
				ImgCache.getImageLoader().displayImage(icon, listItemView.icon, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
			}
			
			listItemView.name.setText(downloadDatas.get(position).getName());
			listItemView.downloadnum.setText(
					downloadDatas.get(position).getDownloadnum() + context.getResources().getString(Rm.string.text_64));
			listItemView.adword.setText(downloadDatas.get(position).getAdword());
			listItemView.size.setText(downloadDatas.get(position).getSize());
			
			String downloadIconPos = "" + position;
			String itemProgressBarPos = "" + position;
			
			// These position tags let the shared button listener find the row it belongs to after
			// the view has been recycled.
			listItemView.downloadIcon.setTag(downloadIconPos);
			listItemView.itemProgressBar.setTag(itemProgressBarPos);
			
			String state = downloadDatas.get(position).getState();
			// A catid of "9" overrides both the download count text and the stored state, so such
			// rows always show the open icon.
			if ("9".equals(downloadDatas.get(position).getCatid())) {
				listItemView.downloadnum.setText(Rm.string.text_72);
				state = "open";
			}
			
			// A null or unrecognised state falls through to the plain download icon; only
			// "downloading" shows real progress.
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
				public void onClick(View v) {
					try {
						// The row is read from the tag rather than from the captured position, so
						// the lookup follows the view's current binding.
						int position = Integer.valueOf((String) v.getTag());
						final DownloadData downloadData = downloadDatas.get(position);
						
						// For catid "9" the file field is passed as the URL to WebViewActivity
						// instead of any download action.
						if ("9".equals(downloadData.getCatid())) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
			        		context.startActivity(intent);
						} else {
							String state = downloadData.getState();
							
							if ("update".equals(state)) {
								showDownloadDialog(v, downloadData);
							} else if ("downloading".equals(state)) {
								((ImageView) v).setImageResource(Rm.drawable.f_state_pause);
								// The icon is switched before the stop request so the button
								// reflects the pause at once, and the new state is cached so it
								// survives later reloads.
								DownloadMgr.stop(downloadData.getId());
								downloadData.setState("pause");
								ACache.get(context).put(downloadData.getId(), downloadData);
							} else if ("install".equals(state)) {
								// The local path is saveDir plus the last path segment including
								// its slash, e.g. a file of "x/y/app.apk" gives saveDir +
								// "/app.apk"; a file value with no "/" makes substring throw, and
								// the catch below logs it.
								String apkFile = DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
								if (FileUtil.exists(apkFile)) {
									// openApk needs an Activity, so the adapter's context must be
									// one; otherwise the cast throws and is logged.
									PackageUtil.openApk((Activity) context, downloadData);
								} else {
									ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
									showDownloadDialog(v, downloadData);
								}
							} else if ("open".equals(state)) {
								String apkFile = DownloadMgr.saveDir + downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
								if (FileUtil.exists(apkFile)) {
									PackageUtil.openApk((Activity) context, downloadData);
								} else {
									ToastCustom.makeText(context, Rm.string.text_65, Toast.LENGTH_SHORT).show();
									showDownloadDialog(v, downloadData);
								}
							} else if ("pause".equals(state)) {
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
			
			listItemView.itemR.setTag("" + position);
			listItemView.itemR.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Tapping the row body opens the web page for catid "9" and the details
						// screen otherwise, passing the entry and its position.
						DownloadData downloadData = downloadDatas.get(Integer.valueOf((String) v.getTag()));
						if ("9".equals(downloadData.getCatid())) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
			        		context.startActivity(intent);
						} else {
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

			String jiso = downloadDatas.get(position).getJiao();
			// Any unrecognised value falls back to the same icon as "0".
			if ("0".equals(jiso)) {// 无
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_non_icon);
			} else if ("1".equals(jiso)) {// 新品
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_starting_icon);
			} else if ("2".equals(jiso)) {// 最热
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_hot_icon);
			} else if ("3".equals(jiso)) {// 经典
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_classics_icon);
			} else {// 无
				listItemView.recommendFlag.setImageResource(Rm.drawable.f_item_non_icon);
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return view;
	}

	/**
	 * Holds one row's child views so getView can rebind a recycled row without looking them up
	 * again.
	 */
	public final class ListItemView { // 自定义控件集合

		public LinearLayout topic;
		public TextView topicName;
		public ImageView topicImg;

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
	 * Starts the download at once when "nowifi" is "off" or PhoneInfoUtil.getNet returns "4";
	 * otherwise, if "nowifi" is "on", asks first; for any other value, including none stored,
	 * nothing happens.
	 */
	private void showDownloadDialog(final View v, final DownloadData downloadData) {
		String nowifi = ACache.get(context).getAsString("nowifi");
		if ("off".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet(context))) {
			((ImageView) v).setImageResource(Rm.drawable.f_state_downloading);
	        downloadData.setState("downloading");
	        ACache.get(context).put(downloadData.getId(), downloadData);
	        
	        // The download runs on a new thread so DownloadMgr.start does not block the UI thread;
	        // its failures are only logged.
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
		} else if ("on".equals(nowifi)) {
			dialog = new Dialog(context, Rm.style.F_CustomDialog);
	        // Not cancelable, so only the two buttons close the dialog and clear the field.
	        dialog.setCancelable(false);
	        dialog.setContentView(Rm.layout.f_custom_dialog);
	        checkbox = (CheckBox) dialog.findViewById(Rm.id.checkbox);
	        TextView dialog_button_ok = (TextView) dialog.findViewById(Rm.id.dialog_button_ok);
	        TextView dialog_button_cancel = (TextView) dialog.findViewById(Rm.id.dialog_button_cancel);
	        dialog_button_ok.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View arg0) {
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
	                    
	                    // Ticking the box stores "off", so later calls take the immediate path and
	                    // show no dialog.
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
	        dialog_button_cancel.setOnClickListener(new View.OnClickListener() {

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
}
