/*
 * Runs a phone-number registration screen that asks the SMS SDK for a verification code, has the
 * SDK check the code the user types, and then starts RegisterTask. mClickListener validates input
 * and calls the SDK. The SDK's results come back through the EventHandler registered in initView,
 * which forwards them to handler. A countdown driven by mHandler and mRunnable keeps the get-code
 * button disabled between requests.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.framework.utils.R;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.RegisterTask;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

public class RegisterActivity extends Activity {
	
	private static final String tag = "RegisterActivity";
	
	public static final int resultCodeRegisterActivity = 102;//结果码
	
	private EditText ph;
	private EditText pw;
	private EditText code;
	private TextView getCode;
	private TextView time;
	/**
	 * Copy of the phone and password taken when register passes validation; handler reads them
	 * once the SDK confirms the code.
	 */
	private String submittedPhone;
	private String submittedPassword;
	
	/**
	 * Unpacks SDK results sent by afterEvent: arg1 is the event, arg2 the result and obj the
	 * payload. It is created while the activity is constructed, so it runs on that thread's
	 * looper, whatever thread the SDK calls afterEvent on.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;
				Log.e("event", "event="+event);
				// A completed submit starts registration; completed get-code and country-list
				// events only show a toast.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
						ToastCustom.makeText(RegisterActivity.this.getApplicationContext(), Rm.string.text_55, Toast.LENGTH_SHORT).show();
						// Uses the phone and password as they were when register was tapped,
						// not as the fields are when the code is confirmed.
						new RegisterTask(RegisterActivity.this, submittedPhone, submittedPassword,"").execute();
					}else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
						ToastCustom.makeText(RegisterActivity.this.getApplicationContext(), Rm.string.text_56, Toast.LENGTH_SHORT).show();
					}else if(event==SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES){
						ToastCustom.makeText(RegisterActivity.this.getApplicationContext(), Rm.string.text_57, Toast.LENGTH_SHORT).show();
					}
				} else {
					((Throwable) data).printStackTrace();
					// On any other result, obj is treated as the error and a generic toast is
					// shown. The SDK's own network-error string is then looked up by name and
					// shown too if the lookup returns a positive id.
					int resId = R.getStringRes(RegisterActivity.this, "smssdk_network_error");
					ToastCustom.makeText(RegisterActivity.this.getApplicationContext(), Rm.string.text_58, Toast.LENGTH_SHORT).show();
					if (resId > 0) {
						ToastCustom.makeText(RegisterActivity.this, resId, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Exceptions are printed and swallowed so that one bad message is not rethrown on
				// the handler's thread.
				e.printStackTrace();
			}
		}
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (v.getId() == Rm.id.back) {
					RegisterActivity.this.finish();

				} else if (v.getId() == Rm.id.title) {
					RegisterActivity.this.finish();

				} else if (v.getId() == Rm.id.getCode) {
					String phone = ph.getText().toString();
					// Only an 11-character phone is accepted. The button is disabled before the
					// request is sent, so further taps do nothing until the countdown re-enables
					// it.
					if(phone!=null  && phone.length() == 11){
						getCode.setEnabled(false);
						getCode.setBackgroundResource(Rm.drawable.f_getcode_btn_off);
						getCode.setTextColor(Color.parseColor("#6C6C6C"));
						
						// Resetting to 60 restarts the countdown even if one is running, because
						// updateTime drops any pending tick.
						initTime = 60;
						updateTime();
						// The SDK reports the outcome later through handler as
						// EVENT_GET_VERIFICATION_CODE.
						SMSSDK.getVerificationCode("86", phone);
					}else{
						ToastCustom.makeText(RegisterActivity.this.getApplicationContext(), Rm.string.text_36, Toast.LENGTH_SHORT).show();
					}

				} else if (v.getId() == Rm.id.register) {
					
					String phone = ph.getText().toString();
					String password = pw.getText().toString();
					String yzcode = code.getText().toString();
					
					// Checks run in the order phone, password, code, and only the first failure is
					// shown. For example, an 11-digit phone with a 5-character password shows
					// text_41 without checking the code.
					if(phone!=null && phone.length() == 11){
						if(password!=null && password.length()>=6 && password.length()<=16){
							if(yzcode!=null && yzcode.length() == 4){
								submittedPhone = phone;
								submittedPassword = password;
								// The code itself is not kept; the SDK answers through handler
								// with EVENT_SUBMIT_VERIFICATION_CODE.
								SMSSDK.submitVerificationCode("86", phone, yzcode);
							}else{
								ToastCustom.makeText(RegisterActivity.this.getApplicationContext(), Rm.string.text_37, Toast.LENGTH_SHORT).show();
							}
						}else{
							ToastCustom.makeText(RegisterActivity.this.getApplicationContext(), Rm.string.text_41, Toast.LENGTH_SHORT).show();
						}
					}else{
						ToastCustom.makeText(RegisterActivity.this.getApplicationContext(), Rm.string.text_36, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView(){
		try {
			setContentView(Rm.layout.f_activity_register);
			ImageView back = (ImageView) findViewById(Rm.id.back);
			TextView title = (TextView) findViewById(Rm.id.title);
			ph = (EditText) findViewById(Rm.id.ph);
			pw = (EditText) findViewById(Rm.id.pw);
			code = (EditText) findViewById(Rm.id.code);
			getCode = (TextView) findViewById(Rm.id.getCode);
			time = (TextView) findViewById(Rm.id.time);
			TextView register = (TextView) findViewById(Rm.id.register);
			
			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
			getCode.setOnClickListener(mClickListener);
			register.setOnClickListener(mClickListener);
			
			time.setText("");
			
			// afterEvent only copies its three arguments into a Message; all handling happens in
			// handler.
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
			SMSSDK.registerEventHandler(eh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Cancels a pending tick so mRunnable no longer updates this activity's views.
			mHandler.removeCallbacks(mRunnable);
			SMSSDK.unregisterAllEventHandler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private Handler mHandler = new Handler();
	/**
	 * Seconds left in the countdown, set to 60 on each get-code tap and lowered once per tick.
	 */
	private int initTime = 60;
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Each tick shows the value and then lowers it. After a tap the label stays blank
				// for a second, then counts 60 down to 1 a second apart. When 1 becomes 0 the
				// label clears and the button comes back about 60 seconds after the tap.
				time.setText(initTime+getResources().getString(Rm.string.text_59));
				initTime--;
				
				if(initTime == 0){
					time.setText("");
					getCode.setEnabled(true);
					getCode.setBackgroundResource(Rm.drawable.f_getcode_btn);
					getCode.setTextColor(Color.parseColor("#495EAE"));
				}else{
					updateTime();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Removing before posting keeps at most one tick pending, so a restart never runs two
	 * countdowns together.
	 */
	private void updateTime(){
		try {
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
