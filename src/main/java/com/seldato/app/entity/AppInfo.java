/*
 * Shared serializable app fields; every value, counts and sizes included, is a String, so numeric
 * use needs parsing.
 */
package com.seldato.app.entity;

import java.io.Serializable;

/**
 * 应用的公共字段(Ad、Game、DownloadData 共用); catid 为 "9" 时 file 是网页地址
 */
public abstract class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Package-private so that DownloadData, in the same package, can set them; Game and Ad only
	 * expose getters.
	 */
	String id;
	String name;
	String catid;
	String size;
	String version;
	String downloadnum;
	String file;
	String icon;
	String imgs;
	String content;
	String star;
	String pname;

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

}
