/*
 * Base of the list responses; code is a String, so success means it equals "0".
 */
package com.seldato.app.entity;

import java.util.List;

/**
 * 列表应答的公共部分: code("0" 为成功), message(给用户看的提示), games
 */
public abstract class ListData {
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
