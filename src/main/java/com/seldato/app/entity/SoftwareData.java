package com.seldato.app.entity;

import java.util.List;

/**
 * 软件页 (op=softindex) 一页的数据
 */
public class SoftwareData {
	private String code;
	private String message;
	private String page;
	private List<Ad> ads;
	private List<Game> games;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getPage() {
		return page;
	}

	public List<Ad> getAds() {
		return ads;
	}

	public List<Game> getGames() {
		return games;
	}

}
