package com.seldato.app.entity;

/**
 * 软件分类 (op=softflag) 一页的数据
 */
public class FlagSoftwareData extends PageData {
}
