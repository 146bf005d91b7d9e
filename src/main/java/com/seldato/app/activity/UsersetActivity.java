/*
 * Runs the user settings screen, where a single click listener dispatches on the id of the tapped
 * view. Confirm sends a non-empty nickname to ModifyNicknameTask. Reset password opens a screen
 * for a result, and any returned result code of 10001 also closes this screen. Exit stores "2"
 * under "loginState" and closes the screen. The header image is reloaded from its file in every
 * onResume, so a change made in HeaderSetActivity shows up on return.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.ModifyNicknameTask;
import com.seldato.app.cache.ACache;
import com.seldato.app.headerimg.Downloadimg;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

import java.io.File;

public class UsersetActivity extends Activity {
	private static final String TAG = "UsersetActivity";
	/**
	 * Passed when starting ResetpwActivity; onActivityResult checks only the result code, not this
	 * request code.
	 */
	public static final int requestCodeUsersetActivity = 1001;
	private EditText nickname;// 昵称
	private ImageView headerset;// 头像设置
	/**
	 * Serves all six clickable views set up in initView. Any exception in a branch is logged, so a
	 * failing click does not crash the activity.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
			  int i = v.getId();
			
					if (i == Rm.id.back) {
						// 返回键
						finish();
					} else if (i == Rm.id.title) {
						// 标题:返回键
						finish();
					} else if (i == Rm.id.ok) {
						// 确定修改
						String nicknameStr = nickname.getText().toString();
						// An empty nickname shows a toast and returns before any task is built.
						// Text made only of spaces is not empty, so it passes this check.
						if (nicknameStr == null || "".equals(nicknameStr)) {
							ToastCustom.makeText(UsersetActivity.this	.getApplicationContext(),Rm.string.text_62, Toast.LENGTH_SHORT).show();
							return;
						}
						// Only the nickname is given a value; the two other arguments are empty
						// strings.
						ModifyNicknameTask modifyNicknameTask = new ModifyNicknameTask(
								UsersetActivity.this, nicknameStr, "", "");
						modifyNicknameTask.execute();
					} else if (i == Rm.id.resetpw) {
						// 重置密码
						Intent intent = new Intent(UsersetActivity.this,ResetpwActivity.class);
						// Started for a result so that onActivityResult can close this screen as
						// well.
						startActivityForResult(intent,requestCodeUsersetActivity);
					} else if (i == Rm.id.exit) {
						// 退出
						ToastCustom.makeText(UsersetActivity.this.getApplicationContext(), Rm.string.text_63,0).show();
						// The login state is written through ACache's encrypted put before finish,
						// so it is stored even though this screen closes at once.
						ACache.get(UsersetActivity.this.getApplicationContext()).putEncryption("loginState", "2");
						finish();
					} else if (i == Rm.id.headerset) {
						// 头像设置
						Intent intent = new Intent(UsersetActivity.this,HeaderSetActivity.class);
						// Started without a result; the new image is picked up by setHeaderImg
						// when onResume runs on return.
						startActivity(intent);
					}
					
				} catch (Exception e) {
					LogUtil.e(TAG,e);
			    }
		}
	};

	/** 入口 */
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
		try{
			setContentView(Rm.layout.f_activity_userset);
			ImageView back = (ImageView) findViewById(Rm.id.back); // 返回键
			TextView title = (TextView) findViewById(Rm.id.title); // 标题
			nickname = (EditText) findViewById(Rm.id.nickname); // 昵称
			TextView ok = (TextView) findViewById(Rm.id.ok); // 确定修改
			TextView resetpw = (TextView) findViewById(Rm.id.resetpw); // 重置密码
			TextView exit = (TextView) findViewById(Rm.id.exit); // 退出
			headerset = (ImageView) findViewById(Rm.id.headerset); // 头像设置
			
			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
			ok.setOnClickListener(mClickListener);
			resetpw.setOnClickListener(mClickListener);
			exit.setOnClickListener(mClickListener);
			headerset.setOnClickListener(mClickListener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			// onResume runs after onCreate and again on every return to the foreground, so the
			// header is re-read each time.
			setHeaderImg();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			LogUtil.i(TAG, "resultCode="+resultCode);
			// Only 10001 closes this screen; RESULT_OK (-1), RESULT_CANCELED (0) and any other
			// code keep it open.
			if (10001 == resultCode) {
				finish();//关闭UsersetActivity
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/** 设置用户头像 */
	private void setHeaderImg(){
		try{
			File picFile = Downloadimg.getHeaderPath(UsersetActivity.this);
			Uri photoUri = Uri.fromFile(picFile);
			// Uri.fromFile gives a Uri for any non-null file, so the real gate is the bitmap
			// below: a null bitmap leaves whatever image the view already shows.
			if(photoUri!=null){
				Bitmap bitmap = Downloadimg.decodeUriAsBitmap(photoUri,getApplicationContext());// 头像
				LogUtil.i(TAG, "bitmap="+bitmap);
				if(bitmap!=null){
					headerset.setImageBitmap(bitmap);
				}
			
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

}
