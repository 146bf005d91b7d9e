/*
 * Loads one notice's details on a background thread and fills the calling activity's detail screen
 * with them on the UI thread. onPreExecute shows a bare spinner, doInBackground fetches a result
 * map from HttpMgr.noticedetail using id_2, and onPostExecute checks the map's "code" before
 * calling updateUi and then dismisses the spinner. updateUi finds its views by id in the activity,
 * binds the text, wires the share, like, expand and rating click handlers, builds the image rows
 * and computes the rating summary. The split image array imgs is shared by the expand handler and
 * imageOnClickListener, which opens ImageViewPagerActivity at the tapped image's index.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.activity.ImageViewPagerActivity;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.information.Notice;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.RawUtil;
import com.seldato.app.view.dialog.ShareDialog;
import com.seldato.view.toast.ToastCustom;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 异步线程，获取通知详情信息
 */
public class InformationDetailsDataTask extends AsyncTask<Integer,Integer,Map<String,Object>>{
    
    private static final String tag=InformationDetailsDataTask.class.getSimpleName();
    private Activity activity;
    /**
     * Notice id sent to the detail request; the rating handler also reuses it as the id of the
     * item being rated.
     */
    private String id_2;
    /**
     * Set from the result map in onPostExecute; updateUi and every click handler it installs read
     * it, so they only exist after a successful load.
     */
    private Notice notice;
    private ProgressDialog progressDialog;

    private ImageView share;
    private ImageView icon;
    private TextView title_tv;
    private TextView property;
    private ImageView zan;
    private TextView adword;
    private TextView content;
    private TextView remark;

    private LinearLayout imgs_ll;
    private LinearLayout expand_img;
    private TextView expand_img_count;
    /**
     * Image URLs from splitting notice.getImg() on commas; stays null when the notice has no
     * images. View ids given to image views are indexes into this array.
     */
    private String[] imgs;
    
    private RatingBar ratingBar;
    private ImageView comment_ok;
    private TextView fen;
    private ProgressBar progressbar_1;
    private ProgressBar progressbar_2;
    private ProgressBar progressbar_3;
    private ProgressBar progressbar_4;
    private ProgressBar progressbar_5;
    private TextView comment_people;
    
    
    /**
     * 构造方法
     * @param activity
     */
    public InformationDetailsDataTask(Activity activity,String id_2){
        // Only stores references; no work happens until execute() is called.
        try{
            LogUtil.i(tag, "执行异步线程构造方法");
            this.activity=activity;
            this.id_2=id_2;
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
            // The dialog is shown with null title and message, and its content is then replaced by
            // a bare ProgressBar, so only the spinning ring appears.
            progressDialog=ProgressDialog.show(activity, null, null);
            ProgressBar progressBar=new ProgressBar(activity);
            progressDialog.setContentView(progressBar);
            
            super.onPreExecute();
        }catch(Exception e){
            LogUtil.e(tag, e);
        }
    }


    @Override
    protected Map<String, Object> doInBackground(Integer... params) {
        Map<String,Object> map=null;
        try{
            LogUtil.i(tag, "执行异步操作中");
            
            // Any exception is logged and null is returned, which onPostExecute reports with its
            // own toast, separate from a server error code.
            map=HttpMgr.noticedetail(id_2,activity);
        }catch(Exception e){
            LogUtil.e(tag, e);
        }
        return map;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
    }
    
    
    @Override
    protected void onPostExecute(Map<String, Object> result) {
        super.onPostExecute(result);
        try{
            LogUtil.i(tag, "异步操作执行结束");
            
            // Three outcomes: a null map shows the text_98 toast; code "0" with a notice runs
            // updateUi; any other code, including a missing one, shows the text_125 toast. Code
            // "0" with no notice shows nothing. The spinner is dismissed afterwards in each case.
            if(result != null){
                String code=(String)result.get("code");
                String message=(String)result.get("message");
                
                if(code!=null&&code.equals("0")){
                    notice=(Notice) result.get("notice");
                    if(notice!=null){
                        updateUi();//更新UI
                    }
                }else{
                    ToastCustom.makeText(activity, Rm.string.text_125, Toast.LENGTH_SHORT).show();
                }
            }else{
                ToastCustom.makeText(activity, Rm.string.text_98, Toast.LENGTH_SHORT).show();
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
    
    /**
     * 更新UI
     */
    private void updateUi(){
        try{
        
        // The views are looked up in the activity rather than passed in, so the activity must
        // already show a layout with these ids. A missing id gives null, and its first use throws;
        // the catch at the end of this method logs it and the remaining binding is skipped.
        share=(ImageView) activity.findViewById(Rm.id.share);
        icon=(ImageView) activity.findViewById(Rm.id.icon);
        title_tv=(TextView) activity.findViewById(Rm.id.title_tv);
        property=(TextView) activity.findViewById(Rm.id.property);
        zan=(ImageView) activity.findViewById(Rm.id.zan);
        adword=(TextView) activity.findViewById(Rm.id.adword);
        content=(TextView) activity.findViewById(Rm.id.content);
        remark=(TextView) activity.findViewById(Rm.id.remark);
        imgs_ll=(LinearLayout) activity.findViewById(Rm.id.imgs_ll);
        expand_img=(LinearLayout) activity.findViewById(Rm.id.expand_img);
        expand_img_count=(TextView) activity.findViewById(Rm.id.expand_img_count);
        
        //评分部分
        ratingBar=(RatingBar) activity.findViewById(Rm.id.ratingBar);
        comment_ok=(ImageView) activity.findViewById(Rm.id.comment_ok);
        fen=(TextView) activity.findViewById(Rm.id.fen);
        progressbar_1=(ProgressBar) activity.findViewById(Rm.id.progressbar_1);
        progressbar_2=(ProgressBar) activity.findViewById(Rm.id.progressbar_2);
        progressbar_3=(ProgressBar) activity.findViewById(Rm.id.progressbar_3);
        progressbar_4=(ProgressBar) activity.findViewById(Rm.id.progressbar_4);
        progressbar_5=(ProgressBar) activity.findViewById(Rm.id.progressbar_5);
        comment_people=(TextView) activity.findViewById(Rm.id.comment_people);
        
        
        // The icon goes through the shared image loader, with a placeholder drawable shown until
        // it loads.
        ImgCache.getImageLoader().displayImage(notice.getIcon(),icon, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_information_bg_3));
        title_tv.setText(notice.getTitle());
        property.setText(notice.getProperty());
        adword.setText(notice.getAdword());
        content.setText(notice.getContent());
        remark.setText(notice.getRemark());
        
        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try{
                    // The share text is a prefix string, the title, a second string, the share
                    // base URL, "?noticeId=" and the notice id, plus a trailing space; for id "42"
                    // the link part ends in "?noticeId=42 ".
                    String str_0=activity.getResources().getString(Rm.string.text_130);
                    String str_1=notice.getTitle();
                    String str_2=activity.getResources().getString(Rm.string.text_131);
                    String str_3=RawUtil.getShareUrl(activity);
                    String str_4="?noticeId=";
                    String str_5=notice.getId();
                    String str=str_0+str_1+str_2+str_3+str_4+str_5+" ";
                    //弹出分享框
                    ShareDialog.show(activity, str);
                    
                }catch(Exception e){e.printStackTrace();}
            }
        });
        
        //点赞
        zan.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try{
                    //判断如果登录了，提交点赞请求
                    String loginState=ACache.get(activity).getAsStringDecryption("loginState");
                    if(!("1".equals(loginState))){
                        ToastCustom.makeText(activity, Rm.string.text_1, Toast.LENGTH_SHORT).show();
                    }else{
                        String uid=ACache.get(activity).getAsStringDecryption("uid");
                        ZanDataTask taskTask=new ZanDataTask(activity, notice.getId(),uid);
                        taskTask.execute();
                    }
                }catch(Exception e){e.printStackTrace();}
            }
        });
        
        //加载图片
        String imgsStr=notice.getImg();
        // Old image rows are cleared first so the image rows are not stacked twice on the screen.
        imgs_ll.removeAllViews();
        if(imgsStr!=null&&!("".equals(imgsStr))){
            // Only the first two images are shown up front, side by side in one row; any further
            // ones wait for the expand control.
            imgs=imgsStr.split(",");
            if(imgs!=null&&imgs.length>0){
                LogUtil.i(tag, "imgs[0]="+imgs[0]);
                
                LinearLayout linearLayout=new LinearLayout(activity);
                // Row height is the screen height scaled by 600/1280; on a 1920px-tall display
                // that is 1920*600/1280 = 900px. Multiplying before dividing keeps integer
                // precision.
                int height = activity.getWindowManager().getDefaultDisplay().getHeight()*600/1280;
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                ImageView imageView=new ImageView(activity);
                // Both image views in the row use width MATCH_PARENT with weight 1, so the row is
                // split into two equal halves.
                LinearLayout.LayoutParams params_imageView=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
                params_imageView.setMargins(5, 5, 5, 5);
                imageView.setLayoutParams(params_imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The view id is the image's index in imgs, which imageOnClickListener uses to
                // open the pager at that picture.
                imageView.setId(0);
                imageView.setOnClickListener(imageOnClickListener);
                ImgCache.getImageLoader().displayImage(imgs[0],imageView, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_loading_bg));
                linearLayout.addView(imageView);
                
                if(imgs.length>1){
                    LogUtil.i(tag, "imgs[1]="+imgs[1]);
                    ImageView imageView_2=new ImageView(activity);
                    LinearLayout.LayoutParams params_imageView_2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
                    params_imageView_2.setMargins(5, 5, 5, 5);
                    imageView_2.setLayoutParams(params_imageView);
                    imageView_2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView_2.setId(1);
                    imageView_2.setOnClickListener(imageOnClickListener);
                    ImgCache.getImageLoader().displayImage(imgs[1],imageView_2, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_loading_bg));
                    linearLayout.addView(imageView_2);
                }else{
                    // With a single image, the second slot gets a gray placeholder so the first
                    // image still takes only half the row width.
                    ImageView imageView_2=new ImageView(activity);
                    LinearLayout.LayoutParams params_imageView_2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
                    params_imageView_2.setMargins(5, 5, 5, 5);
                    imageView_2.setLayoutParams(params_imageView_2);
                    imageView_2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView_2.setId(1);
                    imageView_2.setOnClickListener(imageOnClickListener);
                    imageView_2.setImageResource(Rm.drawable.f_gray_bg);
                    linearLayout.addView(imageView_2);
                }
                
                imgs_ll.addView(linearLayout);
            }
            // The expand control appears only when there are three or more images.
            if(imgs.length>2){
                expand_img_count.setText(activity.getResources().getString(Rm.string.text_126));
                expand_img.setVisibility(View.VISIBLE);
            }
        }
        
        //展开剩余图片，每行两张
        expand_img.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try{
                    // Hiding the control first means it can't be tapped again, so the remaining
                    // rows are appended only once.
                    expand_img.setVisibility(View.GONE);
                    if(imgs!=null&&imgs.length>0){
                        // Each pass fills one row with two images: the i++ inside the body moves
                        // to the second image of the pair, and the loop's own i++ moves to the
                        // next pair. With 5 images the rows are (2,3) and (4, gray placeholder).
                        for(int i=2;i<imgs.length;i++){
                            
                            LinearLayout linearLayout=new LinearLayout(activity);
                            int height = activity.getWindowManager().getDefaultDisplay().getHeight()*600/1280;
                            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            ImageView imageView=new ImageView(activity);
                            LinearLayout.LayoutParams params_imageView=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
                            params_imageView.setMargins(5, 5, 5, 5);
                            imageView.setLayoutParams(params_imageView);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imageView.setId(i);
                            imageView.setOnClickListener(imageOnClickListener);
                            ImgCache.getImageLoader().displayImage(imgs[i],imageView, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_loading_bg));
                            linearLayout.addView(imageView);
                            i++;
                            
                            ImageView imageView_2=new ImageView(activity);
                            LinearLayout.LayoutParams params_imageView_2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
                            params_imageView_2.setMargins(5, 5, 5, 5);
                            imageView_2.setLayoutParams(params_imageView_2);
                            imageView_2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imageView_2.setId(i);
                            imageView_2.setOnClickListener(imageOnClickListener);
                            // With an odd count, the second index of the last pair equals
                            // imgs.length, so that slot gets the gray background instead of a
                            // loaded image.
                            if(i<imgs.length){
                                ImgCache.getImageLoader().displayImage(imgs[i],imageView_2, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_loading_bg));
                            }else{
                                imageView_2.setImageResource(Rm.drawable.f_gray_bg);
                            }
                            linearLayout.addView(imageView_2);
                            
                            imgs_ll.addView(linearLayout);
                        }
                    }
                }catch(Exception e){e.printStackTrace();}
            }
        });
        
        
        //评论
        comment_ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try{
                    //获取星级
                    int star=(int)ratingBar.getRating();
                    String loginState=ACache.get(activity).getAsStringDecryption("loginState");
                    if(!("1".equals(loginState))){
                        ToastCustom.makeText(activity, Rm.string.text_1, Toast.LENGTH_SHORT).show();
                    }
                    //检查用户是否选择星级
                    else if(star==0){
                        ToastCustom.makeText(activity, Rm.string.text_129, Toast.LENGTH_SHORT)
                        .show();
                    }else{
                        String uid=ACache.get(activity).getAsStringDecryption("uid");
                        // The star count is sent as a string, together with id_2 and the cached
                        // uid.
                        StarDataTask starDataTask=new StarDataTask(activity, id_2, uid, String.valueOf(star));
                        starDataTask.execute();
                    }
                }catch(Exception e){e.printStackTrace();}
            }
        });
        
        //统计星级信息
        int star_pepople_sum=Integer.valueOf(notice.getStar1())+Integer.valueOf(notice.getStar2())+Integer.valueOf(notice.getStar3())+Integer.valueOf(notice.getStar4())+Integer.valueOf(notice.getStar5());
        // Weighted points: counts 1,0,2,0,3 give 6 people and 1+6+15 = 22 points, so the average
        // is 22/6 ≈ 3.667.
        int star_fen_sum=1*Integer.valueOf(notice.getStar1())+2*Integer.valueOf(notice.getStar2())+3*Integer.valueOf(notice.getStar3())+4*Integer.valueOf(notice.getStar4())+5*Integer.valueOf(notice.getStar5());
        //无人评分时按0分显示
        float fen_average=star_pepople_sum==0?0:(float)star_fen_sum/star_pepople_sum;
        LogUtil.i(tag, "fen_average="+fen_average);
        //四舍五入，保存一位小数
        BigDecimal bd=new BigDecimal(fen_average);
        bd=bd.setScale(1,BigDecimal.ROUND_HALF_UP);
        fen_average=bd.floatValue();
        LogUtil.i(tag, "fen_average="+fen_average);
        
        fen.setText(fen_average+activity.getResources().getString(Rm.string.text_114));
        // A divisor of 1 when nobody has rated avoids division by zero; every bar then shows 0.
        int star_divisor=star_pepople_sum==0?1:star_pepople_sum;
        // Each bar shows that level's share of voters as a whole percent, truncated by integer
        // division: 2*100/6 = 33, so the five bars can add up to less than 100.
        int star1=Integer.valueOf(notice.getStar1())*100/star_divisor;
        int star2=Integer.valueOf(notice.getStar2())*100/star_divisor;
        int star3=Integer.valueOf(notice.getStar3())*100/star_divisor;
        int star4=Integer.valueOf(notice.getStar4())*100/star_divisor;
        int star5=Integer.valueOf(notice.getStar5())*100/star_divisor;
        
        progressbar_1.setProgress(star1);
        progressbar_2.setProgress(star2);
        progressbar_3.setProgress(star3);
        progressbar_4.setProgress(star4);
        progressbar_5.setProgress(star5);
        comment_people.setText(star_pepople_sum+activity.getResources().getString(Rm.string.text_120));
        }catch(Exception e){
            LogUtil.e(tag, e);
        }
    }
    
    /**
     * A single listener serves every image view and reads imgs at click time, so it sees the array
     * set by updateUi.
     */
    private View.OnClickListener imageOnClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            try{
                int imageIndex=v.getId();
                LogUtil.i(tag, "imageIndex="+imageIndex);
                Intent intent=new Intent(activity, ImageViewPagerActivity.class);
                // The pager receives the tapped index and the full URL array, so it can page
                // through all the images and not only the visible ones.
                intent.putExtra("imageIndex", imageIndex);
                intent.putExtra("imgs", imgs);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }catch(Exception e){
                LogUtil.e(tag, e);
            }
        }
    };

}
