/*
 * Header for the home list with four image buttons that open FlagHomeActivity with a letter flag,
 * plus a looping banner pager with a row of indicator dots. At construction initViewpager reads
 * the cached home JSON, builds one DownloadData per ad, sizes the dots, binds the adapter and
 * starts a Handler that advances the pager every playerTime milliseconds while the static
 * isRunning stays true. Page changes move the lit dot, a tap opens the current entry, and
 * HomeDataTask can later replace the entries through a registered callback.
 */
package com.seldato.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.seldato.app.Rm;
import com.seldato.app.activity.DetailsActivity;
import com.seldato.app.activity.FlagHomeActivity;
import com.seldato.app.activity.WebViewActivity;
import com.seldato.app.adapter.HomeListViewHeaderPagerAdapter;
import com.seldato.app.asyncTask.HomeDataTask;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.Ad;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.HomeData;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.app.viewPager.ChildViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部listview
 */
public class HomeListViewHeader extends LinearLayout {
	private final static String tag = HomeListViewHeader.class.getSimpleName();
	
	/**
	 * Static, so every instance shares one flag; when it reads false, the Handler stops advancing
	 * and posts no further tick.
	 */
	public static boolean isRunning = false;
	
	private Context context;	
	private LinearLayout mContainer;
	
	private ChildViewPager viewPager;
	private LinearLayout pointGroup;
	private List<Ad> ads;
	private int downloadDatasSize;
	private List<DownloadData> downloadDatas;
	private HomeListViewHeaderPagerAdapter pagerAdapter;
	
	protected int lastPosition;
	
	public HomeListViewHeader(Context context) {
		super(context);
		initView(context);
		this.context = context;
	}
	
	public HomeListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		this.context = context;
	}

	private void initView(Context context) {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mContainer = (LinearLayout)LayoutInflater.from(context).inflate(Rm.layout.f_home_listview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
		
		ImageView e = (ImageView) mContainer.findViewById(Rm.id.e);
		ImageView h = (ImageView) mContainer.findViewById(Rm.id.h);
		ImageView c = (ImageView) mContainer.findViewById(Rm.id.c);
		ImageView n = (ImageView) mContainer.findViewById(Rm.id.n);
		
		e.setOnClickListener(mClickListener);
		h.setOnClickListener(mClickListener);
		c.setOnClickListener(mClickListener);
		n.setOnClickListener(mClickListener);
		
		initViewpager(context);
	}
	
	/**
	 * The flag is the button's own letter, e, h, c or n, with "e" as the default. Buttons e, h and
	 * c also send Baidu statistics events 1, 2 and 3 with a label, while n sends none. A failure
	 * is logged and not thrown.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String homeFlag = "e";
				if (v.getId() == Rm.id.e) {
					homeFlag = "e";
					LogUtil.i(tag, "发送百度移动统计：1.官方");
					StatService.onEvent(context, "1", "官方");
				} else if (v.getId() == Rm.id.h) {
					homeFlag = "h";
					LogUtil.i(tag, "发送百度移动统计：2.热门");
					StatService.onEvent(context, "2", "热门");
				} else if (v.getId() == Rm.id.c) {
					homeFlag = "c";
					LogUtil.i(tag, "发送百度移动统计：3.必玩");
					StatService.onEvent(context, "3", "必玩");
				} else if (v.getId() == Rm.id.n) {
					homeFlag = "n";
				}
				
				Intent intent = new Intent(context, FlagHomeActivity.class);
				intent.putExtra("homeFlag", homeFlag);
				context.startActivity(intent);
			}catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};
	
	private long playerTime = 10000;

	/**
	 * Every step sits in one try block, so an exception at any step is logged and the later
	 * listeners, autoplay and data-task callback stay unset.
	 */
	private void initViewpager(final Context context) {
		try {
			viewPager = (ChildViewPager) findViewById(Rm.id.viewpager);
			pointGroup = (LinearLayout) findViewById(Rm.id.point_group);
			
			// The cache key is "honeResult" as written; when parsing gives null, the ad list is
			// empty, which later yields a size of 1 and a single dot.
			String honeResult = ACache.get(context).getAsString("honeResult");
			HomeData homeData = HttpMgr.paresHome(honeResult);
			
			if (homeData != null) {
				ads =  homeData.getAds();
			} else {
				ads = new ArrayList<>();
			}
			
			downloadDatas = new ArrayList<>();
			
			// Each ad gets one cached DownloadData fetched by its id, in ad order, so pager entry
			// i corresponds to ad i.
			for (int i = 0;i < ads.size();i++) {
				downloadDatas.add((DownloadData) ACache.get(context).getAsObject(ads.get(i).getId()));
			}
			
			// This must come before the setCurrentItem below, which divides by downloadDatasSize.
			// With no adapter yet, the pager's current item is 0, so lastPosition starts at 0.
			setPointGroup(context);
			
			pagerAdapter = new HomeListViewHeaderPagerAdapter(downloadDatas, context);
			viewPager.setAdapter(pagerAdapter);
			
			// The start index is a multiple of downloadDatasSize, so it maps to entry 0. With 4
			// entries, 1073741823 % 4 is 3, so the start is 1073741820, which is 0 modulo 4.
			viewPager.setCurrentItem(1073741823 - (1073741823 % downloadDatasSize));
			
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				/**
				 * 当选择某页的时候
				 */
				@Override
				public void onPageSelected(int position) {
					LogUtil.i(tag, "onPageSelected position="+position);
					// Reduces the pager position to an entry index. With 4 entries, position
					// 1073741821 gives 1, so dot 1 is enabled and the dot at the old lastPosition
					// is disabled.
					int newPosition = position%downloadDatasSize;
					
					pointGroup.getChildAt(newPosition).setEnabled(true);
					pointGroup.getChildAt(lastPosition).setEnabled(false);
					lastPosition = newPosition;
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					LogUtil.i(tag, "onPageScrolled position="+position);
				}
				@Override
				public void onPageScrollStateChanged(int state) {
					LogUtil.i(tag, "onPageScrollStateChanged state="+state);
				}
			});
			
			viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
				@Override
				public void onSingleTouch() {
					try {
						LogUtil.i(tag, "setOnSingleTouchListener");
						DownloadData downloadData = downloadDatas.get(lastPosition);
						
						// An entry with catid "9" opens its file field as a URL in
						// WebViewActivity; any other entry opens DetailsActivity with the entry
						// and lastPosition. Both paths then send a banner event to Baidu mobile
						// statistics.
						if (downloadData.getCatid().equals("9")) {
							// 跳转到webview界面
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", downloadData.getFile());
							context.startActivity(intent);
						} else {
							// 跳转到详情界面
							Intent intent = new Intent(context, DetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("downloadData", downloadData);
							bundle.putInt("position", lastPosition);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						
						LogUtil.i(tag, "发送百度移动统计：15.banner");
						StatService.onEvent(context, "15", "banner");
					}catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			
			viewPager.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.i(tag, "setOnClickListener");
				}
			});
			
			isRunning = true;
			handler.sendEmptyMessageDelayed(0, playerTime);
			
			// The existing list is cleared and refilled, not replaced, then the adapter is
			// refreshed and setPointGroup rebuilds the dots and recomputes downloadDatasSize and
			// lastPosition.
			HomeDataTask.setHeaderListener(new HomeDataTask.HeaderListener() {
				@Override
				public void update(List<DownloadData> downloadDatas) {
					try {
						HomeListViewHeader.this.downloadDatas.clear();
						HomeListViewHeader.this.downloadDatas.addAll(downloadDatas);
						pagerAdapter.notifyDataSetChanged();
						setPointGroup(context);
					}catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
		}catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	/**
	 * Each tick moves one page forward, removes any queued message 0 and posts a new one, so a
	 * single tick stays pending.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if(isRunning) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, playerTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void setPointGroup(Context context) {
		// An empty list counts as 1, so the modulo here and in the listeners never divides by
		// zero, and one dot still appears.
		downloadDatasSize = downloadDatas.size() != 0 ? downloadDatas.size():1;
		// With 5 entries and a current item of 1073741822, this gives 2, so only dot 2 is enabled.
		lastPosition = viewPager.getCurrentItem() % downloadDatasSize;
		
		// The dots are rebuilt from nothing on each call, so their count matches
		// downloadDatasSize.
		pointGroup.removeAllViews();
		
		for (int i = 0; i < downloadDatasSize; i++) {
			ImageView point = new ImageView(context);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.rightMargin = 20;
			point.setLayoutParams(params);
			point.setBackgroundResource(Rm.drawable.f_point_bg);
			if (i == lastPosition) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			pointGroup.addView(point);// 向linearlayout中添加"点"
		}
	}
}
