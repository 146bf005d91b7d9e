package com.seldato.app.entity;

/**
 * 专题 (op=topic) 一页的数据
 */
public class TopicHomeData extends PageData {
}
