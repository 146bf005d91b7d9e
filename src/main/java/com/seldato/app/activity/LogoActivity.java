/*
 * Splash screen that applies the saved language and registers the app key and channel with
 * StatService. After 2000 ms it opens MainActivity and finishes itself. Back presses are ignored,
 * so the wait cannot be cut short. setLanguage is public and static, so it can be applied to any
 * context.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.mobstat.StatService;
import com.seldato.app.Rm;
import com.seldato.app.cache.ACache;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.RawUtil;

import java.util.Locale;

/*
 * 启动界面
 */
public class LogoActivity extends Activity {
	private final static String tag = "LogoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the layout inflates with the chosen locale's resources.
		setLanguage(getApplicationContext());
		try {
			setContentView(Rm.layout.f_activity_logo);

			// 百度统计
			StatService.setAppKey(RawUtil.getBaidu_appKey(this));
			StatService.setAppChannel(this, RawUtil.getBaidu_appChannel(this), true);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						startActivity(new Intent(getApplicationContext(), MainActivity.class));
						finish();
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			}, 2000);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/**
	 * The empty override swallows the back key during the delay.
	 */
	public void onBackPressed() {
	}

	/*
	 * 这个是根据缓存设置应用语言
	 */
	public static void setLanguage(Context context) {
		try {
			Locale locale = Locale.SIMPLIFIED_CHINESE;
			String languageType = ACache.get(context).getAsStringDecryption("languageType");
			// Matches only the exact string of Locale.TRADITIONAL_CHINESE; any other value,
			// including a missing one, keeps simplified Chinese.
			if (Locale.TRADITIONAL_CHINESE.toString().equals(languageType)) {
				locale = Locale.TRADITIONAL_CHINESE;
			}
			LogUtil.i(tag, "languageType=" + languageType);
			Configuration config = context.getResources().getConfiguration();
			config.locale = locale;
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
