/*
 * Second step of password recovery. It takes the phone number from the intent and checks that both
 * password fields hold 6 to 16 characters and match. It then hands the number and the new password
 * to ResetpwTask. The constant 10001 is what ForgetpwOneActivity waits for before closing itself;
 * nothing in this class sets it as a result.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.ResetpwTask;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

/**
 * 
 * 描述：忘记密码第二页
 * 
 */
public class ForgetpwTwoActivity extends Activity {

	private static final String tag = "ForgetpwTwoActivity";

	/** 忘记密码第二页 **/
	public static final int resultCodeForgetpwTwoActivity = 10001;

	// 获取上个界面传递过来的数据
	private String phone;// 电话号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			setData();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setData() {
		try {

			// 获取上个界面传递过来的数据
			Intent intent = getIntent();
			this.phone = intent.getStringExtra("phone");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			setContentView(Rm.layout.f_activity_forgetpw_two);

			ImageView back = (ImageView) findViewById(Rm.id.back);
			TextView title = (TextView) findViewById(Rm.id.title);
			pw_01 = (EditText) findViewById(Rm.id.pw_01);
			pw_02 = (EditText) findViewById(Rm.id.pw_02);
			TextView ok = (TextView) findViewById(Rm.id.ok);

			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
			ok.setOnClickListener(mClickListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private EditText pw_01;// 密码1
	private EditText pw_02;// 密码2

	/**
	 * 按钮监听
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			try {

				String pw_01_Str;
				String pw_02_Str;

				if (v.getId() == Rm.id.back) {// 返回
					finish();
				} else if (v.getId() == Rm.id.title) {// 标题
					finish();
				} else if (v.getId() == Rm.id.ok) {// 确定提交

					pw_01_Str = pw_01.getText().toString();
					pw_02_Str = pw_02.getText().toString();

					// The checks run in order: first field's length (text_38), second field's
					// length (text_39), then equality (text_40). For example, "abc" with "abcdef"
					// fails the first check even though the second is valid. The bounds are
					// inclusive: 6 and 16 characters pass, 5 and 17 fail.
					if (pw_01_Str != null && pw_01_Str.length() >= 6 && pw_01_Str.length() <= 16) {
						if (pw_02_Str != null && pw_02_Str.length() >= 6 && pw_02_Str.length() <= 16) {
							if (!pw_02_Str.equals(pw_01_Str)) {
								ToastCustom.makeText(getApplicationContext(), Rm.string.text_40, Toast.LENGTH_SHORT).show();
							} else {
								// Both strings are equal at this point, so passing the
								// confirmation copy is the same as passing the first. `phone` is
								// null if the caller sent no extra, and it is passed on unchanged.
								new ResetpwTask(ForgetpwTwoActivity.this, phone, pw_02_Str).execute();
							}
						} else {
							ToastCustom.makeText(getApplicationContext(), Rm.string.text_39, Toast.LENGTH_SHORT).show();
						}
					} else {
						ToastCustom.makeText(getApplicationContext(), Rm.string.text_38, Toast.LENGTH_SHORT).show();
					}

				}

			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};

}
