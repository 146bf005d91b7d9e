/*
 * Shows notices two per row in a ListView and skips the first three entries of the list, which
 * this adapter never displays. A holder object keeps each row's child views in the convertView
 * tag, so recycled rows skip the lookups. getView maps a row position to two list indices, binds
 * an icon, title and type name for each, and hides the right half when the list runs out. Tapping
 * a half opens InformationDetailsActivity with that notice's id. Tapping its zan icon starts a
 * ZanDataTask for the cached uid when the cached login state is "1", and shows a toast otherwise.
 */
package com.seldato.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.activity.InformationDetailsActivity;
import com.seldato.app.asyncTask.ZanDataTask;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.information.Notice;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.List;

public class InformationListViewAdapter extends BaseAdapter {

	private static final String tag = InformationListViewAdapter.class
			.getSimpleName();

	private LayoutInflater listContainer; // 视图容器
	/**
	 * Sized once in the constructor from the row count at that moment, and never resized when the
	 * notice list changes later.
	 */
	private boolean[] hasChecked; // 记录是否被选中
	private Context context;
	private List<Notice> notices;
	/**
	 * Shared by every getView call and left pointing at the holder of the last row bound; the
	 * click listeners do not read it and use their own view's tag instead.
	 */
	private ListItemView listItemView;

	public InformationListViewAdapter(Context context, List<Notice> notices) {
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.context = context;
		this.notices = notices;
		hasChecked = new boolean[getCount()];
	}

	/**
	 * Rows = (size - 2) / 2 with integer division. For 8 notices that is 3 rows covering indices 3
	 * to 8, and index 8 does not exist, so the last row's right half is hidden. For 9 notices it
	 * is also 3 rows, all full.
	 */
	public int getCount() {
		// 前三条不在列表中显示，其余每行显示两条
		return (notices.size() - 3 + 1)/2;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public final class ListItemView { // 自定义控件集合

		public LinearLayout ll_02;
		public FrameLayout fl_01;
		public FrameLayout fl_02;
		
		public ImageView icon_01;
		public ImageView icon_02;
		
		public TextView title_01;
		public TextView title_02;
		
		public ImageView zan_01;
		public ImageView zan_02;
		
		public TextView typeName_01;
		public TextView typeName_02;

	}

	/**
	 * Reads the array directly, so an id at or beyond the row count at construction throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			// 自定义视图
			listItemView = null;
			// Only a freshly inflated row looks up its children. A recycled row gets its holder
			// back from the tag set below, so every view passed in must have been made by this
			// method.
			if (convertView == null) {
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(
						Rm.layout.f_information_listview_item, null);

				// 获取控件对象
				listItemView.ll_02 = (LinearLayout) convertView
						.findViewById(Rm.id.ll_02);
				
				listItemView.fl_01 = (FrameLayout) convertView
						.findViewById(Rm.id.fl_01);
				
				listItemView.fl_02 = (FrameLayout) convertView
						.findViewById(Rm.id.fl_02);
				
				listItemView.icon_01 = (ImageView) convertView
						.findViewById(Rm.id.icon_01);
				
				listItemView.icon_02 = (ImageView) convertView
						.findViewById(Rm.id.icon_02);
				
				listItemView.title_01 = (TextView) convertView
						.findViewById(Rm.id.title_01);
				
				listItemView.title_02 = (TextView) convertView
						.findViewById(Rm.id.title_02);
				
				listItemView.zan_01 = (ImageView) convertView
						.findViewById(Rm.id.zan_01);
				
				listItemView.zan_02 = (ImageView) convertView
						.findViewById(Rm.id.zan_02);
				
				listItemView.typeName_01 = (TextView) convertView
						.findViewById(Rm.id.typeName_01);
				
				listItemView.typeName_02 = (TextView) convertView
						.findViewById(Rm.id.typeName_02);

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			
			// 列表数据下标：跳过前三条，每行两条
			int tag_01 = position*2 + 3;
			// Row 0 maps to indices 3 and 4, and row 2 to indices 7 and 8.
			int tag_02 = position*2+1 + 3;

			// The handler reads the list index from the view's tag when it is clicked, so it acts
			// on the notice most recently bound to this view.
			listItemView.fl_01.setTag(tag_01);
			listItemView.fl_01.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						int tag = (Integer)v.getTag();
						Intent intent = new Intent(context,
								InformationDetailsActivity.class);
						intent.putExtra("id", notices.get(tag).getId());
						context.startActivity(intent);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			listItemView.zan_01.setTag(tag_01);
			listItemView.zan_01.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						int tag = (Integer)v.getTag();
						// Login state and uid come from ACache as decrypted strings. Only the
						// exact string "1" counts as logged in, so a missing value also leads to
						// the toast.
						String loginState = ACache.get(context).getAsStringDecryption("loginState");
						
						if(!"1".equals(loginState)){
							ToastCustom.makeText(context, Rm.string.text_1, Toast.LENGTH_SHORT).show();
						} else {
							String uid = ACache.get(context).getAsStringDecryption("uid");
							new ZanDataTask(context, notices.get(tag).getId(), uid).execute();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			String icon_01 = notices.get(tag_01).getIcon();
			// The URL is kept in the ImageView's tag, so rebinding the same URL skips the loader.
			// A null URL always goes to the loader, with f_information_ibg_2 passed to the options
			// helper.
			if (icon_01 == null || !icon_01.equals(listItemView.icon_01.getTag())) {
				listItemView.icon_01.setTag(icon_01);
				ImgCache.getImageLoader().displayImage(
						icon_01, listItemView.icon_01,
						ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_information_ibg_2));
			}
			
			listItemView.title_01.setText(notices.get(tag_01).getTitle());
			listItemView.typeName_01.setText(notices.get(tag_01).getTypeName());
			
			// Only the final row can run past the last notice, and only when the shown count (size
			// - 3) is odd. INVISIBLE keeps the half's space, so the left item keeps its width.
			if(tag_02 > notices.size()-1) {
				listItemView.ll_02.setVisibility(View.INVISIBLE);
			} else {
				listItemView.ll_02.setVisibility(View.VISIBLE);
				
				listItemView.fl_02.setTag(tag_02);
				listItemView.fl_02.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						try {
							int tag = (Integer)v.getTag();
							Intent intent = new Intent(context,
									InformationDetailsActivity.class);
							intent.putExtra("id", notices.get(tag).getId());
							context.startActivity(intent);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				listItemView.zan_02.setTag(tag_02);
				listItemView.zan_02.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						try {
							int tag = (Integer)v.getTag();
							String loginState = ACache.get(context).getAsStringDecryption("loginState");
							
							if(!"1".equals(loginState)){
								ToastCustom.makeText(context, Rm.string.text_1, Toast.LENGTH_SHORT).show();
							} else {
								String uid = ACache.get(context).getAsStringDecryption("uid");
								new ZanDataTask(context, notices.get(tag).getId(), uid).execute();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				String icon_02 = notices.get(tag_02).getIcon();
				if (icon_02 == null || !icon_02.equals(listItemView.icon_02.getTag())) {
					listItemView.icon_02.setTag(icon_02);
					ImgCache.getImageLoader().displayImage(
							icon_02, listItemView.icon_02,
							ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_information_ibg_2));
				}
				
				listItemView.title_02.setText(notices.get(tag_02).getTitle());
				listItemView.typeName_02.setText(notices.get(tag_02).getTypeName());
			}

		} catch (Exception e) {
			// Any exception while binding is logged and the partly bound view is returned. If
			// inflation itself threw, convertView is still null here.
			LogUtil.e(tag, e);
		}
		return convertView;
	}

}
