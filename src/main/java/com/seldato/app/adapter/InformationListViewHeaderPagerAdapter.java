/*
 * News banner carousel adapter: HeaderPagerAdapter does the paging, and this subclass only answers
 * getImg with each Banner's img field.
 */
package com.seldato.app.adapter;

import android.content.Context;

import com.seldato.app.entity.information.Banner;

import java.util.List;

/**
 * 资讯顶部banner轮播的adapter：第position页显示第position%size个banner的图片(img)。
 */
public class InformationListViewHeaderPagerAdapter extends HeaderPagerAdapter<Banner> {

	public InformationListViewHeaderPagerAdapter(List<Banner> banners, Context context) {
		super(banners, context);
	}

	@Override
	String getImg(Banner banner) {
		return banner.getImg();
	}
}
