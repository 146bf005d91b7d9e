package com.seldato.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seldato.app.Rm;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.util.LogUtil;

import java.util.List;

/**
 * 游戏顶部广告轮播的adapter：页数近乎无限，第position页显示第position%size个广告的图片(adurl)。
 * The list is the header's own instance, refilled in place; notifyDataSetChanged rebuilds the pages.
 * While the list is empty every page shows the placeholder f_ad_bg.
 */
public class GameListViewHeaderPagerAdapter extends PagerAdapter {
	private static final String tag = GameListViewHeaderPagerAdapter.class.getSimpleName();

	private List<DownloadData> downloadDatas;
	private Context context;

	public GameListViewHeaderPagerAdapter(List<DownloadData> downloadDatas, Context context) {
		this.downloadDatas = downloadDatas;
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
			DownloadData downloadData = downloadDatas.isEmpty() ? null : downloadDatas.get(position % downloadDatas.size());
			String adurl = downloadData == null ? null : downloadData.getAdurl();
			ImgCache.getImageLoader().displayImage(adurl, imageView, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_ad_bg));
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
