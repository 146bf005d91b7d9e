/*
 * Builds every server endpoint URL from one host, read once at class load from the system property
 * media.host or else a built-in default.
 */
package com.obletro.object.api;

/**
 * 网络请求接口地址定义
 */
public class Urls {

	// app域名地址
	public static final String HOST = System.getProperty("media.host", "http://203.0.113.10");

	/**
	 * Must stay after HOST: static fields initialize in textual order, and since HOST is not a
	 * compile-time constant, moving this above it would concatenate null.
	 */
	public static final String URL_APP_HOST = Urls.HOST + "/admin/ws";

	public static String getfenleiId = URL_APP_HOST + "/audioClass/getByParentId";
	
	public static String getzhujiData = URL_APP_HOST + "/audioAlbum/getAudioAlbum";

	public static String getbannerData = URL_APP_HOST + "/avBanner/getAudioList";
	
	public static String getzhuanjiMuzicData = URL_APP_HOST + "/audio/getAudioByAlbumId";
	
	public static String getFenleiMuziccData = URL_APP_HOST + "/audio/getAudioByClassId";
	
	public static String PutPlayNumber = URL_APP_HOST + "/audio/hitPlus";

	/**
	 * The endpoints from here on end in a question mark; the ones above carry no query separator.
	 */
	public static String getVideoBannerList = URL_APP_HOST + "/avBanner/getList?";

	public static String getVideoByParentId = URL_APP_HOST + "/vedioClass/getByParentId?";

	public static String getVideoTopList = URL_APP_HOST + "/avTop/getList?";

	public static String getVideoHotList = URL_APP_HOST + "/vedioHot/getList?";

	public static String getVedioByClassId = URL_APP_HOST + "/vedio/getVedio?";

	public static String getVedioDetails = URL_APP_HOST + "/vedio/getVedioDetails?";

	public static String getVideoEpisodes = URL_APP_HOST + "/vedioAnthology/getList?";

	public static String getVideoGuessList = URL_APP_HOST + "/vedio/getGuessList?";

	public static String getVedioByName = URL_APP_HOST + "/vedio/getVedio?";

	public static final String SHARE_HOST = "http://share-host.example:8061";
}
