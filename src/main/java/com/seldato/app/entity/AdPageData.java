/*
 * One page of a paged list, plus the carousel ads shown above it.
 */
package com.seldato.app.entity;

import java.util.List;

/**
 * 带顶部广告轮播的列表的一页: 多出 ads
 */
public abstract class AdPageData extends PageData {
	private List<Ad> ads;

	public List<Ad> getAds() {
		return ads;
	}

}
