/*
 * First step of password recovery. It shows the phone number passed in by the caller, asks the SMS
 * SDK to text a verification code, runs a 60-second countdown that keeps the request button
 * disabled, and submits the 4-character code the user types. SDK callbacks are repackaged as
 * Messages and posted to `handler`, so they run on the thread that created this activity. A
 * successful submission opens ForgetpwTwoActivity for a result. When that screen returns its
 * result code, this one returns 10001 and closes as well. The event handler registered in initView
 * is removed in onDestroy, along with any pending countdown tick.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.framework.utils.R;

import com.seldato.app.Rm;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

/**
 * 
 * 描述：忘记密码第一页
 * 
 */
public class ForgetpwOneActivity extends Activity {

	private static final String tag = "ForgetpwOneActivity";

	/** 忘记密码第一页 **/
	public static final int requestCodeForgetpwOneActivity = 1001;

	// 获取上个界面传递过来的数据
	private String phone;// 电话号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// setData must run before initView because initView copies `phone` into the input
			// field; a missing extra leaves the field empty.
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
			setContentView(Rm.layout.f_activity_forgetpw_one);

			ImageView back = (ImageView) findViewById(Rm.id.back);
			TextView title = (TextView) findViewById(Rm.id.title);
			ph = (EditText) findViewById(Rm.id.ph);
			code = (EditText) findViewById(Rm.id.code);
			getCode = (TextView) findViewById(Rm.id.getCode);
			time = (TextView) findViewById(Rm.id.time);
			TextView next = (TextView) findViewById(Rm.id.next);

			// 监听事件
			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
			getCode.setOnClickListener(mClickListener);
			next.setOnClickListener(mClickListener);

			ph.setText(phone);
			time.setText("");

			// The SMS SDK calls this with the event type, result and payload. Copying them into a
			// Message moves the UI work into `handler` rather than doing it on the SDK's calling
			// thread.
			EventHandler eh = new EventHandler() {
				@Override
				public void afterEvent(int event, int result, Object data) {
					Message msg = new Message();
					msg.arg1 = event;
					msg.arg2 = result;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			};
			// 注册回调监听接口
			SMSSDK.registerEventHandler(eh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// 返回数据处理
			LogUtil.i(tag, "resultCode=" + resultCode);
			// ForgetpwTwoActivity's result code is 10001, and this screen passes the same value on
			// to its own caller so both steps close together. Any other result, such as the user
			// backing out, leaves this screen open. The request code is not checked.
			if (ForgetpwTwoActivity.resultCodeForgetpwTwoActivity == resultCode) {
				setResult(10001);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private EditText ph;// 电话号码
	private EditText code;// 验证码
	private TextView getCode;// 获取验证码
	private TextView time;// 60秒倒计时控件

	/**
	 * 按钮监听
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			try {

				if (v.getId() == Rm.id.back) {// 返回
					finish();
				} else if (v.getId() == Rm.id.title) {// 标题
					finish();
				} else if (v.getId() == Rm.id.getCode) {// 获取验证码

					String phone = ph.getText().toString();

					// Only the length is checked, so any 11-character input counts as a phone
					// number. For example, "12345678901" passes, while a 10-character entry shows
					// text_36.
					boolean status = true;
					// 判断是否是手机号码
					if (phone != null && phone.length() == 11) {
						status = true;
					} else {
						status = false;
					}

					// 发送验证码
					if (status) {
						// The button is disabled and greyed before the request so repeated taps
						// can't start another send; the countdown's last tick re-enables it.
						getCode.setEnabled(false);
						getCode.setBackgroundResource(Rm.drawable.f_getcode_btn_off);
						getCode.setTextColor(Color.parseColor("#6C6C6C"));
						initTime = 60;
						updateTime();
						// The first argument is the country code sent along with the number. The
						// outcome arrives later through the registered event handler.
						SMSSDK.getVerificationCode("86", phone);
					} else {

						ToastCustom.makeText(getApplicationContext(), Rm.string.text_36, Toast.LENGTH_SHORT).show();
					}
				} else if (v.getId() == Rm.id.next) {// 下一步

					// Uses the same 11-character rule as the send button, and the code must be
					// exactly 4 characters; whether it was correct is only known later in
					// `handler`.
					String phone = ph.getText().toString();
					String yzcode = code.getText().toString();

					// 判断是否是手机号码
					if (phone != null && phone.length() == 11) {
						// 判断是否是验证码
						if (yzcode != null && yzcode.length() == 4) {
							// 验证验证码
							SMSSDK.submitVerificationCode("86", phone, yzcode);
						} else {
							ToastCustom.makeText(getApplicationContext(), Rm.string.text_37, Toast.LENGTH_SHORT).show();
						}
					} else {
						ToastCustom.makeText(getApplicationContext(), Rm.string.text_36, Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};

	private Handler mHandler = new Handler();
	/**
	 * Seconds left in the countdown; it is reset to 60 on each send.
	 */
	private int initTime = 60;
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Each tick shows the current value and then decrements it. Starting from 60, the
				// tick one second after the tap shows "60秒". The tick at about 60 seconds sets
				// "1秒", drops the count to 0, and in the same run clears the label and restores
				// the button, so the visible countdown is 60 down to 2.
				time.setText(initTime + "秒");
				initTime = initTime - 1;
				if (initTime == 0) {
					time.setText("");
					getCode.setEnabled(true);
					getCode.setBackgroundResource(Rm.drawable.f_getcode_btn);
					getCode.setTextColor(Color.parseColor("#495EAE"));
				} else {
					updateTime();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * 更新时间
	 */
	private void updateTime() {
		try {
			// Removing the pending tick first keeps at most one tick queued, so a new send during
			// a countdown doesn't make it run at double speed.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			try {
				super.handleMessage(msg);
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;
				Log.e("event", "event=" + event);
				// Any result other than complete treats `data` as a Throwable and prints it. It
				// then shows text_35, plus the SDK's own network-error string when that resource
				// lookup returns an id greater than 0.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功

						ToastCustom.makeText(getApplicationContext(), Rm.string.text_32, Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(ForgetpwOneActivity.this, ForgetpwTwoActivity.class);
						// Sends the field's current text, which may differ from the extra this
						// screen received if the user edited it.
						intent.putExtra("phone", ph.getText().toString());
						startActivityForResult(intent, requestCodeForgetpwOneActivity);

					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						ToastCustom.makeText(getApplicationContext(), Rm.string.text_33, Toast.LENGTH_SHORT).show();
					} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表

						ToastCustom.makeText(getApplicationContext(), Rm.string.text_34, Toast.LENGTH_SHORT).show();
					}
				} else {
					((Throwable) data).printStackTrace();
					int resId = R.getStringRes(ForgetpwOneActivity.this, "smssdk_network_error");

					ToastCustom.makeText(ForgetpwOneActivity.this, Rm.string.text_35, Toast.LENGTH_SHORT).show();
					if (resId > 0) {
						ToastCustom.makeText(ForgetpwOneActivity.this, resId, Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// This removes every SDK event handler, not only this screen's. Removing the runnable
			// stops a late tick from touching views after destruction.
			SMSSDK.unregisterAllEventHandler();
			mHandler.removeCallbacks(mRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
