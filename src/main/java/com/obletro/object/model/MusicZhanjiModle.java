package com.obletro.object.model;

import java.io.Serializable;

/**
 * 音乐专辑
 */
public class MusicZhanjiModle implements Serializable {
	/**
	 * 专辑ID, sent back as albumId when the album's songs are asked for
	 */
	private String id;
	/**
	 * 专辑名称
	 */
	private String name;
	/**
	 * 专辑名称(藏文)
	 */
	private String nameZy;
	/**
	 * 专辑图片URL (the featured card)
	 */
	private String imgUrl;
	/**
	 * 专辑缩略图URL (grid cell)
	 */
	private String thumbImg;
	/**
	 * 专辑封面URL (album screen header)
	 */
	private String coverImg;
	/**
	 * 专辑标题图片URL; " " means none, and the name is shown as text instead
	 */
	private String titleImg;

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

	public String getThumbImg() {
		return thumbImg;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public String getTitleImg() {
		return titleImg;
	}
}
