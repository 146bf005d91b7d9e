/*
 * One search hot word, with its image address.
 */
package com.seldato.app.entity;

/**
 * 搜索热词
 */
public class Hotword {
	private String word;
	private String img;

	public String getWord() {
		return word;
	}

	public String getImg() {
		return img;
	}

}
