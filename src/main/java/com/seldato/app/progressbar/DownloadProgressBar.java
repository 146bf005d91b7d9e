/*
 * Passing the horizontal style attribute as the default style makes XML-inflated instances
 * horizontal without a style attribute in the layout.
 */
package com.seldato.app.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条(0-100)，默认为水平样式
 */
public class DownloadProgressBar extends ProgressBar {

	public DownloadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
