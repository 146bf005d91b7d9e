package com.seldato.app.entity;

/**
 * 软件页 (op=softindex) 一页的数据
 */
public class SoftwareData extends AdPageData {
}
