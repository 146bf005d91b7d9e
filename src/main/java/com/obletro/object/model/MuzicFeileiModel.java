package com.obletro.object.model;

import java.io.Serializable;

/**
 * 音乐分类
 */
public class MuzicFeileiModel implements Serializable {
	/**
	 * 分类ID, sent back as classId when the category's songs are asked for
	 */
	private String id;
	/**
	 * 分类中图URL (category screen header)
	 */
	private String imgMiddle;

	public String getId() {
		return id;
	}

	public String getImgMiddle() {
		return imgMiddle;
	}
}
