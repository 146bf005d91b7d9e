/*
 * Fills each row of the news list from a list of Notice items with icon, title, summary, and like
 * count, and gives each row two click actions. The row layout and the like icon hold the row
 * position as an Integer tag, which their listeners read back to pick the Notice. A row click
 * opens InformationDetailsActivity with the notice id under "id". A like click reads the decrypted
 * "loginState" from ACache. Only when it is "1" does it run ZanDataTask with the notice id and the
 * cached uid; otherwise it shows a toast.
 */
package com.seldato.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.activity.InformationDetailsActivity;
import com.seldato.app.asyncTask.ZanDataTask;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.information.Notice;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.List;

/**
 * 
 * 新闻资讯列表ListView
 * 
 */
public class FlagInformationListViewAdapter extends BaseAdapter {

	// LogUtil打印标签
	private static final String tag = FlagInformationListViewAdapter.class.getSimpleName();
	private Context context;
	private LayoutInflater listContainer;
	/**
	 * The list is held by reference, so getCount and position lookups follow its current contents.
	 */
	private List<Notice> notices;
	private boolean[] hasChecked;
	private ListItemView listItemView;

	/**
	 * 实例化控件
	 * 
	 */
	public final class ListItemView {
		public LinearLayout item_ll;
		public ImageView icon;
		public TextView title;
		public TextView adword;
		public TextView zan_tv;
		public ImageView zan_iv;
	}

	/**
	 * 新闻资讯列表ListViewAdapter
	 * 
	 * @param context
	 * @param notices
	 */
	public FlagInformationListViewAdapter(Context context,List<Notice> notices) {
		this.listContainer = LayoutInflater.from(context);
		this.context = context;
		this.notices = notices;
		// 初始化选中集合
		this.hasChecked = new boolean[getCount()];
	}

	@Override
	public int getCount() {
		return notices.size();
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
	 * 选中
	 * 
	 */
	public boolean hasChecked(int checkedID) {
		// The array length is fixed at construction from the list size, so a larger index throws
		// ArrayIndexOutOfBoundsException.
		return hasChecked[checkedID];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			listItemView = null;
			// The row is inflated and searched once, and the holder is kept as the view's tag so
			// recycled rows reuse it.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(Rm.layout.f_flaginformation_listview_item, null);
				listItemView.item_ll = (LinearLayout) convertView.findViewById(Rm.id.item_ll);
				listItemView.icon = (ImageView) convertView.findViewById(Rm.id.icon);
				listItemView.title = (TextView) convertView.findViewById(Rm.id.title);
				listItemView.adword = (TextView) convertView.findViewById(Rm.id.adword);
				listItemView.zan_tv = (TextView) convertView.findViewById(Rm.id.zan_tv);
				listItemView.zan_iv = (ImageView) convertView.findViewById(Rm.id.zan_iv);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// TagPosition
			listItemView.item_ll.setTag(position);
			// 跳转详情
			listItemView.item_ll.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						int indexTag = (Integer) v.getTag();
						// 跳转新闻详情界面
						Intent intent = new Intent(context,InformationDetailsActivity.class);
						// The details screen receives only the notice id, not the Notice object.
						intent.putExtra("id", notices.get(indexTag).getId());
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// TagPosition
			listItemView.zan_iv.setTag(position);
			// 点击点赞事件
			listItemView.zan_iv.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						int indexTag = (Integer) v.getTag();
						// 判断登录状态
						String loginState = ACache.get(context).getAsStringDecryption("loginState");
						// Any value other than "1", including null when nothing is cached, counts
						// as logged out.
						if (!"1".equals(loginState)) {
							ToastCustom.makeText(context, Rm.string.text_1,
									0).show();
						} else {
							String uid = ACache.get(context).getAsStringDecryption("uid");
							// The like is sent for the notice at the tagged position, using the
							// uid read from the same encrypted cache.
							new ZanDataTask(context, notices.get(indexTag).getId(),uid).execute();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// 图片
			String icon = notices.get(position).getIcon();
			// The URL last requested is kept as the icon's tag, so a recycled row with the same
			// icon is not reloaded. A null URL is always passed to displayImage.
			if (icon == null || !icon.equals(listItemView.icon.getTag())) {
				listItemView.icon.setTag(icon);
				ImgCache.getImageLoader().displayImage(icon, listItemView.icon,
						ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_information_ibg_2));
			}

			// 标题
			listItemView.title.setText(notices.get(position).getTitle());
			// 摘要
			listItemView.adword.setText(notices.get(position).getAdword());
			// 赞
			listItemView.zan_tv.setText(notices.get(position).getZan() + context.getResources().getString(Rm.string.text_121));

		} catch (Exception e) {
			// Binding errors are logged, and the row is returned as far as it was filled.
			LogUtil.e(tag, e);
		}

		return convertView;
	}

}
