/*
 * Abstract base activity that sets a full-screen window, inflates the subclass layout and reads a
 * shared FinalDb and a language flag from the application singleton. It then registers itself with
 * AppManager and hands off to initViewsAndData. The request helpers check the URL and pass this
 * activity to RequestManager as the callback. Results come back through onSuccessCallback or
 * onFailureCallback and go to the subclass's abstract onSuccess or onFailure with the same request
 * code. A lazily created loading dialog can be shown and dismissed around requests.
 */
package com.obletro.object.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lantenia.app.R;
import com.obletro.object.api.RequestCallback;
import com.obletro.object.api.RequestManager;
import com.obletro.object.db.FinalDb;
import com.obletro.object.util.AppManager;
import com.obletro.object.widget.LoadingDialog;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;

/**
 * 基类，封装网络请求、加载对话框等常用功能
 */
public abstract class VideoBaseActivity extends Activity implements View.OnClickListener, RequestCallback {
	protected SimpleDateFormat dateFormat;
	protected FinalDb finalDb;
	protected boolean isZangWen;// 是否显示藏文
	private LoadingDialog loadingDialog;

	protected abstract int getContentView();

	protected abstract void initViewsAndData();

	protected abstract void onFailure(int requestCode, String errorMsg);

	protected abstract void onSuccess(int requestCode, String response);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature();// 全屏模式
		setContentView(getContentView());
		finalDb = ChildrenZoneAppliction.getInstance().getFinalDb();
		// The pattern gives year, month and day with Chinese unit characters followed by 24-hour
		// time, in the default locale.
		dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		isZangWen = ChildrenZoneAppliction.getInstance().getYuyan();
		// Registration here is paired with AppManager.finishActivity in onDestroy.
		AppManager.getInstance().addActivity(this);
		// Runs last, so the subclass can already use the inflated views, finalDb, dateFormat and
		// isZangWen.
		initViewsAndData();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the root's XML layout params, so the View overload
		// supplies MATCH_PARENT for both dimensions.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams layoutParam) {
		super.setContentView(view, layoutParam);
	}

	/**
	 * 全屏模式
	 */
	public void requestWindowFeature() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onFailureCallback(int requestCode, String errorMsg) {
		onFailure(requestCode, errorMsg);
	}

	@Override
	public void onSuccessCallback(int requestCode, String response) {
		onSuccess(requestCode, response);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button closes the activity, and the item is still passed to super,
		// whose result is returned.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void doGet(String url) {
		// Requests without an explicit code use -1, so a subclass cannot tell several such
		// requests apart in onSuccess or onFailure.
		doGet(-1, url);
	}

	public void doGet(String url, RequestParams params) {
		doGet(-1, url, params);
	}

	public void doGet(int requestCode, String url) {
		// No query parameters are sent for this form.
		doGet(requestCode, url, null);
	}

	public void doGet(int requestCode, String url, RequestParams params) {
		// TextUtils.isEmpty is true for both null and "", so either input throws here before any
		// request is queued.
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

	protected void saveUserInfo(int requestCode, String url, RequestParams params) {
		if (TextUtils.isEmpty(url)) {
			throw new RuntimeException("host或请求的url为空！");
		}
		// Goes through RequestManager.post exactly as doPost does; only the visibility differs.
		RequestManager.post(requestCode, url, params, this);
	}

	@Override
	public void onClick(View v) {
		// A subclass that overrides onClick keeps the return-button behaviour only if it calls
		// super.
		switch (v.getId()) {
		case R.id.layout_return:
			finish();
			break;
		case R.id.btn_collect:

			break;
		case R.id.btn_share:

			break;
		default:
			break;
		}

	}

	public void startLoadingDialog() {
		// The dialog is created once and then reused by later calls.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this);
		}
		loadingDialog.show();
	}

	public void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// The reference is dropped even when it was already null, so the next startLoadingDialog
		// builds a new dialog. Calling stop without a prior start does nothing.
		loadingDialog = null;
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
		super.onDestroy();
		AppManager.getInstance().finishActivity(this);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		if (view == null) {
			view = null;
		}
		return view;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
