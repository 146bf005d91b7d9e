/*
 * Requests a password-reset code for a phone number: doInBackground calls HttpMgr.resetcode with
 * the phone, and onPostExecute stores the returned skey encrypted in ACache under "skey" when the
 * code is "0", then toasts the server's message. A null map, which is also the outcome of any
 * exception in the request, shows the text_75 string instead.
 */
package com.seldato.app.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.cache.ACache;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.Map;

/**
 * 获取重置密码验证码
 *
 */
public class GetResetCodeTask extends AsyncTask<Integer, Integer, Map<String, String>> {

	private static final String tag = GetResetCodeTask.class.getSimpleName();
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 手机号码
	 */
	private String phone;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public GetResetCodeTask(Context context,String phone){
		try {
			LogUtil.i(tag,"执行异步线程构造方法");
			this.context = context;
			this.phone = phone;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	@Override
	protected void onPreExecute() {
		try {
			LogUtil.i(tag,"开始执行异步线程");
			super.onPreExecute();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	@Override
	protected Map<String, String> doInBackground(Integer... params) {
		Map<String, String> result = null;
		try {
			LogUtil.i(tag,"执行异步操作中");
			// Stays null if the request throws.
			result = HttpMgr.resetcode(context,phone);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		
		return result;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}
	
	@Override
	protected void onPostExecute(Map<String, String> result) {
		super.onPostExecute(result);
		try {
			
			LogUtil.i(tag,"异步操作执行结束");
			
			if(result != null){
				String code = result.get("code");
				String message = result.get("message");
				// Only code 0 saves skey; GetRegisterCodeTask writes the same "skey" key, so the
				// latest success of either task replaces it.
				if("0".equals(code)){
					
					//保存skey
					String skey = result.get("skey");
					ACache.get(context).putEncryption("skey", skey);
				}
				// Shown for success and failure alike.
				ToastCustom.makeText(context, message,Toast.LENGTH_SHORT).show();
			}else{
				ToastCustom.makeText(context, Rm.string.text_75,Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		
	}
	
}
