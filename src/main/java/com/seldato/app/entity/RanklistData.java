/*
 * Ranking page data: ads and games, plus a tip name.
 */
package com.seldato.app.entity;

/**
 * 排行榜 (op=hottop) 一页的数据
 */
public class RanklistData extends AdPageData {
	private String tipName;

	public String getTipName() {
		return tipName;
	}

}
