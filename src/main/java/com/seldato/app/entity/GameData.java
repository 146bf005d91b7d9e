package com.seldato.app.entity;

import java.util.List;

/**
 * 游戏页 (op=gameindex) 一页的数据
 */
public class GameData {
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
