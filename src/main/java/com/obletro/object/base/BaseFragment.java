/*
 * Base fragment that inflates a subclass layout, reads the application's language flag into
 * isZangWen, then lets the subclass bind views and load data, in that order. Its network helpers
 * send requests through RequestManager with the fragment as callback. Results come back through
 * onSuccess or onFailure with the caller's request code, which is -1 by default. The loading
 * dialog depends on the host activity saved in onAttach.
 */
package com.obletro.object.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletro.object.api.RequestCallback;
import com.obletro.object.api.RequestManager;
import com.obletro.object.widget.LoadingDialog;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;

public abstract class BaseFragment extends Fragment implements
		View.OnClickListener, RequestCallback {

	private ViewGroup rootView;
	protected Activity activity;

	// 日期格式化
	protected SimpleDateFormat dateFormat;

	private LoadingDialog loadingDialog;
	protected boolean isZangWen;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for creating the loading dialog; null until the fragment is attached.
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the layout's root to be a ViewGroup; because it is inflated with a
		// null parent, the root's own layout size attributes are not applied.
		rootView = (ViewGroup) inflater.inflate(getContentVew(), null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unboxes the application's Boolean, which the application's onCreate sets to true or
		// false before any fragment is created.
		isZangWen = ChildrenZoneAppliction.getInstance().getYuyan();
		initViews(rootView);

		// Set after initViews, so initViews must not use dateFormat; setData can.
		dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

		setData();
	}

	protected abstract void setData();

	protected abstract int getContentVew();

	protected abstract void initViews(View rootView);

	/**
	 * Empty default; subclasses that register this fragment as a click listener override it.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onFailureCallback(int requestCode, String errorMsg) {
		onFailure(requestCode, errorMsg);
	}

	@Override
	public void onSuccessCallback(int requestCode, String result) {
		onSuccess(requestCode, result);
	}

	/**
	 * 网络数据返回成功调用
	 * 
	 * @param requestCode
	 * @param result
	 */
	protected abstract void onSuccess(int requestCode, String result);

	protected abstract void onFailure(int requestCode, String errorMsg);

	// 网络请求相关
	protected void doGet(String url) {
		doGet(-1, url);
	}

	protected void doGet(String url, RequestParams params) {
		doGet(-1, url, params);
	}

	protected void doGet(int requestCode, String url) {
		doGet(requestCode, url, null);
	}

	protected void doGet(int requestCode, String url, RequestParams params) {
		if (TextUtils.isEmpty(url)) {
			throw new RuntimeException("host或请求的url为空！");
		}
		RequestManager.get(requestCode, url, params, this);
	}

	protected void doPost(String url, RequestParams params) {
		doPost(-1, url, params);
	}

	protected void doPost(int requestCode, String url, RequestParams params) {
		if (TextUtils.isEmpty(url)) {
			throw new RuntimeException("host或请求的url为空！");
		}
		RequestManager.post(requestCode, url, params, this);
	}

	protected void saveUserInfo(int requestCode, String url, RequestParams params) {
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

	public void startLoadingDialog() {
		// Before attach, activity is null, so no dialog is created and nothing is shown.
		if (loadingDialog == null && activity != null) {

			loadingDialog = LoadingDialog.createDialog(activity);
		}
		if (loadingDialog != null) {
			loadingDialog.show();
		}

	}

	public void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

}
