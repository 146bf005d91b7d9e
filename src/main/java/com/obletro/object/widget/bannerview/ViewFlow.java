/*
 * A paging AdapterView that keeps a window of loaded child views in mLoadedViews, laid end to end
 * at one view width each, and shows one by its scroll x. Dragging moves the scroll; on release
 * snapToScreen starts a Scroller animation that computeScroll drives, and when it ends
 * postViewSwitched moves the window, reusing views dropped at one end to load the other. The
 * indicator receives scroll distances converted to adapter coordinates and a callback after each
 * switch. Auto flow posts a task on the main handler that snaps to the next loaded view each
 * period; touches pause it and detaching stops it.
 */
package com.obletro.object.widget.bannerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.lantenia.app.R;

import java.util.LinkedList;

/**
 * 横向翻页的轮播控件：每页一个 Adapter 的 View，左右滑动翻页，可按时间间隔自动翻到下一页。
 * 当前页两侧各保留 sideBuffer 个已加载的 View。循环的 Adapter(getCount 很大、下标取模)
 * 下，sideBuffer 就是真实的图片数，指示器按它画圆点。
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * In pixels per second, because velocity is computed over 1000 ms units.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * 翻页后回调：view 为新的当前页，position 为它在 Adapter 中的下标。
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/**
	 * Kept in the same order as the children; entry k holds adapter index mCurrentAdapterIndex -
	 * mCurrentBufferIndex + k.
	 */
	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	private Adapter mAdapter;
	private AdapterDataSetObserver mDataSetObserver;
	private FlowIndicator mIndicator;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;

	private int mSideBuffer = 2;
	/** 当前页在 Adapter 中的下标 */
	private int mCurrentAdapterIndex;
	/** 当前页在 mLoadedViews 中的下标 */
	private int mCurrentBufferIndex;
	/**
	 * Buffer index a running snap is heading to; while set, onLayout does not realign the scroll.
	 */
	private int mNextScreen = INVALID_SCREEN;
	/**
	 * How far in the buffer the last snap moved; postViewSwitched applies the same step to the
	 * adapter index.
	 */
	private int mLastScrollDirection;

	private long mTimeSpan = 3000;
	private boolean mAutoFlow;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mAutoFlowTask = new Runnable() {
		@Override
		public void run() {
			// Snaps only when a next view is loaded, so at the adapter's end nothing moves; a snap
			// started while another runs is ignored by snapToScreen.
			if (mAdapter != null && mCurrentBufferIndex + 1 < mLoadedViews.size()) {
				snapToScreen(mCurrentBufferIndex + 1);
			}
			// Reposts itself, so one start keeps paging until the callbacks are removed.
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/** 当前页两侧保留的 View 数；循环 Adapter 时为真实的图片数 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		if (mAdapter != null) {
			// Rebuilds the window around the current page with the new width.
			setSelection(mCurrentAdapterIndex);
		}
	}

	/** 指示器的圆点数 */
	public int getViewsCount() {
		// With a looping adapter of huge count and a side buffer of 4, this gives 4 dots.
		return mAdapter == null ? 0 : Math.min(mAdapter.getCount(), mSideBuffer);
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
	}

	/** 自动翻页间隔(毫秒) */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing first keeps repeated starts from stacking several tasks.
		mHandler.removeCallbacks(mAutoFlowTask);
		mHandler.postDelayed(mAutoFlowTask, mTimeSpan);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// Runs for a null adapter too, which clears all children.
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	/** 跳到 Adapter 的 position 页，重新加载两侧的 View */
	@Override
	public void setSelection(int position) {
		// A pending snap and animation are dropped and every child removed before the window is
		// rebuilt.
		mNextScreen = INVALID_SCREEN;
		mScroller.forceFinished(true);
		recycleAll();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mCurrentAdapterIndex = 0;
			mCurrentBufferIndex = 0;
			requestLayout();
			return;
		}
		position = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		mCurrentAdapterIndex = position;
		int from = Math.max(0, position - mSideBuffer);
		// Computed in long so position plus side buffer cannot overflow int; count 10, position 5
		// and side buffer 2 load 3 to 7 with buffer index 2.
		int to = (int) Math.min((long) mAdapter.getCount() - 1, (long) position + mSideBuffer);
		for (int i = from; i <= to; i++) {
			mLoadedViews.addLast(makeAndAddView(i, true, null));
		}
		mCurrentBufferIndex = position - from;
		requestLayout();
		// Before the first layout the width may be 0; onLayout realigns the scroll once sizes are
		// known.
		setVisibleView(mCurrentBufferIndex);
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The flag mAutoFlow survives, so onAttachedToWindow restarts the timer.
		mHandler.removeCallbacks(mAutoFlowTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// Children get exactly the view's width; an exact height stays exact, AT_MOST stays a
		// bound, UNSPECIFIED passes through.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
						MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
								? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Without an exact height, the tallest child sets the height, capped by an AT_MOST bound.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed end to end, so with equal widths child k starts at k times the
		// width, which the scroll math assumes.
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// 不在拖动或翻页动画中时，对齐到当前页(首次布局、尺寸变化、缓冲窗口移动后)
		if (mScroller.isFinished() && mNextScreen == INVALID_SCREEN && mTouchState == TOUCH_STATE_REST) {
			scrollTo(mCurrentBufferIndex * getWidth(), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(x);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - mLastMotionX) > mTouchSlop) {
				startScrolling(x);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		// Stealing the gesture only after the slop is passed lets taps still reach the child
		// views.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(x);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(x - mLastMotionX) > mTouchSlop) {
				startScrolling(x);
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// The scroll follows the finger, clamped between the first and last loaded view.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int maxScroll = (getChildCount() - 1) * getWidth();
				int target = Math.max(0, Math.min(maxScroll, getScrollX() + deltaX));
				scrollTo(target, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// A positive velocity is the finger moving right, which goes to the previous page;
				// a slow release snaps to the nearest page.
				if (velocityX > SNAP_VELOCITY && mCurrentBufferIndex > 0) {
					snapToScreen(mCurrentBufferIndex - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentBufferIndex < getChildCount() - 1) {
					snapToScreen(mCurrentBufferIndex + 1);
				} else {
					snapToDestination();
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			endTouch();
			break;
		}
		return true;
	}

	/** 按下：停下自动翻页，完成未完的翻页，从这里开始量拖动 */
	private void touchDown(float x) {
		// Auto flow pauses while a finger is down; endTouch reposts it.
		mHandler.removeCallbacks(mAutoFlowTask);
		finishPendingSwitch();
		mLastMotionX = x;
		mTouchState = TOUCH_STATE_REST;
	}

	/** 拖动超过 touch slop：开始跟手滚动，父 view 不再拦截 */
	private void startScrolling(float x) {
		mTouchState = TOUCH_STATE_SCROLLING;
		mLastMotionX = x;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/** 按下时结束正在进行的翻页动画，直接完成翻页，之后的拖动从那一页开始 */
	private void finishPendingSwitch() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (mNextScreen != INVALID_SCREEN) {
			// Completes the switch at once, so the new drag starts from the page that was being
			// reached.
			mCurrentBufferIndex = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			postViewSwitched(mLastScrollDirection);
			setVisibleView(mCurrentBufferIndex);
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endTouch() {
		mTouchState = TOUCH_STATE_REST;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		if (mAutoFlow) {
			mHandler.removeCallbacks(mAutoFlowTask);
			mHandler.postDelayed(mAutoFlowTask, mTimeSpan);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// 换算成从 Adapter 第 0 页起的滚动距离
			int offset = (mCurrentAdapterIndex - mCurrentBufferIndex) * getWidth();
			mIndicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Adding half a width rounds to the nearest page: width 100 and scroll 260 give page 3.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (!mScroller.isFinished()) {
			return;
		}
		mLastScrollDirection = whichScreen - mCurrentBufferIndex;
		mNextScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// Duration is twice the distance in ms but at least 200, so a 300px move takes 600 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.max(200, Math.abs(delta) * 2));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called while drawing; when the animation is done, the target page is committed and the
		// window moved.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentBufferIndex = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			postViewSwitched(mLastScrollDirection);
		}
	}

	/** 翻页结束：移动缓冲窗口，两侧各留 sideBuffer 个 View，一端回收的 View 复用到另一端 */
	private void postViewSwitched(int direction) {
		if (direction == 0 || mAdapter == null) {
			return;
		}
		mCurrentAdapterIndex += direction;
		LinkedList<View> recycled = new LinkedList<View>();
		// Drops views from the front while more than the side buffer lie before the current one;
		// each drop lowers the buffer index. Window 3 to 7 moving from 5 to 6 drops view 3, then
		// loads 8.
		while (mCurrentBufferIndex > mSideBuffer) {
			View view = mLoadedViews.removeFirst();
			detachViewFromParent(view);
			recycled.add(view);
			mCurrentBufferIndex--;
		}
		while (mLoadedViews.size() - 1 - mCurrentBufferIndex > mSideBuffer) {
			View view = mLoadedViews.removeLast();
			detachViewFromParent(view);
			recycled.add(view);
		}
		while (mLoadedViews.size() - 1 - mCurrentBufferIndex < mSideBuffer) {
			// The adapter index just after the last loaded view; loading stops at the adapter's
			// end.
			int newIndex = mCurrentAdapterIndex + (mLoadedViews.size() - mCurrentBufferIndex);
			if (newIndex >= mAdapter.getCount()) {
				break;
			}
			mLoadedViews.addLast(makeAndAddView(newIndex, true, recycled.poll()));
		}
		while (mCurrentBufferIndex < mSideBuffer) {
			// The adapter index just before the first loaded view; loading stops at index 0.
			int newIndex = mCurrentAdapterIndex - mCurrentBufferIndex - 1;
			if (newIndex < 0) {
				break;
			}
			mLoadedViews.addFirst(makeAndAddView(newIndex, false, recycled.poll()));
			mCurrentBufferIndex++;
		}
		// Recycled views not reused by the adapter are removed for good.
		for (View view : recycled) {
			removeDetachedView(view, false);
		}
		requestLayout();
		// The window shift changes the current view's buffer index, so the scroll is reset to keep
		// the same page on screen.
		setVisibleView(mCurrentBufferIndex);
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	private void setVisibleView(int indexInBuffer) {
		mScroller.forceFinished(true);
		scrollTo(indexInBuffer * getWidth(), 0);
	}

	private void recycleAll() {
		mLoadedViews.clear();
		removeAllViewsInLayout();
	}

	private View makeAndAddView(int position, boolean addToEnd, View convertView) {
		// A recycled view is passed as convertView; when the adapter returns it, it is reattached,
		// otherwise it is dropped and the new view added. Index -1 appends and 0 prepends,
		// matching mLoadedViews.
		View child = mAdapter.getView(position, convertView, this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		if (child == convertView) {
			attachViewToParent(child, addToEnd ? -1 : 0, params);
		} else {
			if (convertView != null) {
				removeDetachedView(convertView, false);
			}
			addViewInLayout(child, addToEnd ? -1 : 0, params, true);
		}
		return child;
	}

	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// Any data change rebuilds the window at the same adapter index, clamped to the new
			// count.
			setSelection(mCurrentAdapterIndex);
		}

		@Override
		public void onInvalidated() {
		}
	}
}
