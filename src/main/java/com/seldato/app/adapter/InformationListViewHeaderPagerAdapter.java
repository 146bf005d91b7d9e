package com.seldato.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seldato.app.Rm;
import com.seldato.app.entity.information.Banner;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.util.LogUtil;

import java.util.List;

/**
 * 资讯顶部banner轮播的adapter：页数近乎无限，第position页显示第position%size个banner的图片(img)。
 * The list is the header's own instance, refilled in place; notifyDataSetChanged rebuilds the pages.
 * While the list is empty every page shows the placeholder f_ad_bg.
 */
public class InformationListViewHeaderPagerAdapter extends PagerAdapter {
	private static final String tag = InformationListViewHeaderPagerAdapter.class.getSimpleName();

	private List<Banner> banners;
	private Context context;

	public InformationListViewHeaderPagerAdapter(List<Banner> banners, Context context) {
		this.banners = banners;
		this.context = context;
	}

	@Override
	public int getCount() {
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
			Banner banner = banners.isEmpty() ? null : banners.get(position % banners.size());
			String img = banner == null ? null : banner.getImg();
			ImgCache.getImageLoader().displayImage(img, imageView, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_ad_bg));
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
