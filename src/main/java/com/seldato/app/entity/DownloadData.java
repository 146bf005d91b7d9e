package com.seldato.app.entity;

import java.io.Serializable;

/**
 * 一个应用的下载记录, 以应用 id 为键存在 ACache 里; state 取 download/downloading/pause/install/open/update, progress 0-100, speed 单位 KB
 */
public class DownloadData implements Serializable {
	private static final long serialVersionUID = 1L;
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
	private String adurl;
	private String state;
	private int progress;
	private float speed;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownloadnum() {
		return downloadnum;
	}

	public void setDownloadnum(String downloadnum) {
		this.downloadnum = downloadnum;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getPname() {
		return pname;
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
