package com.seldato.app.entity;

/**
 * 游戏页 (op=gameindex) 一页的数据
 */
public class GameData extends AdPageData {
}
