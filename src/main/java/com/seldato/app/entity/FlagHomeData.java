package com.seldato.app.entity;

import java.util.List;

/**
 * 首页分类 (op=flag) 一页的数据
 */
public class FlagHomeData {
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
