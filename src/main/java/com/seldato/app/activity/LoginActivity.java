/*
 * Validates a phone number and password typed on the login screen and, when both pass the length
 * checks, hands them to LoginTask; a failing check shows a toast instead. The back arrow and the
 * title both close the screen, and the forgot-password link opens ForgetpwOneActivity with the
 * typed phone prefilled. The input fields are bound in initView, so the click listener relies on
 * it having run first.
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
import com.seldato.app.asyncTask.LoginTask;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

public class LoginActivity extends Activity {
	private final static String tag = "LoginActivity";
	/**
	 * Passed when opening the forgot-password screen; onActivityResult does not check it.
	 */
	public final static int requestCodeLoginActivity = 101;
	public final static int resultCodeLoginActivity = 101;
	private EditText ph;
	private EditText pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			setContentView(Rm.layout.f_activity_login);
			ImageView back = (ImageView) findViewById(Rm.id.back);
			TextView title = (TextView) findViewById(Rm.id.title);
			ph = (EditText) findViewById(Rm.id.ph);
			pw = (EditText) findViewById(Rm.id.pw);
			TextView login = (TextView) findViewById(Rm.id.login);
			TextView forgetPw = (TextView) findViewById(Rm.id.forgetPw);
			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
			login.setOnClickListener(mClickListener);
			forgetPw.setOnClickListener(mClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (v.getId() == Rm.id.back) {
					finish();
				} else if (v.getId() == Rm.id.title) {
					finish();
				} else if (v.getId() == Rm.id.login) {
					String phone = ph.getText().toString();
					String password = pw.getText().toString();
					// Only the length is checked, so any 11 characters pass and a 10-character
					// entry gets the text_36 toast.
					if (phone == null || phone.length() != 11) {
						ToastCustom.makeText(getApplicationContext(), Rm.string.text_36, Toast.LENGTH_SHORT).show();
					} else {
						// Length must be 6 to 16 inclusive: 5 characters is rejected, 16 is
						// accepted.
						if (password == null || password.length() < 6 || password.length() > 16) {
							ToastCustom.makeText(getApplicationContext(), Rm.string.text_41, Toast.LENGTH_SHORT).show();
						} else {
							new LoginTask(LoginActivity.this, phone, password).execute();
						}
					}
				} else if (v.getId() == Rm.id.forgetPw) {
					Intent intent = new Intent(LoginActivity.this, ForgetpwOneActivity.class);
					// Sends whatever is typed, even empty or invalid, to prefill the next screen.
					intent.putExtra("phone", ph.getText().toString());
					startActivityForResult(intent, requestCodeLoginActivity);
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			LogUtil.i(tag, "resultCode=" + resultCode);
			// A result code of 10001 from any started screen closes login as well.
			if (10001 == resultCode) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
