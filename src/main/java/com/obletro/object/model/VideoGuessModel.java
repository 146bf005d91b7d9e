package com.obletro.object.model;

/**
 * 猜你喜欢的视频
 */
public class VideoGuessModel {
	/**
	 * 视频ID
	 */
	private String id;
	/**
	 * 视频名称
	 */
	private String name;
	/**
	 * 视频名称(藏文)
	 */
	private String nameZy;
	/**
	 * 视频封面图片URL
	 */
	private String imgUrl;
	/**
	 * 点击数; the count shown is hit + adjustHit
	 */
	private int hit;
	/**
	 * 调整点击数
	 */
	private int adjustHit;
	/**
	 * 热点标签, "Y" = on
	 */
	private String hotMark;
	/**
	 * 最新标签, "Y" = on
	 */
	private String newMark;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNameZy() {
		return nameZy;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getHit() {
		return hit;
	}

	public int getAdjustHit() {
		return adjustHit;
	}

	public String getHotMark() {
		return hotMark;
	}

	public String getNewMark() {
		return newMark;
	}
}
