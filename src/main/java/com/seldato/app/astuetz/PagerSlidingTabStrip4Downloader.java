/*
 * Text-only tab strip for the download centre: getIconResId always returns 0, so TabStrip never
 * sets a tab icon here.
 */
package com.seldato.app.astuetz;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

/**
 * 下载中心的tab条：正在下载 已下载 待更新 已忽略，只有文字
 */
public class PagerSlidingTabStrip4Downloader extends TabStrip {

	public PagerSlidingTabStrip4Downloader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	int getIconResId(PagerAdapter adapter, int position) {
		return 0;
	}
}
