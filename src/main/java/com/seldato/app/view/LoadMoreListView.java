/*
 * The footer's bottom padding, mFooterPull, is the pull distance: touch moves on the last row grow
 * it, and releasing past mPullLoadMoreDelta calls startLoadMore. mPullLoading blocks new loads
 * until stopLoadMore or setPullLoadEnable(true) clears it. Callers enable loading once data is
 * shown and call stopLoadMore after each load.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.util.LogUtil;

/**
 * 上拉加载更多的listview（各个列表共用）
 * The footer comes from the list's own f_*_listview_footer layout. Loading more starts when the
 * list is pulled up past its last row and released, when a scroll comes to rest on the last row,
 * or when the footer is tapped, and only while pull-load is enabled and no load is running;
 * stopLoadMore ends it.
 */
abstract class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	private static final String tag = LoadMoreListView.class.getSimpleName();

	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;

	/** 上拉超过此距离(dp)松开即加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/** 手指移动距离与footer拉伸距离之比 */
	private final static float OFFSET_RADIO = 1.8f;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHint;

	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private int mFooterPull;
	private float mLastY = -1;
	private int mPullLoadMoreDelta;
	private LoadMoreListener mListViewListener;

	LoadMoreListView(Context context, AttributeSet attrs, int footerLayout) {
		super(context, attrs);
		// The threshold in pixels, e.g. 50 dp at density 2.0 gives 100 px.
		mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA * context.getResources().getDisplayMetrics().density);
		initFooter(context, footerLayout);
		// The super call makes the list its own scroll listener; a later setOnScrollListener
		// replaces it and ends the rest-at-end load.
		super.setOnScrollListener(this);
	}

	private void initFooter(Context context, int footerLayout) {
		// The wrapper stays in the list as the footer; only its content is hidden or shown, and
		// the wrapper carries the pull padding.
		mFooterView = new LinearLayout(context);
		try {
			View more = LayoutInflater.from(context).inflate(footerLayout, null);
			mFooterView.addView(more, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mFooterContent = more.findViewById(Rm.id.xlistview_footer_content);
			if (mFooterContent == null) {
				mFooterContent = more;
			}
			mFooterProgressBar = more.findViewById(Rm.id.xlistview_footer_progressbar);
			mFooterHint = (TextView) more.findViewById(Rm.id.xlistview_footer_hint_textview);
		} catch (Exception e) {
			LogUtil.e(tag, e);
			// After an inflate failure the empty wrapper is toggled instead, and setFooterState
			// skips the null progress bar and hint.
			mFooterContent = mFooterView;
		}
		// 默认不可加载更多，等数据加载后由setPullLoadEnable(true)打开
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	/**
	 * 加载更多的监听; 各子类的IXListViewListener继承它
	 */
	interface LoadMoreListener {
		void onLoadMore();
	}

	/**
	 * 由子类的setXListViewListener设置
	 */
	void setLoadMoreListener(LoadMoreListener l) {
		mListViewListener = l;
	}

	/**
	 * 是否允许上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a running load, so a new load can start without stopLoadMore.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			// Removing the listener leaves the view clickable, so clickability is turned off
			// separately.
			mFooterView.setClickable(false);
		}
	}

	/**
	 * 加载更多结束，footer恢复为“查看更多”
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		// Set before the listener runs, so a tap or idle scroll during it returns early at the
		// check above.
		mPullLoading = true;
		setFooterPull(0);
		setFooterState(STATE_LOADING);
		try {
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private boolean atLastRow() {
		// getCount includes header and footer, so the footer is the last row: with one header, ten
		// items and the footer, position 11 must be visible.
		return getCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
	}

	private void setFooterState(int state) {
		if (mFooterProgressBar != null) {
			mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		}
		if (mFooterHint != null) {
			if (state == STATE_LOADING) {
				mFooterHint.setVisibility(View.GONE);
			} else {
				mFooterHint.setVisibility(View.VISIBLE);
				mFooterHint.setText(state == STATE_READY ? Rm.string.xlistview_footer_hint_ready
						: Rm.string.xlistview_footer_hint_normal);
			}
		}
	}

	/**
	 * 上拉时footer下方留出的距离
	 */
	private void setFooterPull(int pull) {
		mFooterPull = pull < 0 ? 0 : pull;
		mFooterView.setPadding(0, 0, 0, mFooterPull);
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(mFooterPull > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 means no reference point yet, so the first event after a reset seeds it.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 已到最后一行且向上拉
			if (mEnablePullLoad && !mPullLoading && atLastRow() && (mFooterPull > 0 || deltaY < 0)) {
				// Upward motion is negative, so 90 px up at ratio 1.8 adds 50 px; moving back down
				// shrinks the pull while it is above 0.
				setFooterPull(mFooterPull + (int) (-deltaY / OFFSET_RADIO));
			}
			break;
		// Up, cancel and any other action end the gesture: past the threshold a load starts, then
		// the pull resets to 0.
		default:
			mLastY = -1;
			if (mEnablePullLoad && !mPullLoading && mFooterPull > mPullLoadMoreDelta) {
				startLoadMore();
			}
			setFooterPull(0);
			break;
		}
		// The event always reaches ListView, so normal scrolling goes on while the footer
		// stretches.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停在最后一行时自动加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && atLastRow()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
