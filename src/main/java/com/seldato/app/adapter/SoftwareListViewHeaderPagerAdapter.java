/*
 * Software page ad carousel adapter, the same as the home one: HeaderPagerAdapter does the paging,
 * and getImg returns each DownloadData's adurl.
 */
package com.seldato.app.adapter;

import android.content.Context;

import com.seldato.app.entity.DownloadData;

import java.util.List;

/**
 * 软件顶部广告轮播的adapter：第position页显示第position%size个广告的图片(adurl)。
 */
public class SoftwareListViewHeaderPagerAdapter extends HeaderPagerAdapter<DownloadData> {

	public SoftwareListViewHeaderPagerAdapter(List<DownloadData> downloadDatas, Context context) {
		super(downloadDatas, context);
	}

	@Override
	String getImg(DownloadData downloadData) {
		return downloadData.getAdurl();
	}
}
