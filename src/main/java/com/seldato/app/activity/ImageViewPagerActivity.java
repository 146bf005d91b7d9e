/*
 * Shows a swipeable pager of full-size images. It reads a string array "imgs" and a start position
 * "imageIndex" (default 0) from the intent, builds an ImageViewPagerAdapter over them with the
 * pager, and jumps to that position. Leaving with back uses a fade transition.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldato.app.Rm;
import com.seldato.app.util.LogUtil;
import com.seldato.app.viewPager.ImageViewPager;
import com.seldato.app.viewPager.ImageViewPagerAdapter;

/**
 * 
 * 描述：顯示大圖
 * 
 */
public class ImageViewPagerActivity extends Activity {

	private static final String tag = ImageViewPagerActivity.class.getSimpleName();

	private int imageIndex;// 下标
	private String[] imgs;// 图片数组

	private ImageViewPager mViewPager;// 显示大图

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			// initData must run first because the adapter is built from `imgs`; if the extra is
			// missing, `imgs` stays null and is passed to the adapter as is.
			initData();
			initView();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}

	}

	private void initData() {

		try {
			// 获取上个界面传递过来的数据
			Intent intent = getIntent();
			if (null != intent) {
				imageIndex = intent.getIntExtra("imageIndex", 0);
				imgs = intent.getStringArrayExtra("imgs");
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private void initView() {

		try {

			setContentView(Rm.layout.f_activity_imageviewpager);

			mViewPager =(ImageViewPager) findViewById(Rm.id.imageViewPager);
			// 设置adapter
			mViewPager.setAdapter(new ImageViewPagerAdapter(this, mViewPager, imgs));
			// 设置当前页面
			mViewPager.setCurrentItem(imageIndex);

		} catch (Exception e) {
			LogUtil.e(tag, e);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			
			// Runs after super.onBackPressed has already finished the activity, so the fade
			// replaces the closing animation.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}

	}
}
