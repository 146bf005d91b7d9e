/*
 * Adds pull-to-refresh and pull-to-load-more to a GridView by growing its top or bottom padding
 * while a drag goes past either end, then drawing hint text into that space. onTouchEvent grows
 * mHeaderHeight or mFooterHeight on move. On release it decides whether to call the listener, then
 * calls scrollBack. scrollBack starts the Scroller, and computeScroll feeds each frame back
 * through setHeaderHeight or setFooterHeight. Both areas share one Scroller, and mScrollBackHeader
 * chooses which one it drives. Callers end the work with stopRefresh or stopLoadMore, which lets
 * the space close.
 */
package com.obletro.object.widget.xlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.Scroller;

import com.lantenia.app.R;

/**
 * 下拉刷新、上拉加载更多的 GridView。GridView 不能加头部、底部，所以拉出的空白由上下内边距撑开，
 * 提示文字(xlistview_* 字符串)直接画在空白里。
 */
public class XGridView extends GridView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Duration in milliseconds of each scroll back.
	 */
	private static final int SCROLL_DURATION = 400;
	/** 手指移动距离与拉出距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private final Scroller mScroller;
	/**
	 * Which height the shared Scroller is animating; computeScroll reads it on every frame.
	 */
	private boolean mScrollBackHeader;
	/**
	 * -1 means there is no previous y; onTouchEvent then takes the next event's y as the start.
	 */
	private float mLastY = -1;

	/**
	 * Padding as it stood at construction. The pulled heights are always added to these base
	 * values, never to the current padding.
	 */
	private final int mBasePaddingTop;
	private final int mBasePaddingBottom;
	/** 顶部、底部拉出的高度 */
	private int mHeaderHeight;
	private int mFooterHeight;
	/** 松开即刷新 / 加载的距离 */
	private final int mTriggerHeight;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private String mRefreshTime;
	private final Paint mHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public XGridView(Context context) {
		this(context, null);
	}

	public XGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public XGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mBasePaddingTop = getPaddingTop();
		mBasePaddingBottom = getPaddingBottom();
		// The 60 dp threshold converted to pixels; at density 1.5 it is 90 px.
		mTriggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		mHintPaint.setTextAlign(Paint.Align.CENTER);
		mHintPaint.setColor(0xFF808080);
		mHintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// While a refresh is running, the top space stays open until stopRefresh closes it.
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			if (!mScrollBackHeader) {
				// Stops a running footer animation, so computeScroll cannot reopen the footer
				// after it is set to 0 below. A running header animation is left alone.
				mScroller.forceFinished(true);
			}
			setFooterHeight(0);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			// The flag is cleared before scrollBack, so scrollBack chooses 0 as the target and the
			// space closes fully.
			mPullRefreshing = false;
			scrollBack(true);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			scrollBack(false);
		}
	}

	/** 显示上次刷新时间 */
	public void setRefreshTime(String time) {
		mRefreshTime = time;
		invalidate();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderHeight(int height) {
		mHeaderHeight = Math.max(0, height);
		// Both paddings are rebuilt from the base values each time, so header and footer changes
		// never add up twice.
		setPadding(getPaddingLeft(), mBasePaddingTop + mHeaderHeight, getPaddingRight(),
				mBasePaddingBottom + mFooterHeight);
	}

	private void setFooterHeight(int height) {
		mFooterHeight = Math.max(0, height);
		setPadding(getPaddingLeft(), mBasePaddingTop + mHeaderHeight, getPaddingRight(),
				mBasePaddingBottom + mFooterHeight);
	}

	/** 缩回：刷新或加载中停在触发高度，否则收起 */
	private void scrollBack(boolean header) {
		int height = header ? mHeaderHeight : mFooterHeight;
		boolean busy = header ? mPullRefreshing : mPullLoading;
		// Example with a 90 px trigger: while refreshing, a 150 px header animates to 90, and a 40
		// px header stays at 40; when idle, any height animates to 0.
		int finalHeight = busy ? Math.min(height, mTriggerHeight) : 0;
		if (height == finalHeight) {
			return;
		}
		mScrollBackHeader = header;
		// The Scroller's y runs from the current height to the target; computeScroll applies
		// getCurrY as the new height.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private boolean isAtTop() {
		// An empty grid counts as being at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean isAtBottom() {
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		// An empty grid counts as being at the bottom. The last row is compared against the base
		// bottom padding, not the current padding, so it still counts as at the bottom after the
		// footer space opens.
		if (getChildCount() == 0) {
			return true;
		}
		return getLastVisiblePosition() == count - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - mBasePaddingBottom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the y when a sequence starts without a DOWN reaching this view, so the first delta
		// is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows when the grid is at the top and the finger moves down. Once it is
			// open, upward moves shrink it. A 90 px drag opens 50 px. Returning true skips
			// GridView, so the grid does not scroll as well.
			if (mEnablePullRefresh && isAtTop() && (mHeaderHeight > 0 || deltaY > 0)) {
				setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
				invalidate();
				return true;
			} else if (mEnablePullLoad && isAtBottom() && (mFooterHeight > 0 || deltaY < 0)) {
				// An upward drag has a negative deltaY, so subtracting it grows the footer.
				setFooterHeight(mFooterHeight - (int) (deltaY / OFFSET_RADIO));
				invalidate();
				return true;
			}
			break;
		default:
			// Runs for UP, CANCEL and every other action that is not DOWN or MOVE.
			mLastY = -1;
			if (mHeaderHeight > 0) {
				// onRefresh fires only when the header is pulled past the trigger and no refresh
				// is running; scrollBack then holds the header at the trigger height.
				if (mEnablePullRefresh && !mPullRefreshing && mHeaderHeight > mTriggerHeight) {
					mPullRefreshing = true;
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				scrollBack(true);
			}
			if (mFooterHeight > 0) {
				if (mEnablePullLoad && !mPullLoading && mFooterHeight > mTriggerHeight) {
					mPullLoading = true;
					if (mListViewListener != null) {
						mListViewListener.onLoadMore();
					}
				}
				scrollBack(false);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Runs each frame while the animation lasts; postInvalidate requests the next frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBackHeader) {
				setHeaderHeight(mScroller.getCurrY());
			} else {
				setFooterHeight(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Hints are drawn after the children, so they appear over the grid content.
		super.dispatchDraw(canvas);
		float x = getWidth() / 2f;
		// Line spacing is 1.4 times the text size; 14 sp at density 1 gives 19.6 px.
		float lineHeight = mHintPaint.getTextSize() * 1.4f;
		if (mHeaderHeight > 0) {
			int hint = mPullRefreshing ? R.string.xlistview_header_hint_loading
					: mHeaderHeight > mTriggerHeight ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal;
			// The centre of the top space. With a refresh time, the hint sits a quarter line above
			// it and the time three-quarters of a line below; otherwise one baseline sits a
			// quarter line below.
			float y = mBasePaddingTop + mHeaderHeight / 2f;
			if (mRefreshTime != null) {
				canvas.drawText(getContext().getString(hint), x, y - lineHeight / 4, mHintPaint);
				canvas.drawText(getContext().getString(R.string.xlistview_header_last_time) + mRefreshTime,
						x, y + lineHeight * 3 / 4, mHintPaint);
			} else {
				canvas.drawText(getContext().getString(hint), x, y + lineHeight / 4, mHintPaint);
			}
		}
		if (mFooterHeight > 0) {
			// A loading footer reuses the header's loading text.
			int hint = mPullLoading ? R.string.xlistview_header_hint_loading
					: mFooterHeight > mTriggerHeight ? R.string.xlistview_footer_hint_ready
							: R.string.xlistview_footer_hint_normal;
			float y = getHeight() - mBasePaddingBottom - mFooterHeight / 2f + lineHeight / 4;
			canvas.drawText(getContext().getString(hint), x, y, mHintPaint);
		}
	}
}
