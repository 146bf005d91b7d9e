/*
 * Shows a header of up to five ranked entries, each an icon and a name in a clickable slot.
 * Construction inflates the layout, binds the slot views and registers a listener with
 * Ranklist4RiseDataTask, whose update calls run setData. That method resolves each ad to a cached
 * DownloadData, keeps the results in downloadDatas and fills the slots in that order. The click
 * listener then reads the same list by slot position and opens the chosen entry in a web view or
 * on a details screen.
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
import com.seldato.app.asyncTask.Ranklist4RiseDataTask;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.Ad;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.RanklistData;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Ranklist4RiseListViewHeader extends LinearLayout {

	private static final String tag = "test01";

	/**
	 * Constructor context, used to start activities from clicks and to reach the cache during task
	 * updates.
	 */
	private Context context;
	private LinearLayout mContainer;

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

	/**
	 * Ads from the latest update, replaced by an empty list when the update is null.
	 */
	private List<Ad> ads;
	/**
	 * Entries shown in the slots, in ad order, read by position on click. It is null before the
	 * first setData, so an early click throws and the error is only logged.
	 */
	private List<DownloadData> downloadDatas;

	public Ranklist4RiseListViewHeader(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public Ranklist4RiseListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Inflation and binding run inside one try block, so a missing view id is logged and the
	 * remaining fields stay unset.
	 */
	private void initView() {
		try {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mContainer = (LinearLayout) LayoutInflater.from(context).inflate(Rm.layout.f_ranklist4rise_listview_header, null);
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

			// One listener serves every slot and picks the entry by view id.
			ll_01.setOnClickListener(mClickListener);
			ll_02.setOnClickListener(mClickListener);
			ll_03.setOnClickListener(mClickListener);
			ll_04.setOnClickListener(mClickListener);
			ll_05.setOnClickListener(mClickListener);

			// 数据任务回调时刷新头部
			Ranklist4RiseDataTask.setHeaderListener(new Ranklist4RiseDataTask.HeaderListener() {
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

	/**
	 * Slots 1 to 5 read positions 0 to 4 of downloadDatas. Only slots with an entry are made
	 * visible, so a reachable slot has a valid index, and any failure is caught and logged below.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				DownloadData downloadData = null;
				int id = v.getId();
				if (id == Rm.id.ll_01) {
					downloadData = downloadDatas.get(0);
				} else if (id == Rm.id.ll_02) {
					downloadData = downloadDatas.get(1);
				} else if (id == Rm.id.ll_03) {
					downloadData = downloadDatas.get(2);
				} else if (id == Rm.id.ll_04) {
					downloadData = downloadDatas.get(3);
				} else if (id == Rm.id.ll_05) {
					downloadData = downloadDatas.get(4);
				}
				if (downloadData != null) {
					// With catid "9" the entry's file value opens in WebViewActivity as the "url"
					// extra. Otherwise the entry is put in a Bundle as a Serializable under
					// "downloadData" for DetailsActivity. A null catid throws and is logged.
					if (downloadData.getCatid().equals("9")) { // 用网页打开
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("url", downloadData.getFile());
						context.startActivity(intent);

					} else { // 打开详情页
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

	private void initData(Context context) {
		try {
			String ranklistResult = ACache.get(context).getAsString("ranklistResult41");
			LogUtil.i(tag, "ranklistResult=" + ranklistResult);
			RanklistData ranklistData = HttpMgr.paresRanklist(ranklistResult);
			setData(context, ranklistData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces downloadDatas and redraws every slot from it. With a null update the tip text is
	 * left as it was and all slots end hidden.
	 */
	private void setData(Context context, RanklistData ranklistData) {
		try {
			if (ranklistData != null) {
				ads = ranklistData.getAds();
				tipName.setText(ranklistData.getTipName());
			} else {
				ads = new ArrayList<Ad>();
			}

			// Entries are rebuilt in ad order, so slot order follows ad order. An ad with no
			// cached object is skipped.
			downloadDatas = new ArrayList<DownloadData>();
			for (int i = 0; i < ads.size(); i++) {
				// Each ad id is a cache key, and the cast means a stored object of the wrong type
				// aborts the whole refresh.
				DownloadData cached = (DownloadData) ACache.get(context).getAsObject(ads.get(i).getId());
				if (cached != null) {
					downloadDatas.add(cached);
				}
			}

			// Hiding all slots first clears entries left over from a longer earlier list.
			ll_01.setVisibility(View.GONE);
			ll_02.setVisibility(View.GONE);
			ll_03.setVisibility(View.GONE);
			ll_04.setVisibility(View.GONE);
			ll_05.setVisibility(View.GONE);

			if (downloadDatas != null && downloadDatas.size() > 0) {
				// Because index is pre-incremented, the five tests are size > 0 to size > 4.
				// Example: four ads with none missing from the cache give size 4, so slots 1 to 4
				// show and slot 5 stays hidden. With seven entries, only the first five appear.
				int index = 0;
				int size = downloadDatas.size();
				if (size > index) {
					// Slots are hidden above and switched to VISIBLE here when they have an
					// entry.
					ll_01.setVisibility(View.VISIBLE);
					// The icon is loaded through the shared image loader, with options built
					// around the loading drawable.
					ImgCache.getImageLoader().displayImage(downloadDatas.get(index).getIcon(), img_01, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
					name_01.setText(downloadDatas.get(index).getName());
				}
				if (size > ++index) {
					ll_02.setVisibility(View.VISIBLE);
					ImgCache.getImageLoader().displayImage(downloadDatas.get(index).getIcon(), img_02, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
					name_02.setText(downloadDatas.get(index).getName());
				}
				if (size > ++index) {
					ll_03.setVisibility(View.VISIBLE);
					ImgCache.getImageLoader().displayImage(downloadDatas.get(index).getIcon(), img_03, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
					name_03.setText(downloadDatas.get(index).getName());
				}
				if (size > ++index) {
					ll_04.setVisibility(View.VISIBLE);
					ImgCache.getImageLoader().displayImage(downloadDatas.get(index).getIcon(), img_04, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
					name_04.setText(downloadDatas.get(index).getName());
				}
				if (size > ++index) {
					ll_05.setVisibility(View.VISIBLE);
					ImgCache.getImageLoader().displayImage(downloadDatas.get(index).getIcon(), img_05, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
					name_05.setText(downloadDatas.get(index).getName());
				}
			}
		} catch (Exception e) {
			// Failures are printed and leave the slots partly updated.
			e.printStackTrace();
		}
	}

}
