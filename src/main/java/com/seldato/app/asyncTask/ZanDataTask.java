/*
 * Sends a "zan" request for one notice id on behalf of one user id and reports the outcome in a
 * toast. The network call runs in doInBackground, and onPostExecute turns its code and message map
 * into the toast.
 */
package com.seldato.app.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.entity.information.Notice;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.Map;

public class ZanDataTask extends AsyncTask<Integer, Integer,Map<String, String>> {
	private final static String tag = ZanDataTask.class.getSimpleName();
	private Context context;
	private ProgressDialog progressDialog;
	private String id;
	private String uid;
	private Notice notice;
	
	/**
	 * 功能： 构造方法
	 * 参数1：上下文
	 * 参数2：id
	 * 参数3：用户id
	 * **/
	public ZanDataTask(Context _context,String _id,String _uid) {
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			context	=	_context;
			id		=	_id;
			uid		=	_uid;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	@Override
	protected void onPreExecute() {
		try {
			LogUtil.i(tag, "开始执行异步线程");
			super.onPreExecute();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	@Override
	protected Map<String,String> doInBackground(Integer... params) {
		try {
			LogUtil.i(tag, "执行异步操作中");
			// Any exception here is logged and null is returned, which onPostExecute reports with
			// the generic text_98 message.
			Map<String,String> result = HttpMgr.noticezan(id,uid,context);
			return result;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}

	@Override
	protected void onPostExecute(Map<String, String> result) {
		super.onPostExecute(result);
		try {
			LogUtil.i(tag, "异步操作执行结束");
			
			if(result != null){
				String code	=	result.get("code");
				String message	=	result.get("message");
				// Only code "0" counts as success and shows text_127; any other code, or a missing
				// one, shows the server's message.
				if(code != null && code.equals("0")){//加载成功
					ToastCustom.makeText(context, Rm.string.text_127, Toast.LENGTH_SHORT).show();
				}else{
					ToastCustom.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			}else{
				// A null map means the request failed or threw, so a fixed string is shown instead
				// of a server message.
				ToastCustom.makeText(context, Rm.string.text_98, Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

}
