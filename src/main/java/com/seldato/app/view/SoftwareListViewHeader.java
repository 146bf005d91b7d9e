/*
 * Builds a list header with three image buttons and an auto-advancing ad carousel. Each button
 * opens FlagSoftwareActivity with a flag of "1", "2" or "3". The carousel reads the cached
 * "softwareResult" text, parses it into ads, and looks up each ad's cached DownloadData by ad id.
 * It shows those items through a pager adapter, with one indicator dot per item. A Handler moves
 * to the next page every playerTime milliseconds while the static isRunning flag is true, and
 * SoftwareDataTask pushes fresh data through a header listener that refills the list and rebuilds
 * the dots.
 */
package com.seldato.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.seldato.app.activity.FlagSoftwareActivity;
import com.seldato.app.activity.WebViewActivity;
import com.seldato.app.adapter.SoftwareListViewHeaderPagerAdapter;
import com.seldato.app.asyncTask.SoftwareDataTask;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.Ad;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.SoftwareData;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.app.viewPager.ChildViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件列表headerView
 * 携带ViewPager自动播放，按钮及相关view
 */
public class SoftwareListViewHeader extends LinearLayout {

    private static final String tag = SoftwareListViewHeader.class.getSimpleName();

    private LinearLayout mContainer;

    private ChildViewPager viewPager;

    private LinearLayout pointGroup;

    private List<Ad> ads;

    private List<DownloadData> downloadDatas;

    /**
     * Item count used for the modulo math. setPointGroup keeps it at least 1, so page positions
     * can always be reduced to a list index.
     */
    private int downloadDatasSize;

    private SoftwareListViewHeaderPagerAdapter pagerAdapter;

    /**
     * 点击事件
     */
    private OnClickListener mClickListener = new OnClickListener() {

        // Reads the context field, which the constructors assign only after initView has attached
        // this listener; this works because clicks arrive later. Any view id other than the three
        // buttons keeps the default flag "1".
        @Override
        public void onClick(View v) {
            try {
                String softwareFlag = "1";
                if (v.getId() == Rm.id.software_r) {
                    softwareFlag = "1";

                } else if (v.getId() == Rm.id.software_j) {
                    softwareFlag = "2";

                } else if (v.getId() == Rm.id.software_n) {
                    softwareFlag = "3";
                }
                Intent intent = new Intent(context, FlagSoftwareActivity.class);
                intent.putExtra("softwareFlag", softwareFlag);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.e(tag, e);
            }
        }
    };

    /**
     * 是否在播放
     */
    public static boolean isRunning = false;

    /**
     * ViewPager播放过渡时间
     */
    private long playerTime = 10000;

    /**
     * Dot index of the page now shown, always stored reduced modulo downloadDatasSize.
     * onPageSelected uses it to turn off the old dot, and the touch handler uses it to pick the
     * tapped item.
     */
    protected int lastPosition;

    private Context context;

    /**
     * Field initializers such as handler and mClickListener run after super() and before initView,
     * so both exist when initView wires them up.
     */
    public SoftwareListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        this.context = context;
    }

    public SoftwareListViewHeader(Context context) {
        super(context);
        initView(context);
        this.context = context;
    }

    /**
     * 初始化view
     *
     * @param context
     */
    private void initView(Context context) {
        // The layout is inflated with a null root, so its own root layout parameters are dropped;
        // these full-width, wrap-height params take their place when it is added.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        //实例LinearLayout容器对象
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(Rm.layout.f_software_listview_header, null);
        //添加View
        this.addView(mContainer, lp);
        //设置重力靠底
        this.setGravity(Gravity.BOTTOM);
        //热门
        ImageView software_r = (ImageView) mContainer.findViewById(Rm.id.software_r);
        //联机
        ImageView software_j = (ImageView) mContainer.findViewById(Rm.id.software_j);
        //最新
        ImageView software_n = (ImageView) mContainer.findViewById(Rm.id.software_n);
        //设置点击事件
        software_r.setOnClickListener(mClickListener);
        software_j.setOnClickListener(mClickListener);
        software_n.setOnClickListener(mClickListener);
        //初始化ViewPager
        initViewpager(context);
    }

    private void initViewpager(final Context context) {

        try {
            //实例化viewPager对象
            viewPager = (ChildViewPager) findViewById(Rm.id.viewpager);
            //实例化LinearLayout对象
            pointGroup = (LinearLayout) findViewById(Rm.id.point_group);
            // Ads come only from cache here. If parsing yields null, the carousel starts empty and
            // waits for the task listener to fill it.
            String softwareResult = ACache.get(context).getAsString("softwareResult");
            //解析数据
            SoftwareData softwareData = HttpMgr.paresSoftware(softwareResult);

            if (softwareData != null) {
                //ads
                ads = softwareData.getAds();
            } else {
                ads = new ArrayList<Ad>();
            }

            //从缓存中读取每个广告对应的数据
            downloadDatas = new ArrayList<DownloadData>();

            // Entry i of downloadDatas matches ad i, keyed by the ad id. This loop must finish
            // before setPointGroup sets downloadDatasSize from the list size, because
            // setCurrentItem below takes a modulo by that size and would hit a zero divisor if it
            // ran first.
            for (int i = 0; i < ads.size(); i++) {
                DownloadData downloadData = (DownloadData) ACache.get(context).getAsObject(ads.get(i).getId());
                downloadDatas.add(downloadData);
            }
            //设置指示器
            setPointGroup(context);
            //初始化ViewPagerAdapter对象
            pagerAdapter = new SoftwareListViewHeaderPagerAdapter(downloadDatas, context);
            //设置ViewPager的Adapter
            viewPager.setAdapter(pagerAdapter);
            //保证用户手动左右切换viewpager的时候，能够无限进行左右切换(伪无限)
            viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % downloadDatasSize);

            //ViewPager的页面状态监听
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // The pager starts at a multiple of downloadDatasSize near Integer.MAX_VALUE / 2,
                // so it can be swiped far in either direction. For example, with 4 items it starts
                // at 1073741823 - 3 = 1073741820, which is item 0. Each selected position is
                // reduced modulo the size, so 1073741821 maps to dot 1.
                @Override
                public void onPageSelected(int position) {
                    LogUtil.i(tag, "onPageSelected position=" + position);
                    position = position % downloadDatasSize;
                    //设置当前的点高亮
                    pointGroup.getChildAt(position).setEnabled(true);
                    //取消上一个点的高亮
                    pointGroup.getChildAt(lastPosition).setEnabled(false);
                    lastPosition = position;
                }

                @Override
                public void onPageScrolled(int position, float arg1, int arg2) {
                    LogUtil.i(tag, "onPageScrolled position=" + position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    LogUtil.i(tag, "onPageScrollStateChanged state=" + state);
                }

            });

            //触屏监听
            viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    try {
                        LogUtil.i(tag, "setOnSingleTouchListener");

                        // lastPosition is the reduced dot index, so it doubles as the index into
                        // downloadDatas. With an empty list, get throws and the catch only logs
                        // it, so nothing opens.
                        DownloadData downloadData = downloadDatas.get(lastPosition);

                        // Items in category "9" open as a web page whose address is the item's
                        // file field. All others go to the detail screen with the whole item and
                        // its index.
                        if (downloadData.getCatid().equals("9")) {

                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", downloadData.getFile());
                            context.startActivity(intent);

                        } else {

                            Intent intent = new Intent(context, DetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("downloadData", downloadData);
                            bundle.putInt("position", lastPosition);
                            intent.putExtras(bundle);
                            context.startActivity(intent);

                        }
                        LogUtil.i(tag, "发送百度移动统计：15.banner");
                        // The analytics event is sent only after an activity was started, because
                        // a failure above jumps straight to the catch.
                        StatService.onEvent(context, "15", "banner");
                    } catch (Exception e) {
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

            //ViewPager自动滚动
            isRunning = true;
            // This first message starts the loop in handler. Each handled message posts the next
            // one, so this single send keeps the carousel moving every 10 seconds.
            handler.sendEmptyMessageDelayed(0, playerTime);

            //更新界面动态数据
            SoftwareDataTask.setHeaderListener(new SoftwareDataTask.HeaderListener() {

                @Override
                public void update(List<DownloadData> downloadDatas) {
                    // 当list发生改变的时候调用

                    try {
                        // The list is refilled in place rather than reassigned, so it stays the
                        // same object that was passed to the adapter. The parameter shadows the
                        // field, hence the qualified name.
                        SoftwareListViewHeader.this.downloadDatas.clear();
                        SoftwareListViewHeader.this.downloadDatas.addAll(downloadDatas);
                        pagerAdapter.notifyDataSetChanged();
                        // Dots are rebuilt because the item count, and with it downloadDatasSize,
                        // may have changed.
                        setPointGroup(context);
                    } catch (Exception e) {
                        LogUtil.e(tag, e);
                    }

                }
            });

        } catch (Exception e) {
            // Any failure in setup is logged and the remaining steps are skipped, so later
            // listeners or the autoplay loop may not be set.
            LogUtil.e(tag, e);
        }

    }

    /**
     * ViewPager自动播放的处理类
     */
    private Handler handler = new Handler() {
        // Each tick moves one page forward and posts the next tick. removeMessages first drops any
        // other pending tick, leaving at most one queued after each run. Once isRunning is false
        // the loop ends, because nothing posts again.
        public void handleMessage(Message msg) {

            try {
                // 如果正在播放，则切换到下一个pager
                if (isRunning) {
                    //切换到下一页
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, playerTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ;
    };

    /**
     * 设置指示器
     *
     * @param context
     */
    private void setPointGroup(Context context) {

        // An empty list still counts as 1, so the modulo here and in onPageSelected never divides
        // by zero and a single dot is drawn. For example, 0 items gives one dot and 5 items gives
        // five.
        downloadDatasSize = downloadDatas.size() != 0 ? downloadDatas.size() : 1;
        // Before the adapter is set, the pager reports item 0. On later refreshes the current page
        // is reduced against the new count; for example, page 1073741825 with 3 items gives dot 2.
        lastPosition = viewPager.getCurrentItem() % downloadDatasSize;
        //清除所有指示点
        pointGroup.removeAllViews();
        for (int i = 0; i < downloadDatasSize; i++) {
            //实例化对象
            ImageView point = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // rightMargin is in pixels, so the dots are spaced 20 px apart whatever the screen
            // density.
            params.rightMargin = 20;
            point.setLayoutParams(params);
            //背景图片
            point.setBackgroundResource(Rm.drawable.f_point_bg);
            //当前页的点设置可用，其它不可用
            if (i == lastPosition) {
                // The dot of the page shown is lit; the start page maps to index 0.
                point.setEnabled(true);
            } else {
                // The enabled flag is the only dot state that onPageSelected changes later.
                point.setEnabled(false);
            }
            //添加到容器中
            pointGroup.addView(point);
        }
    }

}
