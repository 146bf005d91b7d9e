/*
 * Shows a change-password form with three fields, validates them when ok is tapped and passes
 * valid input to ModifypwTask. initView binds the fields and wires back, title and ok to the
 * shared mClickListener, which does all the validation.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.ModifypwTask;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

public class ResetpwActivity extends Activity {
	private static final String tag = "ResetpwActivity";
	
	public static final int resultCodeResetpwActivity = 10001;//结果码
	
	/**
	 * pw_01 is sent as the task's second argument; pw_02 and pw_03 must hold the same new value.
	 */
	private EditText pw_01;
	private EditText pw_02;
	private EditText pw_03;
	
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
			setContentView(Rm.layout.f_activity_resetpw);
			ImageView back = (ImageView) findViewById(Rm.id.back);
			TextView title = (TextView) findViewById(Rm.id.title);
			pw_01 = (EditText) findViewById(Rm.id.pw_01);
			pw_02 = (EditText) findViewById(Rm.id.pw_02);
			pw_03 = (EditText) findViewById(Rm.id.pw_03);
			TextView ok = (TextView) findViewById(Rm.id.ok);
			
			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
			ok.setOnClickListener(mClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Tapping either the back icon or the title closes the screen.
				if (v.getId() == Rm.id.back) {
					ResetpwActivity.this.finish();

				} else if (v.getId() == Rm.id.title) {
					ResetpwActivity.this.finish();

				} else if (v.getId() == Rm.id.ok) {
					String password = pw_01.getText().toString();
					String newPassword_02 = pw_02.getText().toString();
					String newPassword_03 = pw_03.getText().toString();
					
					// Each field must be 6 to 16 characters. Fields are checked in order, each
					// with its own toast, so only the first failing field is reported; for
					// example, a 5-character first field shows text_60 whatever the others hold.
					if (password!=null && password.length() >= 6 && password.length() <= 16) {
						if (newPassword_02!=null && newPassword_02.length() >= 6 && newPassword_02.length() <= 16) {
							if (newPassword_03!=null && newPassword_03.length() >= 6 && newPassword_03.length() <= 16) {
								// Matching is checked only after all three lengths pass, and
								// equals compares exactly, including case.
								if (!(newPassword_02.equals(newPassword_03))) {
									ToastCustom.makeText(ResetpwActivity.this.getApplicationContext(), Rm.string.text_61, Toast.LENGTH_SHORT).show();
								} else {
									// With fields "old123", "new456" and "new456", every check
									// passes and the task gets an empty first argument, "old123"
									// and "new456".
									new ModifypwTask(ResetpwActivity.this,"", password, newPassword_03).execute();
								}
							} else {
								ToastCustom.makeText(ResetpwActivity.this.getApplicationContext(), Rm.string.text_39, Toast.LENGTH_SHORT).show();
							}
						} else {
							ToastCustom.makeText(ResetpwActivity.this.getApplicationContext(), Rm.string.text_38, Toast.LENGTH_SHORT).show();
						}
					} else {
						ToastCustom.makeText(ResetpwActivity.this.getApplicationContext(), Rm.string.text_60, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Any exception during the click is logged under tag and not rethrown.
				LogUtil.e(tag, e);
			}
		}
	};
	
	
	
}
