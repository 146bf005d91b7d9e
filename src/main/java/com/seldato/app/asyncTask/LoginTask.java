/*
 * Logs in with a phone number and password on a background thread. On success it saves the account
 * to the encrypted ACache and closes the calling activity with result code 101. onPreExecute shows
 * a bare spinner, doInBackground calls HttpMgr.login, and onPostExecute handles the returned map
 * and dismisses the spinner.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.cache.ACache;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.Map;

/**
 * 异步线程，登录
 */
public class LoginTask extends AsyncTask<Integer,Integer,Map<String,String>>{
    
    private static final String tag=LoginTask.class.getSimpleName();
    private Activity activity;
    private ProgressDialog progressDialog;
    private String phone;
    private String password;
    
    /**
     * 构造方法
     * @param activity
     */
    public LoginTask(Activity activity,String phone,String password){
        try{
            LogUtil.i(tag, "执行异步线程构造方法");
            this.activity=activity;
            this.phone=phone;
            this.password=password;
        }catch(Exception e){
            LogUtil.e(tag, e);
        }
    }
    
    
    @Override
    protected void onPreExecute() {
        try{
            LogUtil.i(tag, "开始执行异步线程");
            //显示进度圆环
            if(progressDialog!=null){
                progressDialog.dismiss();
                progressDialog=null;
            }
            // A ProgressDialog with no title or text has its content replaced by a bare
            // ProgressBar, so only the ring shows.
            progressDialog=ProgressDialog.show(activity, null, null);
            ProgressBar progressBar=new ProgressBar(activity);
            progressDialog.setContentView(progressBar);
            
            super.onPreExecute();
        }catch(Exception e){
            LogUtil.e(tag, e);
        }
    }


    @Override
    protected Map<String, String> doInBackground(Integer... params) {
        Map<String,String> map=null;
        try{
            LogUtil.i(tag, "执行异步操作中");
            // Any exception is logged and null is returned, which leads to the text_76 toast.
            map=HttpMgr.login(activity,phone,password);
        }catch(Exception e){
            LogUtil.e(tag, e);
        }
        return map;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
    }
    
    
    @Override
    protected void onPostExecute(Map<String, String> result) {
        super.onPostExecute(result);
        try{
            LogUtil.i(tag, "异步操作执行结束");
            
            //请求数据
            if(result != null){
                String code=result.get("code");
                String message=result.get("message");
                
                // Code "0" stores the account; the loginState "1" written last is the flag the
                // like and rating handlers check. Code "1" shows the server's message. Any other
                // code shows nothing, but the spinner is still dismissed.
                if("0".equals(code)){
                    String uid=result.get("uid");
                    String nickname=result.get("nickname");
                    String icon=result.get("icon");
                    ACache.get(activity).putEncryption("phone",phone);
                    ACache.get(activity).putEncryption("password",password);
                    ACache.get(activity).putEncryption("uid",uid);
                    ACache.get(activity).putEncryption("nickname",nickname);
                    ACache.get(activity).putEncryption("icon",icon);
                    ACache.get(activity).putEncryption("loginState","1");
                    
                    // setResult comes before finish so the caller gets 101 in onActivityResult;
                    // the toast is still shown from the finishing activity as its context.
                    activity.setResult(101);
                    activity.finish();
                    ToastCustom.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }else if("1".equals(code)){
                    ToastCustom.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }else{
                ToastCustom.makeText(activity, Rm.string.text_76, Toast.LENGTH_SHORT).show();
            }
            
            //取消进度圆环
            if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }catch(Exception e){
            LogUtil.e(tag, e);
        }
    }

}
