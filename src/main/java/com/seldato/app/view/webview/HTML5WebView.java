/*
 * Wraps a WebView in an inflated screen layout so that HTML5 video can take over the screen. init
 * builds the outer FrameLayout, places this view inside main_content and installs
 * MyWebChromeClient, which swaps visibility between the WebView and the full-screen container as
 * the page enters or leaves full screen. mCustomView is the shared state: it is non-null exactly
 * while a full-screen view is shown, and both inCustomView and hideCustomView depend on it.
 */
package com.seldato.app.view.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.seldato.app.Rm;
import com.seldato.app.util.LogUtil;

/**
 * 支持HTML5视频全屏播放的webview。
 * getLayout() is the view to show (layout f_webview_screen): the page sits in main_content; a video
 * that goes full screen is shown in fullscreen_custom_content instead of the page until
 * hideCustomView() or the page leaves full screen.
 */
public class HTML5WebView extends WebView {
	private static final String tag = HTML5WebView.class.getSimpleName();

	/**
	 * Shared by every instance; it is used only when the inflated screen is added to mLayout.
	 */
	private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	private Context mContext;
	private FrameLayout mLayout;
	private FrameLayout mContentView;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private MyWebChromeClient mWebChromeClient;

	public HTML5WebView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mLayout = new FrameLayout(context);
		// Inflated with a null parent, so the layout's own root params are not applied; the
		// addView below gives it match-parent params instead.
		View browserFrameLayout = LayoutInflater.from(context).inflate(Rm.layout.f_webview_screen, null);
		mContentView = (FrameLayout) browserFrameLayout.findViewById(Rm.id.main_content);
		mCustomViewContainer = (FrameLayout) browserFrameLayout.findViewById(Rm.id.fullscreen_custom_content);
		mLayout.addView(browserFrameLayout, COVER_SCREEN_PARAMS);

		mWebChromeClient = new MyWebChromeClient();
		setWebChromeClient(mWebChromeClient);
		// A plain WebViewClient keeps link navigation inside this view rather than handing URLs to
		// another app.
		setWebViewClient(new WebViewClient());

		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		s.setBuiltInZoomControls(true);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);

		// Attaches this WebView into the inflated content frame, so callers add mLayout, the root
		// holding it, to their screen rather than this view.
		mContentView.addView(this);
	}

	/**
	 * 要显示的整个界面
	 */
	public FrameLayout getLayout() {
		return mLayout;
	}

	/**
	 * 是否正在全屏播放视频
	 */
	public boolean inCustomView() {
		return mCustomView != null;
	}

	/**
	 * 退出全屏播放，回到网页
	 */
	public void hideCustomView() {
		// Goes through the chrome client so a manual exit and the page's own exit share one path;
		// it does nothing when no full-screen view is shown.
		mWebChromeClient.onHideCustomView();
	}

	private class MyWebChromeClient extends WebChromeClient {
		/**
		 * Inflated on the first request and then reused for every later video.
		 */
		private View mVideoProgressView;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// 已经在全屏时，立即结束新的全屏请求
			if (mCustomView != null) {
				// Refuses the second request at once, so the container never holds more than one
				// custom view.
				callback.onCustomViewHidden();
				return;
			}
			// The WebView is hidden while the video's view fills fullscreen_custom_content.
			HTML5WebView.this.setVisibility(View.GONE);
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null) {
				return;
			}
			// State is cleared before the callback is told, so even if onCustomViewHidden throws,
			// mCustomView is already null and the WebView is still made visible again.
			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			try {
				mCustomViewCallback.onCustomViewHidden();
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
			HTML5WebView.this.setVisibility(View.VISIBLE);
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded anew from the drawable resource on each call; the WebView shows it in place
			// of a video that has no poster.
			return BitmapFactory.decodeResource(getResources(), Rm.drawable.f_webview_video_poster);
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (mVideoProgressView == null) {
				mVideoProgressView = LayoutInflater.from(mContext).inflate(Rm.layout.f_webview_video_loading_progress, null);
			}
			return mVideoProgressView;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Only an Activity context has a title to set; with any other context page titles are
			// ignored.
			if (mContext instanceof Activity) {
				((Activity) mContext).setTitle(title);
			}
		}
	}
}
