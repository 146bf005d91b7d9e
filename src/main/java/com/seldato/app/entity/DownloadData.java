/*
 * Mutable app record: it adds setters for every AppInfo field, plus the ad and download-progress
 * fields, so one object can be filled field by field and then updated as a download runs. Because
 * it is Serializable, an instance can go through ACache.put and come back from getAsObject, to be
 * cast by the caller.
 */
package com.seldato.app.entity;

import java.io.Serializable;

/**
 * 一个应用的下载记录, 以应用 id 为键存在 ACache 里; state 取 download/downloading/pause/install/open/update, progress 0-100, speed 单位 KB
 */
public class DownloadData extends AppInfo implements Serializable {
	/**
	 * The fixed version id keeps cached records readable by this class after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private String adword;
	private String jiao;
	private String adurl;
	private String state;
	private int progress;
	private float speed;
	private boolean checked;

	/**
	 * These setters write the package-private AppInfo fields directly.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDownloadnum(String downloadnum) {
		this.downloadnum = downloadnum;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getAdword() {
		return adword;
	}

	public void setAdword(String adword) {
		this.adword = adword;
	}

	public String getJiao() {
		return jiao;
	}

	public void setJiao(String jiao) {
		this.jiao = jiao;
	}

	public String getAdurl() {
		return adurl;
	}

	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
