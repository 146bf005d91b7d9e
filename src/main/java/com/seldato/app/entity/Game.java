package com.seldato.app.entity;

/**
 * 列表里的一个应用(游戏或软件); catid 为 "9" 时 file 是网页地址
 */
public class Game extends AppInfo {
	private static final long serialVersionUID = 1L;
	private String adword;
	private String jiao;

	public String getAdword() {
		return adword;
	}

	public String getJiao() {
		return jiao;
	}

}
