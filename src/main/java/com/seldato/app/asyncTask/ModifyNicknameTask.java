/*
 * Sends a nickname change, along with the current and new passwords, for the uid stored in ACache.
 * On code "0" it updates the cached nickname and closes the activity. The flow matches the other
 * tasks: spinner, HttpMgr.updateinfo on the background thread, then result handling and dismissal
 * of the spinner.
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
 * 异步线程，修改用户信息
 */
public class ModifyNicknameTask extends AsyncTask<Integer,Integer,Map<String,String>>{
    
    private static final String tag=ModifyNicknameTask.class.getSimpleName();
    private Activity activity;
    private ProgressDialog progressDialog;
    private String nickname;
    private String password;
    private String newPassword;
    
    /**
     * 构造方法
     * @param activity
     */
    public ModifyNicknameTask(Activity activity,String nickname,String password,String newPassword){
        try{
            LogUtil.i(tag, "执行异步线程构造方法");
            this.activity=activity;
            this.nickname=nickname;
            this.password=password;
            this.newPassword=newPassword;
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
            // The uid is read from the encrypted cache on the background thread; the fixed value
            // "1" is passed as the second argument to updateinfo.
            String uid=ACache.get(activity).getAsStringDecryption("uid");
            map=HttpMgr.updateinfo(activity,uid,"1",nickname,password,newPassword);
        }catch(Exception e){
            // Any failure, including a missing uid, ends as a null map and the text_77 toast.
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
                
                //修改成功，更新本地缓存
                if("0".equals(code)){
                    ACache.get(activity).putEncryption("nickname",nickname);
                    activity.finish();
                }
                // The server's message is shown for every code, including after finish() on
                // success.
                ToastCustom.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }else{
                ToastCustom.makeText(activity, Rm.string.text_77, Toast.LENGTH_SHORT).show();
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
