/*
 * Shows the page named by the "url" intent extra in an HTML5WebView whose layout becomes the
 * content view. A cancelable spinner dialog is shown until a page finishes loading. After
 * recreation, the saved WebView state is restored instead of loading the URL again. The back key
 * first closes the WebView's custom view before normal back handling.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.seldato.app.util.LogUtil;
import com.seldato.app.view.webview.HTML5WebView;

public class WebViewActivity extends Activity {
	private static final String TAG = "WebViewActivity";
	private String url;// url
	private HTML5WebView mWebView;// webview
	private ProgressDialog progressDialog;// 加载时，进度圈

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// initData must run first because initView passes url to loadUrl.
			initData();
			initView(savedInstanceState);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}
	
	private void initData() {
		try {
			url = getIntent().getStringExtra("url");
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}

	}

	private void initView(Bundle savedInstanceState) {
		try {
			// The dialog is created with no title and no message, and its content is then replaced
			// by a bare ProgressBar. Because it is cancelable, back can dismiss it before loading
			// ends.
			progressDialog = ProgressDialog.show(WebViewActivity.this,
					null, null);
			ProgressBar progressBar = new ProgressBar(this);
			progressDialog.setContentView(progressBar);
			progressDialog.setCancelable(true);
			mWebView = new HTML5WebView(this);
			// With a saved bundle the earlier page and history come back from saveState, so the
			// url is not loaded again.
			if (savedInstanceState != null) {
				mWebView.restoreState(savedInstanceState);
			} else {
				mWebView.loadUrl(url);
			}

			// The view returned by getLayout, not the WebView itself, is set as the content.
			setContentView(mWebView.getLayout());

			mWebView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					// onPageFinished can fire more than once, and the user may already have
					// cancelled the dialog, so it is dismissed only while it is showing.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					super.onPageFinished(view, url);
				}
			});
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in initView.
		mWebView.saveState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		mWebView.stopLoading();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity stays open while the custom view
		// closes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.inCustomView()) {
			mWebView.hideCustomView();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
