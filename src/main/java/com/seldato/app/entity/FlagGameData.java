package com.seldato.app.entity;

import java.util.List;

/**
 * 游戏分类 (op=gameflag) 一页的数据
 */
public class FlagGameData {
	private String code;
	private String message;
	private String page;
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

	public List<Game> getGames() {
		return games;
	}

}
