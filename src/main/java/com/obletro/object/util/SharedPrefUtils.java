/*
 * Typed get and set helpers over a single private SharedPreferences file, plus the key names
 * stored in it. Each call looks the file up again by name through the given context. Getters fall
 * back to false, null or -1 when a key is missing. Setters are synchronized on the class:
 * setBoolean, setString and setInt commit synchronously, while updateString uses apply. Reading a
 * key with a getter of another type than it was stored with throws ClassCastException; for
 * example, getString on a key written by setInt.
 */
package com.obletro.object.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存系统值
 * 
 */
public class SharedPrefUtils {
	/**
	 * Name of the one preferences file that every method here reads and writes. Values saved under
	 * another name are not seen.
	 */
	private static final String APP_SHARED_STR = "OldPeopleZone_Pref";
	
	public static final String CURRENT_USERRELACTIVE_AVATAR = "RELACTIVEAVATAR";
	
	// 登录账户
	public static final String LOGINNAME = "LOGINNAME";

	// 登录密码 密码
	public static final String PASSWORD = "PASSWORD";

	// 当前用户
	public static final String CUREENT_PARENT_ID = "PARENTID";

	// 当前用户姓名
	public static final String CUREENT_PARENT_NAME = "PARENTNAME";

	// 当前用户年龄
	public static final String CUREENT_PARENT_AGE = "PARENTAGE";

	// 当前用户头像
	public static final String CUREENT_PARENT_ICON = "PARENTICON";

	// 当前选中用户姓名
	public static final String CHIRLD_CURRENT_USERNAME = "CHIRLD_CURRENT_USERNAME";

	// 当前选中用户id
	public static final String CHIRLD_CURRENT_USERID = "CHIRLD_CURRENT_USERID";

	//当前选中用户tokenId
	public static final String CHIRLD_TOKENID = "CHIRLD_TOKENID";

	// 当前选中用户年龄
	public static final String CHIRLD_CURRENT_USERAGE = "CHIRLD_CURRENT_USERAGE";

	// 当前选中用户昵称(头像)
	public static final String CHIRLD_CURRENT_USERAVATAR = "CHIRLD_CURRENT_USERAVATAR";

	// 当前选中用户疾病
	public static final String CUREENT_PARENT_DISEASE = "PARENTDISEASE";

	// 当前选中用户身份证
	public static final String CUREENT_PARENT_IDCARD = "PARENTIDCARD";

	/**
	 * VILLAGE and VILLAGE_KEY are separate keys and hold separate values.
	 */
	public static final String VILLAGE = "VILLAGE";

	// 身份证号
	public static final String CURRENT_USERIDCARD = "USERIDCARD";
	// 姓名
	public static final String CURRENT_USERNAME = "USERNAME";
	// 用户id
	public static final String CURRENT_USERID = "USERID";
	// 用户头像
	public static final String CURRENT_USERAVATAR = "USERAVATAR";
	// 用户性别
	public static final String CURRENT_USERSEX = "USERSEX";
	// 用户年龄
	public static final String CURRENT_USERAGE = "USERAGE";
	// 用户身高
	public static final String CURRENT_USERHEIGHT = "USERHEIGHT";



	// 闹钟
	public static final String PREFERENCES = "AlarmClock";
	// ID
	public static final String ID = "ID";

	public static final String GROUPID = "GROUPID";
	// token
	public static final String TOKENID = "TOKENID";

	public static final String VILLAGE_KEY = "VILLAGE_KEY";

	// 设置语言

	public static final String YUYAN = "YUYAN";

	public static boolean getBoolean(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(APP_SHARED_STR,
				Context.MODE_PRIVATE);
		return pref.getBoolean(key, false);
	}

	public static synchronized void setBoolean(Context context, String key,
			boolean value) {
		SharedPreferences pref = context.getSharedPreferences(APP_SHARED_STR,
				Context.MODE_PRIVATE);
		// commit blocks until the value is written; the boolean it returns to report success is
		// ignored.
		pref.edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(APP_SHARED_STR,
				Context.MODE_PRIVATE);
		// Returns null for a missing key, so callers must check for null before using the result.
		return pref.getString(key, null);
	}

	public static synchronized void setString(Context context, String key,
			String value) {
		SharedPreferences pref = context.getSharedPreferences(APP_SHARED_STR,
				Context.MODE_PRIVATE);
		pref.edit().putString(key, value).commit();
	}

	public static synchronized void updateString(Context context, String key,
			String value) {
		SharedPreferences pref = context.getSharedPreferences(APP_SHARED_STR,
				Context.MODE_PRIVATE);
		// apply changes memory at once and writes to disk later; unlike commit it reports no
		// result.
		pref.edit().putString(key, value).apply();
	}

	public static int getInt(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(APP_SHARED_STR,
				Context.MODE_PRIVATE);
		// The -1 default makes a missing key look the same as a stored -1.
		return pref.getInt(key, -1);
	}

	public static synchronized void setInt(Context context, String key,
			int value) {
		SharedPreferences pref = context.getSharedPreferences(APP_SHARED_STR,
				Context.MODE_PRIVATE);

		pref.edit().putInt(key, value).commit();

	}

}
