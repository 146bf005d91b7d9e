/*
 * Hosts a pager of four fragments linked to a sliding tab strip, plus four tip images. onCreate
 * runs initView, which inflates the layout, restores each tip's visibility from ACache keys,
 * builds the fragments with matching titles and wires the adapter, pager and strip together.
 * onPause writes each tip's current shown state back under the same keys as "1" or "0", so the
 * next initView can restore it. Exceptions in each step are caught and logged through LogUtil
 * instead of propagating.
 */
package com.seldato.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.seldato.app.Rm;
import com.seldato.app.adapter.DownloaderPagerAdapter;
import com.seldato.app.astuetz.PagerSlidingTabStrip4Downloader;
import com.seldato.app.cache.ACache;
import com.seldato.app.fragment.DownloadedFragment;
import com.seldato.app.fragment.DownloadingFragment;
import com.seldato.app.fragment.IgnoreFragment;
import com.seldato.app.fragment.UpdateFragment;
import com.seldato.app.util.LogUtil;
import com.seldato.app.viewPager.ControlScrollViewPager4Downloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中心的界面 viewpager+tab
 */
public class DownloaderActivity extends FragmentActivity {

    private static final String tag = DownloaderActivity.class.getSimpleName();
    /**
     * Built once in initView from the fragment and title lists; stays null if initView throws
     * before reaching it.
     */
    private DownloaderPagerAdapter mAdapter;// 装载fragment的adapter
    /**
     * Holds the four fragments in tab order; titleList is filled in the same order, so entry i of
     * each list describes the same tab.
     */
    private List<Fragment> fragments;// fragment集合
    private List<String> titleList;// 标题字符串集合
    private PagerSlidingTabStrip4Downloader mPagerSlidingTabStrip;// pagertab
    private ControlScrollViewPager4Downloader mViewPager;// viewpager
    // 下载中心(正在下载) 已下载 待更新 已忽略 四个fragment的对象
    private DownloadingFragment downloadingFragment;
    private DownloadedFragment downloadedFragment;
    private UpdateFragment updateFragment;
    private IgnoreFragment ignoreFragment;

    /**
     * Tip images whose visibility is restored from ACache in initView and saved back in onPause;
     * null until initView has looked them up.
     */
    private ImageView downloadingTip;
    private ImageView downloadedTip;
    private ImageView updateTip;
    private ImageView ignoreTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The superclass call and initView share one try, so an exception from either is only
            // logged.
            super.onCreate(savedInstanceState);
            initView();
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
    }

    @Override
    protected void onPause() {
        // super.onPause runs outside the try, so it always executes before the tip state is saved.
        super.onPause();
        try {
            // 用于记录下载中心信息
            if (downloadingTip.isShown()) {
                ACache.get(DownloaderActivity.this).put("downloadingTip", "1");
            } else {
                ACache.get(DownloaderActivity.this).put("downloadingTip", "0");
            }
            if (downloadedTip.isShown()) {
                ACache.get(DownloaderActivity.this).put("downloadedTip", "1");
            } else {
                ACache.get(DownloaderActivity.this).put("downloadedTip", "0");
            }
            if (updateTip.isShown()) {
                ACache.get(DownloaderActivity.this).put("updateTip", "1");
            } else {
                ACache.get(DownloaderActivity.this).put("updateTip", "0");
            }
            if (ignoreTip.isShown()) {
                ACache.get(DownloaderActivity.this).put("ignoreTip", "1");
            } else {
                ACache.get(DownloaderActivity.this).put("ignoreTip", "0");
            }
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
    }

    private void initView() {
        try {
            // The layout must be set before the findViewById calls below, otherwise each lookup
            // returns null.
            setContentView(Rm.layout.f_activity_downloader);

            mPagerSlidingTabStrip = (PagerSlidingTabStrip4Downloader) this.findViewById(Rm.id.pagertab);
            mViewPager = (ControlScrollViewPager4Downloader) this.findViewById(Rm.id.downloadViewpager);

            downloadingTip = (ImageView) this.findViewById(Rm.id.downloadingTip);
            downloadedTip = (ImageView) this.findViewById(Rm.id.downloadedTip);
            updateTip = (ImageView) this.findViewById(Rm.id.updateTip);
            ignoreTip = (ImageView) this.findViewById(Rm.id.ignoreTip);

            // 取出cache中记录的下载中心信息
            String downloadingTipStr = ACache.get(DownloaderActivity.this).getAsString("downloadingTip");
            if(downloadingTipStr != null && !"".equals(downloadingTipStr) && !"0".equals(downloadingTipStr)) {
                downloadingTip.setVisibility(View.VISIBLE);
            }
            String downloadedTipStr = ACache.get(DownloaderActivity.this).getAsString("downloadedTip");
            if(downloadedTipStr != null && !"".equals(downloadedTipStr) && !"0".equals(downloadedTipStr)) {
                downloadedTip.setVisibility(View.VISIBLE);
            }
            String updateTipStr = ACache.get(DownloaderActivity.this).getAsString("updateTip");
            if(updateTipStr != null && !"".equals(updateTipStr) && !"0".equals(updateTipStr)) {
                updateTip.setVisibility(View.VISIBLE);
            }
            String ignoreTipStr = ACache.get(DownloaderActivity.this).getAsString("ignoreTip");
            if(ignoreTipStr != null && !"".equals(ignoreTipStr) && !"0".equals(ignoreTipStr)) {
                ignoreTip.setVisibility(View.VISIBLE);
            }

            // 创建四个fragment对象
            downloadingFragment = new DownloadingFragment();
            downloadedFragment = new DownloadedFragment();
            updateFragment = new UpdateFragment();
            ignoreFragment = new IgnoreFragment();

            // 把四个fragment对象放到一个集合中
            fragments = new ArrayList<Fragment>();
            fragments.add(downloadingFragment);
            fragments.add(downloadedFragment);
            fragments.add(updateFragment);
            fragments.add(ignoreFragment);

            // fragment的标题
            titleList = new ArrayList<String>();
            // Titles come from string resources text_15 to text_18, matching the fragment order
            // above.
            titleList.add(this.getResources().getString(Rm.string.text_15));
            titleList.add(this.getResources().getString(Rm.string.text_16));
            titleList.add(this.getResources().getString(Rm.string.text_17));
            titleList.add(this.getResources().getString(Rm.string.text_18));

            // new viewpager的adapter
            mAdapter = new DownloaderPagerAdapter(getSupportFragmentManager(), fragments, titleList);
            // 控制viewpager
            mViewPager.setAdapter(mAdapter);
            // 控制pagertab和viewpager联动
            mPagerSlidingTabStrip.setViewPager(mViewPager);
            // 监听viewpager的切屏(这个类中什么都没干)
            mPagerSlidingTabStrip.setOnPageChangeListener(new PageChangeListener());

        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
    }

    /**
     * 切屏监听器
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * All three callbacks are empty, so page scrolls and selections trigger nothing in this
         * activity.
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

        }
    }
}
