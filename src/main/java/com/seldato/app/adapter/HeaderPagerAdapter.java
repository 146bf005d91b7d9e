/*
 * Builds each page as a new full-size ImageView. instantiateItem picks the item for the position,
 * asks the subclass for its image address, and passes it to the shared image loader with the
 * f_ad_bg placeholder. destroyItem removes the view.
 */
package com.seldato.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seldato.app.Rm;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.util.LogUtil;

import java.util.List;

/**
 * 列表头部轮播的adapter(首页、游戏、软件、资讯共用)：页数近乎无限，第position页显示第position%size项的图片(getImg)。
 * The list is the header's own instance, refilled in place; notifyDataSetChanged rebuilds the pages.
 * While the list is empty every page shows the placeholder f_ad_bg.
 */
abstract class HeaderPagerAdapter<T> extends PagerAdapter {
	private List<T> items;
	private Context context;

	HeaderPagerAdapter(List<T> items, Context context) {
		this.items = items;
		this.context = context;
	}

	/**
	 * 一项的图片地址
	 */
	abstract String getImg(T item);

	@Override
	public int getCount() {
		// With Integer.MAX_VALUE pages, swiping practically never reaches an end; the modulo in
		// instantiateItem wraps positions onto the list.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		try {
			// Example: with 3 items, position 7 shows item 1. An empty list gives no item and no
			// address.
			T item = items.isEmpty() ? null : items.get(position % items.size());
			String img = item == null ? null : getImg(item);
			ImgCache.getImageLoader().displayImage(img, imageView, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_ad_bg));
		} catch (Exception e) {
			// A failure is only logged, and the page is still added without an image.
			LogUtil.e(getClass().getSimpleName(), e);
		}
		// The view is added in every case, so destroyItem always has a view to remove.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
