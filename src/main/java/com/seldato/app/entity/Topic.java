/*
 * Home topic with an image; listorder is a String, so it must be parsed before use as a row index.
 */
package com.seldato.app.entity;

/**
 * 首页专题; listorder 是专题插在首页列表的第几行(从 0 起)
 */
public class Topic {
	private String id;
	private String name;
	private String img;
	private String listorder;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getListorder() {
		return listorder;
	}

}
