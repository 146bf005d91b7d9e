/*
 * List response, with the page number kept as a String.
 */
package com.seldato.app.entity;

/**
 * 分页列表的一页: 多出页码 page
 */
public abstract class PageData extends ListData {
	private String page;

	public String getPage() {
		return page;
	}

}
