/*
 * Builds a list header that shows up to five ranked items, each a row with an icon and a name.
 * Data arrives through the static header listener registered with Ranklist4NewDataTask: setData
 * takes the RanklistData's ads, looks up a cached DownloadData for each ad id in ACache, and shows
 * one row per object found. Clicking a row opens WebViewActivity with the item's file as the url
 * when its category id is "9", and DetailsActivity with the serialized DownloadData otherwise.
 */
package com.seldato.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.activity.DetailsActivity;
import com.seldato.app.activity.WebViewActivity;
import com.seldato.app.asyncTask.Ranklist4NewDataTask;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.Ad;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.RanklistData;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Ranklist4NewListViewHeader extends LinearLayout {

	private static final String tag = Ranklist4NewListViewHeader.class.getSimpleName();
	private LinearLayout mContainer;
	/**
	 * Assigned before initView in both constructors, because initView inflates the layout with it
	 * and the update callback passes it to setData.
	 */
	private Context context;
	
	private TextView tipName;
	
	private LinearLayout ll_01;
	private LinearLayout ll_02;
	private LinearLayout ll_03;
	private LinearLayout ll_04;
	private LinearLayout ll_05;
	
	private ImageView img_01;
	private ImageView img_02;
	private ImageView img_03;
	private ImageView img_04;
	private ImageView img_05;
	
	private TextView name_01;
	private TextView name_02;
	private TextView name_03;
	private TextView name_04;
	private TextView name_05;
	private List<Ad> ads;
	/**
	 * Null until the first setData call, then rebuilt from ads on every call.
	 */
	private List<DownloadData> downloadDatas;
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Maps a row id to the same index in downloadDatas. Before any setData call the list
			// is null, so the get throws and the catch only logs it.
			DownloadData downloadData = null;
			try {
				int id = v.getId();
				if(id == Rm.id.ll_01) {
					downloadData = downloadDatas.get(0);
				} else if(id == Rm.id.ll_02) {
					downloadData = downloadDatas.get(1);
				} else if(id == Rm.id.ll_03) {
					downloadData = downloadDatas.get(2);
				} else if(id == Rm.id.ll_04) {
					downloadData = downloadDatas.get(3);
				} else if(id == Rm.id.ll_05) {
					downloadData = downloadDatas.get(4);
				}
				if(downloadData != null) {
					// Category id "9" goes to the web view with getFile as the url; every other
					// category opens the details screen.
					if (downloadData.getCatid().equals("9")) {
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("url", downloadData.getFile());
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, DetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("downloadData", downloadData);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}

			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};
	
	public Ranklist4NewListViewHeader(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public Ranklist4NewListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		try {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
			// Inflated without a parent and added with full width and wrapped height.
			mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
					Rm.layout.f_ranklist4rise_listview_header, null);
			addView(mContainer, lp);
			setGravity(Gravity.BOTTOM);

			tipName = (TextView) mContainer.findViewById(Rm.id.tipName);
			ll_01 = (LinearLayout) mContainer.findViewById(Rm.id.ll_01);
			ll_02 = (LinearLayout) mContainer.findViewById(Rm.id.ll_02);
			ll_03 = (LinearLayout) mContainer.findViewById(Rm.id.ll_03);
			ll_04 = (LinearLayout) mContainer.findViewById(Rm.id.ll_04);
			ll_05 = (LinearLayout) mContainer.findViewById(Rm.id.ll_05);
			
			img_01 = (ImageView) mContainer.findViewById(Rm.id.img_01);
			img_02 = (ImageView) mContainer.findViewById(Rm.id.img_02);
			img_03 = (ImageView) mContainer.findViewById(Rm.id.img_03);
			img_04 = (ImageView) mContainer.findViewById(Rm.id.img_04);
			img_05 = (ImageView) mContainer.findViewById(Rm.id.img_05);
			
			name_01 = (TextView) mContainer.findViewById(Rm.id.name_01);
			name_02 = (TextView) mContainer.findViewById(Rm.id.name_02);
			name_03 = (TextView) mContainer.findViewById(Rm.id.name_03);
			name_04 = (TextView) mContainer.findViewById(Rm.id.name_04);
			name_05 = (TextView) mContainer.findViewById(Rm.id.name_05);
			
			ll_01.setOnClickListener(mClickListener);
			ll_02.setOnClickListener(mClickListener);
			ll_03.setOnClickListener(mClickListener);
			ll_04.setOnClickListener(mClickListener);
			ll_05.setOnClickListener(mClickListener);

			//监听数据更新回调
			Ranklist4NewDataTask.setHeaderListener(new Ranklist4NewDataTask.HeaderListener() {

				@Override
				public void update(RanklistData ranklistData) {
					try {
						setData(context, ranklistData);
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	private void initData(Context context) {
		try {
			String ranklistResult = ACache.get(context).getAsString("ranklistResult43");
			LogUtil.i(tag, "ranklistResult=" + ranklistResult);
			RanklistData ranklistData = HttpMgr.paresRanklist(ranklistResult);
			setData(context, ranklistData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setData(Context context, RanklistData ranklistData) {
		try {
			// With null data the ads list is empty, so every row ends up hidden and tipName keeps
			// its previous text.
			if(ranklistData != null) {
				ads = ranklistData.getAds();
				tipName.setText(ranklistData.getTipName());
			} else {
				ads = new ArrayList<Ad>();
			}
			//DownloadData以对应Ad的id为cacheKey从ACache中读取
			downloadDatas = new ArrayList<DownloadData>();
			// The list is rebuilt on every call in ads order, skipping an ad with no cached object,
			// so index i matches slot i. The click handler relies on that.
			for(int i=0; i<ads.size(); i++) {
				DownloadData cached = (DownloadData)ACache.get(context).getAsObject(ads.get(i).getId());
				if(cached != null) {
					// For example, with three ads where only the second has nothing cached, the
					// list holds two items and rows 1 and 2 show the first and third ads.
					downloadDatas.add(cached);
				}
			}
			ll_01.setVisibility(View.GONE);
			ll_02.setVisibility(View.GONE);
			ll_03.setVisibility(View.GONE);
			ll_04.setVisibility(View.GONE);
			ll_05.setVisibility(View.GONE);
			if(downloadDatas != null && downloadDatas.size()>0) {
				int size = downloadDatas.size();
				// Each ++i checks the next slot, and only the first five items are shown. All rows
				// are hidden first, so a shorter list leaves later rows hidden.
				int i = 0;
				// With size 2, the check passes at i 0 and i 1 and fails at i 2; i keeps growing,
				// but rows 3 to 5 stay hidden.
				if(size > i) {
					ll_01.setVisibility(View.VISIBLE);
					ImgCache.getImageLoader().displayImage(downloadDatas.get(i).getIcon(), 
							img_01, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
					name_01.setText(downloadDatas.get(i).getName());
				}
				if(size > ++i) {
					ll_02.setVisibility(View.VISIBLE);
					ImgCache.getImageLoader().displayImage(downloadDatas.get(i).getIcon(), 
							img_02, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
					name_02.setText(downloadDatas.get(i).getName());
				}
				if(size > ++i) {
					ll_03.setVisibility(View.VISIBLE);
					ImgCache.getImageLoader().displayImage(downloadDatas.get(i).getIcon(), 
							img_03, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
					name_03.setText(downloadDatas.get(i).getName());
				}
				if(size > ++i) {
					ll_04.setVisibility(View.VISIBLE);
					ImgCache.getImageLoader().displayImage(downloadDatas.get(i).getIcon(), 
							img_04, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
					name_04.setText(downloadDatas.get(i).getName());
				}
				if(size > ++i) {
					ll_05.setVisibility(View.VISIBLE);
					ImgCache.getImageLoader().displayImage(downloadDatas.get(i).getIcon(), 
							img_05, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
					name_05.setText(downloadDatas.get(i).getName());
				}
						
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
