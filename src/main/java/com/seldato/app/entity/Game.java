package com.seldato.app.entity;

/**
 * 列表里的一个应用(游戏或软件); catid 为 "9" 时 file 是网页地址
 */
public class Game {
	private String id;
	private String name;
	private String catid;
	private String size;
	private String version;
	private String downloadnum;
	private String file;
	private String icon;
	private String imgs;
	private String content;
	private String star;
	private String pname;
	private String adword;
	private String jiao;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCatid() {
		return catid;
	}

	public String getSize() {
		return size;
	}

	public String getVersion() {
		return version;
	}

	public String getDownloadnum() {
		return downloadnum;
	}

	public String getFile() {
		return file;
	}

	public String getIcon() {
		return icon;
	}

	public String getImgs() {
		return imgs;
	}

	public String getContent() {
		return content;
	}

	public String getStar() {
		return star;
	}

	public String getPname() {
		return pname;
	}

	public String getAdword() {
		return adword;
	}

	public String getJiao() {
		return jiao;
	}

}
