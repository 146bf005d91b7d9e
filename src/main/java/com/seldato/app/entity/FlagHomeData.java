package com.seldato.app.entity;

/**
 * 首页分类 (op=flag) 一页的数据
 */
public class FlagHomeData extends PageData {
}
