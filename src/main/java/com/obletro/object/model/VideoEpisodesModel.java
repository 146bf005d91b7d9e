package com.obletro.object.model;

/**
 * 视频剧集
 */
public class VideoEpisodesModel {
	/**
	 * 剧集ID
	 */
	private String id;
	/**
	 * 剧集名称
	 */
	private String name;
	/**
	 * 剧集名称(藏文)
	 */
	private String nameZy;
	/**
	 * 剧集播放地址
	 */
	private String vedioUrl;
	/**
	 * 是否选中: kept on the client only (the server does not send it); the episode grid sets it
	 * directly.
	 */
	public boolean isSelect;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNameZy() {
		return nameZy;
	}

	public String getVedioUrl() {
		return vedioUrl;
	}

	public boolean isSelect() {
		return isSelect;
	}
}
