/*
 * Pager adapter whose pages are plain ImageViews made on demand: instantiateItem builds one for
 * imgs[position], starts an asynchronous load through ImgCache and adds it to the container, and
 * destroyItem removes it again. The view itself serves as the page key, which isViewFromObject
 * checks by identity.
 */
package com.seldato.app.viewPager;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seldato.app.Rm;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.util.LogUtil;

/**
 * 大图浏览的adapter：每页一张图片，点击图片关闭界面（淡出）
 */
public class ImageViewPagerAdapter extends PagerAdapter {
	private static final String tag = ImageViewPagerAdapter.class.getSimpleName();

	private Activity activity;
	private String[] imgs;

	/**
	 * The pages are added to the container the pager passes in, so the pager itself is not kept.
	 */
	public ImageViewPagerAdapter(Activity activity, ImageViewPager viewPager, String[] imgs) {
		// The viewPager argument is accepted but not stored or used.
		this.activity = activity;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		// A null array gives an empty pager instead of a NullPointerException.
		return imgs == null ? 0 : imgs.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		try {
			// A failure to start the load is logged, and the page is still added and clickable,
			// only without its image.
			ImgCache.getImageLoader().displayImage(imgs[position], imageView, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_loading_bg));
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				// Called right after finish so that the closing screen uses the platform fade
				// animations.
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes exactly the view instantiateItem returned for this position, since that view is
		// the key object.
		container.removeView((View) object);
	}
}
