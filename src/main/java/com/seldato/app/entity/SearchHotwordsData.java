/*
 * Hot word response: its own code and word list, with none of the ListData fields.
 */
package com.seldato.app.entity;

import java.util.List;

/**
 * 搜索热词 (op=hotword)
 */
public class SearchHotwordsData {
	private String code;
	private List<Hotword> hotwords;

	public String getCode() {
		return code;
	}

	public List<Hotword> getHotwords() {
		return hotwords;
	}

}
