package com.seldato.app.entity;

import java.util.List;

/**
 * 搜索结果 (op=search), 不分页
 */
public class SearchData {
	private String code;
	private String message;
	private List<Game> games;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<Game> getGames() {
		return games;
	}

}
