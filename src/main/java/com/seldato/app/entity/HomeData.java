package com.seldato.app.entity;

import java.util.List;

/**
 * 首页 (op=index) 一页的数据
 */
public class HomeData {
	private String code;
	private String message;
	private String page;
	private List<Ad> ads;
	private List<Game> games;
	private List<Topic> topics;
	private List<String> searchwords;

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

	public List<Topic> getTopics() {
		return topics;
	}

	public List<String> getSearchwords() {
		return searchwords;
	}

}
