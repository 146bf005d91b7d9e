/*
 * Pairs event ids with display labels through two nested constant holders that share the same
 * field names, so a caller picks event_id.x and label.x for the same entry. Ids run as strings
 * from "1" to "21" with no gaps or repeats, and most labels are written as Unicode escapes.
 * Nothing links the two holders except matching names, so a new entry has to be added to both.
 */
package com.seldato.app.entity;

/**
 * * @功能描述 : 事件id，标签常量类
 * 
 */
public class CustomEvent {
	/**
	 * Each id is a decimal string, not an int. The field order here differs from label, so match
	 * entries by name, never by position. A new id must not reuse a value, since each of "1"
	 * through "21" is already taken once.
	 */
	public static class event_id {
		/** 官方event_id **/
		public static final String official = "1";
		/** 热门event_id **/
		public static final String hot = "2";
		/** 必玩event_id **/
		public static final String mustPlay = "3";
		/** h5轻游戏(首页)event_id **/
		public static final String h5_home = "4";
		/** 网络游戏event_id **/
		public static final String netGame = "5";
		/** 体育竞技event_id **/
		public static final String physical = "6";
		/** 动作射击event_id **/
		public static final String action = "7";
		/** 休闲益智event_id **/
		public static final String relaxation = "8";
		/** 角色扮演event_id **/
		public static final String role = "9";
		/** 赛车竞技event_id **/
		public static final String race = "10";
		/** 经营策略event_id **/
		public static final String strategy = "11";
		/** 棋牌桌游event_id **/
		public static final String card = "12";
		/** H5轻游戏(分类)event_id **/
		public static final String h5_class = "13";
		/** 更多游戏event_id **/
		public static final String more = "14";
		/** banner event_id **/
		public static final String banner = "15";
		/** 飙升榜event_id **/
		public static final String rise = "16";
		/** 新游榜event_id **/
		public static final String newyou = "17";
		/** 好评榜event_id **/
		public static final String well = "18";
		/** 人气榜 event_id **/
		public static final String people = "19";
		/** 激活event_id **/
		public static final String activation = "20";
		/** 点击下载event_id **/
		public static final String onclickDownload = "21";

	}

	public static class label { 
		/** 官方标签 **/
		public static final String official = "\u5B98\u65B9";
		/** 热门标签 **/
		public static final String hot = "\u70ED\u95E8";
		/** 必玩标签 **/
		public static final String mustPlay = "\u5FC5\u73A9";
		/** 网络游戏标签 **/
		public static final String netGame = "\u7F51\u7edc\u6E38\u620F";
		/** 体育竞技标签 **/
		public static final String physical = "\u4F53\u80B2\u7ADE\u6280";
		/** 动作射击标签 **/
		public static final String action = "\u52A8\u4F5C\u5C04\u51FB";
		/** 休闲益智标签 **/
		public static final String relaxation = "\u4F11\u95F2\u76CA\u667A";
		/** 角色扮演标签 **/
		public static final String role = "\u89D2\u8272\u626E\u6F14";
		/** 赛车竞技标签 **/
		public static final String race = "\u8D5B\u8F66\u7ADE\u6280";
		/** 经营策略标签 **/
		public static final String strategy = "\u7ECF\u8425\u7B56\u7565";
		/** 棋牌桌游标签 **/
		public static final String card = "\u68CB\u724C\u684C\u6E38";
		/** 更多游戏标签 **/
		public static final String more = "\u66F4\u591A\u6E38\u620F";
		/** H5轻游戏(分类)标签 **/
		public static final String h5_class = "H5\u8F7B\u6E38\u620F(\u5206\u7C7B)";
		/** H5轻游戏(首页)标签 **/
		public static final String h5_home = "H5\u8F7B\u6E38\u620F(\u9996\u9875)";
		/** banner标签 **/
		public static final String banner = "banner";
		/** 飙升榜 **/
		public static final String rise = "\u98D9\u5347\u699C";
		/** 新游榜 **/
		public static final String newyou = "\u65B0\u6E38\u699C";
		/** 好评榜 **/
		public static final String well = "\u597D\u8BC4\u699C";
		/** 人气榜 **/
		public static final String people = "\u4EBA\u6C14\u699C";
		/** 激活标签 **/
		public static final String activation = "\u6FC0\u6D3B";
		/** 点击下载标签 **/
		public static final String onclickDownload = "\u70B9\u51FB\u4E0B\u8F7D";

	}
}
