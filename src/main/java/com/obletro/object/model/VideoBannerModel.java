package com.obletro.object.model;

/**
 * 视频轮播图: a banner picture that opens the video avId.
 */
public class VideoBannerModel {
	/**
	 * 关联视频ID
	 */
	private String avId;
	/**
	 * 图片URL
	 */
	private String imgUrl;
	/**
	 * 轮播图片URL
	 */
	private String bannerUrl;

	public String getAvId() {
		return avId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}
}
