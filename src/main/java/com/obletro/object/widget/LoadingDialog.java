package com.obletro.object.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lantenia.app.R;

/**
 * 加载中对话框: a spinner shown while a request runs. The screens create one, show it and dismiss
 * it when the answer is in.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public static LoadingDialog createDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
