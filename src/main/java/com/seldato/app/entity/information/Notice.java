/*
 * One news item, kept entirely as Strings; zan and the five star counts included, so any total or
 * average needs each value parsed first.
 */
package com.seldato.app.entity.information;

/**
 * 一条资讯; img 是逗号分隔的图片地址, star1..star5 是各星级的评分人数
 */
public class Notice {
	private String id;
	private String title;
	private String icon;
	/**
	 * Example: "a.jpg,b.jpg" split on commas gives two image addresses.
	 */
	private String img;
	private String property;
	private String adword;
	private String content;
	private String remark;
	private String typeName;
	private String zan;
	private String star1;
	private String star2;
	private String star3;
	private String star4;
	private String star5;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getImg() {
		return img;
	}

	public String getProperty() {
		return property;
	}

	public String getAdword() {
		return adword;
	}

	public String getContent() {
		return content;
	}

	public String getRemark() {
		return remark;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getZan() {
		return zan;
	}

	public String getStar1() {
		return star1;
	}

	public String getStar2() {
		return star2;
	}

	public String getStar3() {
		return star3;
	}

	public String getStar4() {
		return star4;
	}

	public String getStar5() {
		return star5;
	}

}
