/*
 * Fixed string status codes "0", "1" and "2"; compare them with equals, not as numbers.
 */
package com.seldato.app.entity;

/**
 * * @功能描述 : 状态码
 * 
 */
public class Codes {
	public static final String success = "0";
	public static final String fail = "1";
	public static final String exit = "2";
}
