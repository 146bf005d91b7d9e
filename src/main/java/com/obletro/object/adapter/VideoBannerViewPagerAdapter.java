package com.obletro.object.adapter;

import android.content.Context;
import android.content.Intent;

import com.obletro.object.model.VideoBannerModel;
import com.obletro.object.ui.activity.video.VideoDetailsActivity;

import java.util.List;

/**
 * 视频轮播图: one picture per banner for the ViewFlow; a tap opens the details of its video.
 */
public class VideoBannerViewPagerAdapter extends BannerViewPagerAdapter<VideoBannerModel> {

	public VideoBannerViewPagerAdapter(Context context, List<VideoBannerModel> list) {
		super(context, list);
	}

	/** Looping: the positions run on without end, each one showing position % size. */
	public VideoBannerViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	String getBannerUrl(VideoBannerModel model) {
		return model.getBannerUrl();
	}

	@Override
	String getImgUrl(VideoBannerModel model) {
		return model.getImgUrl();
	}

	@Override
	Intent getIntent(VideoBannerModel model) {
		return new Intent(context, VideoDetailsActivity.class).putExtra("ID", model.getAvId());
	}
}
