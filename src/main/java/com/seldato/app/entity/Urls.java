/*
 * Builds every endpoint address once, at class load, by appending a fixed path and an op query
 * value to one base address.
 */
package com.seldato.app.entity;

/**
 * * @功能描述 : url(接口) 类
 * 
 */
public class Urls {
	/**
	 * The base comes from the market.dns system property and falls back to the built-in default;
	 * setting the property after Urls has loaded has no effect on any address.
	 */
	public static final String dns = System.getProperty("market.dns", "http://appmarket.example");
	/**
	 * Each address already carries ?op=..., so extra query parameters must be joined with &. With
	 * the property unset, this address is the default base followed by /app/?op=index.
	 */
	public static final String home = dns + "/app/?op=index";
	public static final String ranklist = dns + "/app/?op=hottop";
	public static final String game = dns + "/app/?op=gameindex";
	public static final String software = dns + "/app/?op=softindex";
	public static final String flagHome = dns + "/app/?op=flag";
	public static final String flagGame = dns + "/app/?op=gameflag";
	public static final String flagSoftware = dns + "/app/?op=softflag";
	public static final String log = dns + "/app/?op=log";
	public static final String versionUpdate = dns + "/app/?op=update";
	public static final String search = dns + "/app/?op=search";
	public static final String searchkey = dns + "/app/?op=searchkey";
	public static final String topicHome = dns + "/app/?op=topic";
	public static final String hotword = dns + "/app/?op=hotword";
	public static final String noticeindex = dns + "/app/?op=noticeindex";
	public static final String noticedetail = dns + "/app/?op=noticedetail";
	public static final String noticetype = dns + "/app/?op=noticetype";
	public static final String noticestar = dns + "/app/?op=noticestar";
	public static final String noticezan = dns + "/app/?op=noticezan";
	public static final String feedback = dns + "/app/?op=tips";
	/**
	 * From here on the addresses use the /user/ path instead of /app/, with the same op selector.
	 */
	public static final String getRegisterCode = dns + "/user/?op=regcode";
	public static final String login = dns + "/user/?op=login";
	public static final String register = dns + "/user/?op=register";
	public static final String resetpassword = dns + "/user/?op=resetpassword";
	public static final String resetcode = dns + "/user/?op=resetcode";
	public static final String resetyzcode = dns + "/user/?op=resetyzcode";
	public static final String uploadicon = dns + "/user/?op=uploadicon";
	public static final String updateinfo = dns + "/user/?op=updateinfo";

}
