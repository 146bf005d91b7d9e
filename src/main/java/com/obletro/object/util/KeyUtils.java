/*
 * Integer codes for the week, month, quarter and year periods.
 */
package com.obletro.object.util;

public class KeyUtils {
	public static final int WEEK = 1;
	public static final int MONTH = 2;
	public static final int QUARTER = 3;
	public static final int YEAR = 4;

}
