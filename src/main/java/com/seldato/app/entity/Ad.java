package com.seldato.app.entity;

/**
 * 广告(轮播图)里的一个应用, 比列表项多 adurl(轮播图地址), 没有 adword 和 jiao
 */
public class Ad extends AppInfo {
	private static final long serialVersionUID = 1L;
	private String adurl;

	public String getAdurl() {
		return adurl;
	}

}
