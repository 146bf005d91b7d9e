package com.seldato.app.entity;

/**
 * 广告(轮播图)里的一个应用, 比列表项多 adurl(轮播图地址), 没有 adword 和 jiao
 */
public class Ad {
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
	private String adurl;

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

	public String getAdurl() {
		return adurl;
	}

}
