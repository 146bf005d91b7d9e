/*
 * Home page data: paged games and ads, plus topics to place in the list and suggested search
 * words.
 */
package com.seldato.app.entity;

import java.util.List;

/**
 * 首页 (op=index) 一页的数据
 */
public class HomeData extends AdPageData {
	private List<Topic> topics;
	private List<String> searchwords;

	public List<Topic> getTopics() {
		return topics;
	}

	public List<String> getSearchwords() {
		return searchwords;
	}

}
