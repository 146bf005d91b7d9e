package com.seldato.app.entity;

import java.util.List;

/**
 * 排行榜 (op=hottop) 一页的数据
 */
public class RanklistData {
	private String code;
	private String message;
	private String page;
	private String tipName;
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

	public String getTipName() {
		return tipName;
	}

	public List<Ad> getAds() {
		return ads;
	}

	public List<Game> getGames() {
		return games;
	}

}
