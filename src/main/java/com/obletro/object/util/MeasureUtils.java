/*
 * Converts dp to pixels with the display density; adding 0.5 before truncating rounds, so 3dp at
 * density 1.5 gives 5px.
 */
package com.obletro.object.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class MeasureUtils {

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
