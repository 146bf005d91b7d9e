/*
 * Builds the header of an information list: three category buttons, three featured notices with
 * like buttons, and an auto-scrolling banner carousel with a row of indicator dots. On
 * construction it parses the cached "noticeindexResult" string through HttpMgr into banners and
 * notices, fills the notice slots, builds the dots and attaches the pager adapter. Later data
 * arrives through the static header listener of InformationDataTask, which refills the same lists
 * and redraws. A Handler message advances the pager every playerTime milliseconds while the static
 * isRunning flag is true, and clicks open FlagInformationActivity or InformationDetailsActivity,
 * or start a ZanDataTask for a logged-in user.
 */
package com.seldato.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.activity.FlagInformationActivity;
import com.seldato.app.activity.InformationDetailsActivity;
import com.seldato.app.adapter.InformationListViewHeaderPagerAdapter;
import com.seldato.app.asyncTask.InformationDataTask;
import com.seldato.app.asyncTask.ZanDataTask;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.information.Banner;
import com.seldato.app.entity.information.Notice;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.app.viewPager.ChildViewPager;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InformationListViewHeader extends LinearLayout {

	private static final String tag = InformationListViewHeader.class.getSimpleName();
	private LinearLayout mContainer;
	/**
	 * Assigned only after initView returns, so code run during construction uses the constructor
	 * argument instead; the click listener reads this field, which is set by the time any click
	 * can arrive.
	 */
	private Context context;
	//游戏
	private ImageView game_n;
	private ImageView game_b;
	private ImageView game_c;
	private ImageView icon_0;
	private ImageView icon_1;
	private ImageView icon_2;
	private ImageView zan_0;
	private ImageView zan_1;
	private ImageView zan_2;
	private TextView title_0;
	private TextView title_1;
	private TextView title_2;
	private TextView typeName_0;
	private TextView typeName_1;
	private TextView typeName_2;
	private FrameLayout fl_0;
	private FrameLayout fl_1;
	private FrameLayout fl_2;
	/**
	 * viewPager（轮播图）
	 */
	private ChildViewPager viewPager;
	private LinearLayout pointGroup;
	/**
	 * Filled from the cache in initViewpager and later refilled in place by the
	 * InformationDataTask callback; this banner list is the one handed to the pager adapter.
	 */
	private List<Banner> banners;
	private List<Notice> notices;
	private InformationListViewHeaderPagerAdapter pagerAdapter;
	/**
	 * One listener serves all nine clickable views and dispatches on view id. The notice and like
	 * slots read notices by fixed index 0 to 2, so with fewer notices the get throws and the catch
	 * below only logs it.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				
				if (v.getId() == Rm.id.game_n) {
					
					// The three category buttons differ only in the flag extra, "1", "2" or "3",
					// that FlagInformationActivity receives.
					String flag = "1";
					Intent intent=new Intent(context,FlagInformationActivity.class);
					intent.putExtra("flag", flag);
					context.startActivity(intent);
					
				} else if (v.getId() == Rm.id.game_b) {
					
					String flag = "2";
					Intent intent=new Intent(context,FlagInformationActivity.class);
					intent.putExtra("flag", flag);
					context.startActivity(intent);
					
				} else if (v.getId() == Rm.id.game_c) {
					
					String flag = "3";
					Intent intent=new Intent(context,FlagInformationActivity.class);
					intent.putExtra("flag", flag);
					context.startActivity(intent);
					
				}else if (v.getId() == Rm.id.fl_0) {
					Intent intent=new Intent(context,InformationDetailsActivity.class);
					intent.putExtra("id", notices.get(0).getId());
					context.startActivity(intent);
				}else if (v.getId() == Rm.id.fl_1) {
					Intent intent=new Intent(context,InformationDetailsActivity.class);
					intent.putExtra("id", notices.get(1).getId());
					context.startActivity(intent);
				}else if (v.getId() == Rm.id.fl_2) {
					Intent intent=new Intent(context,InformationDetailsActivity.class);
					intent.putExtra("id", notices.get(2).getId());
					context.startActivity(intent);
				}else if (v.getId() == Rm.id.zan_0) {
					// A like is sent only when the decrypted cached loginState is "1"; calling
					// equals on the literal also copes with a missing value, which falls through
					// to the text_1 toast. The uid comes from the same cache and goes with the
					// notice id to ZanDataTask.
					String loginState = ACache.get(context).getAsStringDecryption("loginState");
					if("1".equals(loginState)) {
						String uid = ACache.get(context).getAsStringDecryption("uid");
						new ZanDataTask(context, notices.get(0).getId(), uid).execute();
					} else {
						ToastCustom.makeText(context, Rm.string.text_1, Toast.LENGTH_SHORT).show();
					}
				}else if (v.getId() == Rm.id.zan_1) {
					String loginState = ACache.get(context).getAsStringDecryption("loginState");
					if("1".equals(loginState)) {
						String uid = ACache.get(context).getAsStringDecryption("uid");
						new ZanDataTask(context, notices.get(1).getId(), uid).execute();
					} else {
						ToastCustom.makeText(context, Rm.string.text_1, Toast.LENGTH_SHORT).show();
					}
				}else if (v.getId() == Rm.id.zan_2) {
					String loginState = ACache.get(context).getAsStringDecryption("loginState");
					if("1".equals(loginState)) {
						String uid = ACache.get(context).getAsStringDecryption("uid");
						new ZanDataTask(context, notices.get(2).getId(), uid).execute();
					} else {
						ToastCustom.makeText(context, Rm.string.text_1, Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};
	
	public InformationListViewHeader(Context context) {
		super(context);
		// initView runs before this.context is assigned, so it and initViewpager work from the
		// parameter. Field initializers such as mClickListener, handler and playerTime have
		// already run by this point, so they are usable inside initView.
		initView(context);
		this.context = context;
	}

	public InformationListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		this.context = context;
	}

	private void initView(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Inflated without a parent and then added with full width and wrapped height, so the size
		// comes from these params rather than the layout root.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				Rm.layout.f_information_listview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);

		game_n = (ImageView) mContainer.findViewById(Rm.id.game_n);
		game_b = (ImageView) mContainer.findViewById(Rm.id.game_b);
		game_c = (ImageView) mContainer.findViewById(Rm.id.game_c);
		game_n.setOnClickListener(mClickListener);
		game_b.setOnClickListener(mClickListener);
		game_c.setOnClickListener(mClickListener);
		
		fl_0 = (FrameLayout) mContainer.findViewById(Rm.id.fl_0);
		fl_1 = (FrameLayout) mContainer.findViewById(Rm.id.fl_1);
		fl_2 = (FrameLayout) mContainer.findViewById(Rm.id.fl_2);

		icon_0 = (ImageView) mContainer.findViewById(Rm.id.icon_0);
		icon_1 = (ImageView) mContainer.findViewById(Rm.id.icon_1);
		icon_2 = (ImageView) mContainer.findViewById(Rm.id.icon_2);

		title_0 = (TextView) mContainer.findViewById(Rm.id.title_0);
		title_1 = (TextView) mContainer.findViewById(Rm.id.title_1);
		title_2 = (TextView) mContainer.findViewById(Rm.id.title_2);

		zan_0 = (ImageView) mContainer.findViewById(Rm.id.zan_0);
		zan_1 = (ImageView) mContainer.findViewById(Rm.id.zan_1);
		zan_2 = (ImageView) mContainer.findViewById(Rm.id.zan_2);
		
		typeName_0 = (TextView) mContainer.findViewById(Rm.id.typeName_0);
		typeName_1 = (TextView) mContainer.findViewById(Rm.id.typeName_1);
		typeName_2 = (TextView) mContainer.findViewById(Rm.id.typeName_2);
		
		fl_0.setOnClickListener(mClickListener);
		fl_1.setOnClickListener(mClickListener);
		fl_2.setOnClickListener(mClickListener);
		
		zan_0.setOnClickListener(mClickListener);
		zan_1.setOnClickListener(mClickListener);
		zan_2.setOnClickListener(mClickListener);
		
		// Runs last because it fills the notice views looked up above.
		initViewpager(context);
	}
	
	/**
	 * Fills the three notice slots only when at least three notices exist; with fewer, the slots
	 * keep whatever they showed before. The third icon uses a different placeholder drawable from
	 * the first two.
	 */
	private void updateNoticesUi() {
		try {
			if (notices == null || notices.size() < 3) {
				return;
			}
			ImgCache.getImageLoader().displayImage(notices.get(0).getIcon(), 
					icon_0, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_information_ibg_2));
			ImgCache.getImageLoader().displayImage(notices.get(1).getIcon(), 
					icon_1, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_information_ibg_2));
			ImgCache.getImageLoader().displayImage(notices.get(2).getIcon(), 
					icon_2, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_information_bg_1));
			title_0.setText(notices.get(0).getTitle());
			title_1.setText(notices.get(1).getTitle());
			title_2.setText(notices.get(2).getTitle());
			typeName_0.setText(notices.get(0).getTypeName());
			typeName_1.setText(notices.get(1).getTypeName());
			typeName_2.setText(notices.get(2).getTypeName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViewpager(Context context) {
		try {
			// Looked up on this view, which searches the inflated container added in initView.
			viewPager = (ChildViewPager) findViewById(Rm.id.viewpager);
			pointGroup = (LinearLayout) findViewById(Rm.id.point_group);

			String noticeindexResult = ACache.get(context).getAsString("noticeindexResult");
			Map<String, Object> result = HttpMgr.paresNoticeindex(noticeindexResult);
			// A null parse result, for instance when nothing is cached yet, leaves empty lists so
			// later code can still call size, clear and addAll on them.
			if(result != null) {
				banners = (List<Banner>) result.get("banners");
				notices = (List<Notice>) result.get("notices");
			} else {
				banners = new ArrayList<Banner>();
				notices = new ArrayList<Notice>();
			}
			updateNoticesUi();
			
			// Must run before setCurrentItem below, because it sets bannersSize to at least 1 and
			// that line takes a modulo by it.
			setPointGroup(context);

			pagerAdapter = new InformationListViewHeaderPagerAdapter(banners, context);
			viewPager.setAdapter(pagerAdapter);
			// Starts near the middle of the int range at a multiple of bannersSize, so position %
			// bannersSize is 0 and the first banner lines up with the first dot. With 5 banners,
			// 1073741823 % 5 is 3, giving item 1073741820.
			viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % bannersSize);

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					LogUtil.i(tag, "onPageSelected position=" + position);
					// Maps the large pager position back to a banner index; with 3 banners,
					// position 7 gives dot 1. The stored lastPosition also tells the single-touch
					// handler which banner is showing.
					int newPosition = position %bannersSize;
					// 把当前小圆点设置选中,把上一个小圆点设置未选中
					pointGroup.getChildAt(newPosition).setEnabled(true);
					pointGroup.getChildAt(lastPosition).setEnabled(false);
					lastPosition = newPosition;
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					LogUtil.i(tag, "onPageScrolled position=" + position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					LogUtil.i(tag, "onPageScrollStateChanged state=" + state);
				}
			});

			viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

				@Override
				public void onSingleTouch() {
					try {
						LogUtil.i(tag, "setOnSingleTouchListener");
						// An empty banner list makes this get throw, and the exception is only
						// logged.
						Banner banner = banners.get(lastPosition);
						Intent intent=new Intent(context, InformationDetailsActivity.class);
						intent.putExtra("id", banner.getNoticeId());
						context.startActivity(intent);
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			
	        viewPager.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.i(tag, "setOnClickListener");
				}
	        });

	        // Starts the auto-advance loop; each handled message posts the next one.
	        isRunning = true;
	        handler.sendEmptyMessageDelayed(0, playerTime);
	        //监听数据更新回调
	        InformationDataTask.setHeaderListener(new InformationDataTask.HeaderListener() {
				
				@Override
				public void update(List<Banner> banners, List<Notice> notices) {
					try {
						InformationListViewHeader.this.banners.clear();
						InformationListViewHeader.this.banners.addAll(banners);
						InformationListViewHeader.this.notices.clear();
						InformationListViewHeader.this.notices.addAll(notices);
						updateNoticesUi();
						pagerAdapter.notifyDataSetChanged();
						setPointGroup(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	/**
	 * int lastPosition:上一个高亮的圆点的索引
	 */
	protected int lastPosition;
	/**
	 * Static, so every instance shares it; this class only sets it to true, and the handler stops
	 * re-posting once it is false.
	 */
	public static boolean isRunning = false;
	private int bannersSize;
	private void setPointGroup(Context context) {
		// An empty banner list counts as 1, so the modulo in onPageSelected and setCurrentItem
		// never divides by zero, and one dot is still drawn.
		bannersSize = banners.size()!=0? banners.size(): 1;
		// Recomputed from the pager so that after a data refresh the lit dot matches the page on
		// screen.
		lastPosition = viewPager.getCurrentItem() % bannersSize;
		// 先清除以前的所有点
		pointGroup.removeAllViews();
		for (int i = 0; i < bannersSize; i++) {
			ImageView point = new ImageView(context);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The margin is in pixels and spaces the dots apart.
			params.rightMargin = 20;

			point.setLayoutParams(params);
			point.setBackgroundResource(Rm.drawable.f_point_bg);

			if (i == lastPosition) {
				// 把当前页对应的点点亮
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			// 把做好的点添加到pointGroup中
			pointGroup.addView(point);
		}
	}

	/**
	 * Auto-advance interval in milliseconds, so one page every 10 seconds.
	 */
	private long playerTime = 10000L;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (isRunning) {
					int currentItem = viewPager.getCurrentItem();
					currentItem++;
					viewPager.setCurrentItem(currentItem);
					// Dropping any pending message 0 before posting keeps at most one advance
					// queued, even if another one was posted in the meantime.
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, playerTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	
}
