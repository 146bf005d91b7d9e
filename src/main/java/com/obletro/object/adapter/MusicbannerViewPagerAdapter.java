package com.obletro.object.adapter;

import android.content.Context;
import android.content.Intent;

import com.obletro.object.model.MusicModle;
import com.obletro.object.ui.activity.music.Bofang;

import java.util.List;

/**
 * 音乐轮播图: one picture per song for the ViewFlow; a tap opens the player on that song.
 */
public class MusicbannerViewPagerAdapter extends BannerViewPagerAdapter<MusicModle> {

	public MusicbannerViewPagerAdapter(Context context, List<MusicModle> list) {
		super(context, list);
	}

	/** Looping: the positions run on without end, each one showing position % size. */
	public MusicbannerViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	String getBannerUrl(MusicModle modle) {
		return modle.getBannerUrl();
	}

	@Override
	String getImgUrl(MusicModle modle) {
		return modle.getImgUrl();
	}

	@Override
	Intent getIntent(MusicModle modle) {
		return new Intent(context, Bofang.class).putExtra("modle", modle);
	}
}
