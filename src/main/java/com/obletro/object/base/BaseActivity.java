/*
 * Base activity for screens that start fullscreen, inflate a layout named by the subclass, share
 * the application's FinalDb and register with AppManager. Its doGet, doPost and doDelete helpers
 * send requests through RequestManager with this activity as callback. The callback methods
 * forward to the subclass's onSuccess and onFailure with the same request code. A lazily created
 * LoadingDialog is shown and hidden on demand and dismissed when the activity is destroyed.
 */
package com.obletro.object.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obletro.object.api.RequestCallback;
import com.obletro.object.api.RequestManager;
import com.obletro.object.db.FinalDb;
import com.obletro.object.util.AppManager;
import com.obletro.object.widget.LoadingDialog;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;

public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener, RequestCallback {

	protected FinalDb finalDb;

	// 日期格式化
	protected SimpleDateFormat dateFormat;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags are set before setContentView, while the window is still being configured.
		this.requestWindowFeature();
		setContentView(getContentView());
		finalDb = ChildrenZoneAppliction.getInstance().getFinalDb();

		dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

		// 添加activity到堆栈中进行管理
		AppManager.getInstance().addActivity(this);
		// Runs last, so subclasses can rely on the content view, finalDb and dateFormat being set.
		initViewsAndData();
	}

	protected abstract void initViewsAndData();

	protected abstract int getContentView();

	public void setContentView(int layoutResID) {
		// Inflating with a null parent discards the layout root's own size attributes, which is
		// why the overload below supplies MATCH_PARENT in both directions.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
	}

	public void requestWindowFeature() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onFailureCallback(int requestCode, String errorMsg) {
		// Only forwards to the abstract hook; subclasses switch on requestCode, which is -1 when
		// the short overloads were used.
		onFailure(requestCode, errorMsg);
	}

	@Override
	public void onSuccessCallback(int requestCode, String result) {
		onSuccess(requestCode, result);
	}

	/**
	 * 网络请求的数据成功返回后调用
	 * 
	 * @param requestCode
	 * @param result
	 */
	protected abstract void onSuccess(int requestCode, String result);

	protected abstract void onFailure(int requestCode, String errorMsg);

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	// 网络请求相关
	public void doGet(String url) {
		doGet(-1, url);
	}

	public void doGet(String url, RequestParams params) {
		doGet(-1, url, params);
	}

	public void doGet(int requestCode, String url) {
		doGet(requestCode, url, null);
	}

	public void doGet(int requestCode, String url, RequestParams params) {
		// A null or empty url fails fast with an unchecked exception instead of sending a request.
		if (TextUtils.isEmpty(url)) {
			throw new RuntimeException("host或请求的url为空！");
		}
		RequestManager.get(requestCode, url, params, this);
	}

	public void doPost(String url, RequestParams params) {
		doPost(-1, url, params);
	}

	public void doPost(int requestCode, String url, RequestParams params) {
		if (TextUtils.isEmpty(url)) {
			throw new RuntimeException("host或请求的url为空！");
		}
		RequestManager.post(requestCode, url, params, this);
	}

	protected void doDelete(int requestCode, String url, RequestParams params) {
		if (TextUtils.isEmpty(url)) {
			throw new RuntimeException("host或请求的url为空！");
		}
		RequestManager.delete(requestCode, url, params, this);
	}

	/**
	 * Behaves exactly like doPost: a POST with the given code.
	 */
	protected void saveUserInfo(int requestCode, String url, RequestParams params) {
		if (TextUtils.isEmpty(url)) {
			throw new RuntimeException("host或请求的url为空！");
		}
		RequestManager.post(requestCode, url, params, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog is not left attached to a window that is
		// going away.
		stopLoadingDialog();
		super.onDestroy();
		// Removes this activity from the AppManager stack that onCreate added it to.
		AppManager.getInstance().finishActivity(this);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		view = view == null ? null : view;
		return view;
	}

	/**
	 * The dialog is created once and reused by repeated calls until stopLoadingDialog clears it.
	 */
	public void startLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this);
		}
		loadingDialog.show();
	}

	public void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Cleared even when already null, so the next start builds a fresh dialog.
		loadingDialog = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
