package com.seldato.app.entity;

/**
 * 游戏分类 (op=gameflag) 一页的数据
 */
public class FlagGameData extends PageData {
}
