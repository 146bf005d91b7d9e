/*
 * Builds one TextView tab per adapter page when setViewPager is called, then keeps the tabs in
 * step with the pager through its own PageListener. Scroll callbacks store the current page and
 * scroll fraction in shared fields, scroll the strip so the active tab sits near the left edge,
 * and request a redraw; onDraw reads those same fields to slide the indicator. Page selection
 * restyles the tabs' colours and icons. setViewPager must come after the pager has an adapter, and
 * other page listeners must be set on the strip, not on the pager.
 */
package com.seldato.app.astuetz;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantenia.app.R;
import com.seldato.app.util.LogUtil;

/**
 * 与viewpager联动的tab条（三个PagerSlidingTabStrip4*共用）
 * One tab per page with the page title, and the page icon above it when the subclass gives one.
 * The selected tab gets the indicator colour and the "_on" twin of its icon, the others the
 * "_off" twin. An indicator line follows the pager's scrolling; tapping a tab opens its page.
 * Looks are read from the psts* attributes of the layout.
 */
abstract class TabStrip extends HorizontalScrollView {
	private static final String tag = TabStrip.class.getSimpleName();

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private OnPageChangeListener delegatePageListener;
	/**
	 * The only listener installed on the pager; it updates the strip first, then forwards each
	 * event to delegatePageListener.
	 */
	private final PageListener pageListener = new PageListener();

	/**
	 * tabCount is the adapter count at the last rebuild; currentPosition and currentPositionOffset
	 * are written by PageListener and read by onDraw to place the indicator.
	 */
	private int tabCount;
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;

	private Paint rectPaint;
	private Paint dividerPaint;

	/**
	 * Defaults used when the layout leaves out the matching psts attribute; textColor has no
	 * attribute and always keeps its default.
	 */
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private boolean shouldExpand = false;
	private boolean textAllCaps = true;
	/**
	 * The sizes from here down start in dp and become pixels in the constructor; textSize stays in
	 * sp because addTab applies it with COMPLEX_UNIT_SP.
	 */
	private int scrollOffset = 52;
	private int indicatorHeight = 4;
	private int underlineHeight = 2;
	private int dividerPadding = 12;
	private int tabPadding = 24;
	private int dividerWidth = 1;
	private int iconSize = 24;
	private int textSize = 14;
	private int tabBackgroundResId = 0;
	/**
	 * Last value passed to scrollTo, so repeated scrollToChild calls with the same target skip the
	 * scroll.
	 */
	private int lastScrollX = 0;

	TabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Fill viewport stretches the tab container to the strip's width when the tabs fit;
		// willNotDraw must be false, or onDraw would not run for this ViewGroup.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Defaults become pixels before the attributes are read, so a layout value, already in
		// pixels from getDimensionPixelSize, replaces the converted default and is not scaled
		// twice; at density 2, scrollOffset 52 becomes 104 px.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
		iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, dm);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		a.recycle();

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		// Stroke width in pixels gives the divider lines their thickness.
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	/**
	 * 第position页的图标，0表示没有图标
	 */
	abstract int getIconResId(PagerAdapter adapter, int position);

	/**
	 * 与viewpager联动：tab条从此接管viewpager的翻页监听
	 */
	public void setViewPager(ViewPager pager) {
		// The adapter check means the pager must be filled first; with no adapter this throws
		// before any listener is set.
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// This replaces any listener already on the pager, so other code must register through
		// setOnPageChangeListener to keep receiving events.
		pager.setOnPageChangeListener(pageListener);
		// Tabs are built only here, so adapter changes made later do not show until setViewPager
		// runs again.
		notifyDataSetChanged();
	}

	/**
	 * viewpager的翻页监听由tab条转发给它
	 */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Only one delegate is kept: a second call replaces the first, and null stops forwarding.
		this.delegatePageListener = listener;
	}

	private void notifyDataSetChanged() {
		// Old tabs are removed so that tab index i always matches page index i after a rebuild.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null title gives an empty tab; the subclass's icon id travels with the tab for
			// updateTabStyles.
			addTab(i, title == null ? "" : title.toString(), getIconResId(adapter, i));
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateTabStyles();
		// Scrolling is posted because the new tabs' getLeft values are valid only after layout.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, String title, int iconResId) {
		// Each tab is a TextView whose tag holds the base icon id (0 for none); updateTabStyles
		// reads it back.
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		tab.setAllCaps(textAllCaps);
		tab.setFocusable(true);
		tab.setTag(iconResId);
		// A click only changes the pager page; styles and indicator then follow from the
		// PageListener callbacks that setCurrentItem triggers.
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		if (tabBackgroundResId != 0) {
			tab.setBackgroundResource(tabBackgroundResId);
		}
		LinearLayout.LayoutParams lp;
		// Expanded tabs get width 0 and weight 1, so they split the width equally with no side
		// padding; otherwise each tab wraps its text plus tabPadding on each side.
		if (shouldExpand) {
			lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
			tab.setPadding(0, 0, 0, 0);
		} else {
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
		}
		tabsContainer.addView(tab, position, lp);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			// The cast holds because addTab adds only TextViews to the container.
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			boolean selected = i == currentPosition;
			tab.setSelected(selected);
			tab.setTextColor(selected ? indicatorColor : textColor);
			// A tag of 0 is skipped, so text-only tabs never get a drawable.
			int iconResId = (Integer) tab.getTag();
			if (iconResId != 0) {
				// The twin is always derived from the stored base id, so repeated selection
				// changes flip between the same two drawables.
				setIcon(tab, twinIcon(iconResId, selected));
			}
		}
	}

	/**
	 * 选中用"_on"图标，未选中用"_off"图标；没有对应图标时保持原图标
	 */
	private int twinIcon(int resId, boolean selected) {
		// Example: a base drawable named tab_hot_off maps to tab_hot_on when the tab is selected,
		// if that drawable exists in the same package; a name with neither suffix, or a missing
		// twin (getIdentifier gives 0), returns resId unchanged.
		try {
			String name = getResources().getResourceEntryName(resId);
			String twin = null;
			if (selected && name.endsWith("_off")) {
				twin = name.substring(0, name.length() - "_off".length()) + "_on";
			} else if (!selected && name.endsWith("_on")) {
				twin = name.substring(0, name.length() - "_on".length()) + "_off";
			}
			if (twin != null) {
				int twinId = getResources().getIdentifier(twin, "drawable", getResources().getResourcePackageName(resId));
				if (twinId != 0) {
					return twinId;
				}
			}
		} catch (Exception e) {
			// An id that cannot be resolved is logged, and the original id is used.
			LogUtil.e(tag, e);
		}
		return resId;
	}

	private void setIcon(TextView tab, int resId) {
		try {
			// Bounds are set by hand because setCompoundDrawables draws nothing without them;
			// iconSize is the fallback for drawables with no intrinsic size, which report -1.
			Drawable icon = getResources().getDrawable(resId);
			int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : iconSize;
			int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : iconSize;
			icon.setBounds(0, 0, w, h);
			// The icon goes above the text, with nothing on the other three sides.
			tab.setCompoundDrawables(null, icon, null, null);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private void scrollToChild(int position, int offset) {
		// Guards against a call before any tabs exist, or against a position past the end after a
		// rebuild with fewer pages.
		if (tabCount == 0 || position >= tabCount) {
			return;
		}
		// Example with scrollOffset 104 px: page 3 at rest, left 420, scrolls to 316, keeping that
		// tab 104 px from the left edge; page 0 at rest skips the subtraction and targets its own
		// left, 0.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		// lastScrollX is updated only when the target changes.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor or before any tabs exist, because getChildAt would
		// return null.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 指示线：在当前tab与下一个tab之间按翻页进度移动
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// The last tab has no next tab, so the line stays on it. Example with offset 0.25, current
		// tab at 0–100 and next tab at 100–260: lineLeft = 0.25*100 + 0.75*0 = 25, lineRight =
		// 0.25*260 + 0.75*100 = 140.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		// The indicator is indicatorHeight tall, flush with the bottom edge.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 底线
		rectPaint.setColor(underlineColor);
		// The underline spans the whole container, including tabs scrolled out of view; it is
		// drawn after the indicator, so where they overlap the underline lies on top.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// tab之间的分隔线
		dividerPaint.setColor(dividerColor);
		// tabCount - 1 lines, at the right edge of every tab except the last, inset dividerPadding
		// from the top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Out-of-range positions leave the strip's state alone but are still forwarded to the
			// delegate.
			if (position >= 0 && position < tabCount) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				// The scroll target moves by the same fraction of the current tab's width: 0.5 of
				// a 200 px tab shifts it 100 px.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
				invalidate();
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling stops, position and offset are re-read from the pager so the strip
			// settles exactly on the shown page.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				scrollToChild(currentPosition, 0);
				invalidate();
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Among the listener callbacks only this one restyles tabs, so colours and icons
			// switch on selection, not while dragging.
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
