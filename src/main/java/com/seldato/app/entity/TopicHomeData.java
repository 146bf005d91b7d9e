package com.seldato.app.entity;

import java.util.List;

/**
 * 专题 (op=topic) 一页的数据
 */
public class TopicHomeData {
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
