package com.seldato.app.entity;

/**
 * 搜索结果 (op=search), 不分页
 */
public class SearchData extends ListData {
}
