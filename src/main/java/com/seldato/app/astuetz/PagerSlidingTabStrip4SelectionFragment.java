/*
 * Selection page tab strip: for each tab, TabStrip uses the icon id from an IconTabProvider
 * adapter, or 0 (text only) for any other adapter.
 */
package com.seldato.app.astuetz;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

/**
 * 精选页的tab条：adapter实现IconTabProvider时，每个tab在标题上方显示图标
 */
public class PagerSlidingTabStrip4SelectionFragment extends TabStrip {

	public PagerSlidingTabStrip4SelectionFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	int getIconResId(PagerAdapter adapter, int position) {
		if (adapter instanceof IconTabProvider) {
			return ((IconTabProvider) adapter).getPageIconResId(position);
		}
		return 0;
	}

	/**
	 * 提供tab图标的adapter
	 */
	public interface IconTabProvider {
		/**
		 * Return a drawable id; a name ending in _on or _off lets TabStrip swap it on selection.
		 */
		public int getPageIconResId(int position);
	}
}
