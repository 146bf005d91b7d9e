/*
 * Shows the details page for one downloadable app, built from the record cached in ACache under
 * the id carried by the launching intent. onCreate fills the views from that record and wires one
 * click listener plus two static callbacks, one from DownloadMgr for progress and one from
 * PackageReceiver for installs, which both redraw the download button through updateDownloadBtn.
 * Clicks on the download icon move the record between its state strings and write it back to
 * ACache under its id. The favourite checkbox is only saved in onPause, and onDestroy unregisters
 * both callbacks.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.receiver.PackageReceiver;
import com.seldato.app.util.FileUtil;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PackageUtil;
import com.seldato.app.util.PhoneInfoUtil;
import com.seldato.app.view.dialog.ShareDialog;
import com.seldato.view.toast.ToastCustom;

/**
 * 应用详情页.
 */
public class DetailsActivity extends Activity{

	/**
	 * Log tag used by every handler in this activity.
	 */
	private static final String tag = DetailsActivity.class.getSimpleName();
	
	/**
	 * Record for the app on display; it is set in initData, changed by the click handlers and the
	 * install callback, and written back to ACache under its id after each state change.
	 */
	private DownloadData downloadData;
	private ImageView back,share;
	private TextView title; 
	private ImageView icon;
	private TextView name;
	private CheckBox collect;
	private TextView adword;
	private TextView downloadnum2;
	private ImageView recommendFlag;
	private TextView size;
	private LinearLayout download;
	private ImageView downloadIcon;
	private ProgressBar itemProgressBar;
	private LinearLayout imgs_ll;
	private LinearLayout expand_img;
	private TextView expand_img_count;//图片总数量
	private TextView content;
	private LinearLayout expand_text;
	private TextView version;
	private TextView downloadnum;
	/**
	 * True from onResume until onDestroy and not cleared in onPause, so download progress still
	 * reaches the button while the page is paused, but not before the first resume.
	 */
	private boolean isShow = false;
	/**
	 * Image addresses split on commas from the record; each thumbnail's view id is its index in
	 * this array.
	 */
	private String[] imgs;//图片数组
	
	/**
	 * Static, so one dialog reference is shared across instances; both dialog buttons clear it to
	 * null after dismissing.
	 */
	private static Dialog dialog;//自定义Dialog
	
	/**
	 * Takes the clicked thumbnail's view id as its index into imgs and opens the pager with the
	 * whole array, so view ids must stay equal to array positions.
	 */
	private View.OnClickListener imageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int imageIndex = v.getId();
				LogUtil.i(tag, "imageIndex="+imageIndex);
				//启动图片浏览器
				Intent intent = new Intent(DetailsActivity.this,ImageViewPagerActivity.class);
				intent.putExtra("imageIndex", imageIndex);
				intent.putExtra("imgs", imgs);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};
	/**
	 * OnClickListener.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		// Holds the "don't ask again" checkbox of the latest download dialog so its OK handler can
		// read the box when tapped.
		private CheckBox checkbox;
		@Override
		public void onClick(View v) {
			try {
				// The back arrow and the title both close the page.
				if(v.getId() == Rm.id.back){//返回
					finish();
					
				}else if(v.getId() == Rm.id.title){//返回
					finish();
					
				}else if(v.getId() == Rm.id.share){//分享
					// Share text is three resource strings placed around the app name and its file
					// address, ending in a space.
					String text = getResources().getString(Rm.string.text_9)+downloadData.getName()+getResources().getString(Rm.string.text_10)+downloadData.getFile()+getResources().getString(Rm.string.text_11)+" ";
					ShareDialog.show(DetailsActivity.this, text);
					
				}else if(v.getId() == Rm.id.collect){//收藏
					// The checkbox has already toggled when this runs; only a toast is shown here,
					// and the id list is saved later by setCoolectId from onPause.
					if(collect.isChecked()){
						//收藏成功
						ToastCustom.makeText(getApplicationContext(), Rm.string.text_12, Toast.LENGTH_SHORT).show();
					}else{
						//取消收藏
						ToastCustom.makeText(getApplicationContext(), Rm.string.text_13, Toast.LENGTH_SHORT).show();
					}
					
				}else if(v.getId() == Rm.id.downloadIcon){//下载
					// Dispatch on the record's state: update, pause and download start a download
					// through showDownloadDialog; downloading pauses; install and open launch the
					// package when its file is on disk. Any other state does nothing.
					String state = downloadData.getState();
					if("update".equals(state)){//更新
						showDownloadDialog(v);
						
					}else if("downloading".equals(state)){//下载中
						((ImageView)v).setImageResource(Rm.drawable.f_state_pause);//设置图标为暂停
						// Stops the transfer, marks the record paused and caches it so the stored
						// state matches the pause icon.
						DownloadMgr.stop(downloadData.getId());
						downloadData.setState("pause");
						ACache.get(DetailsActivity.this).put(downloadData.getId(), downloadData);
						
					}else if("install".equals(state)){//安装
						LogUtil.i(tag, "install");
						//若文件存在则打开，否则重新下载
						String apkFile = DownloadMgr.saveDir+downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
						if(FileUtil.exists(apkFile)){
							PackageUtil.openApk(DetailsActivity.this, downloadData);
						}else{
							//文件不存在
							ToastCustom.makeText(DetailsActivity.this, Rm.string.text_14, Toast.LENGTH_SHORT).show();
							// File gone: warn, then take the same path as a fresh download.
							showDownloadDialog(v);
						}
						
					}else if("open".equals(state)){//打开
						LogUtil.i(tag, "open");
						//若文件存在则打开，否则重新下载
						String apkFile = DownloadMgr.saveDir+downloadData.getFile().substring(downloadData.getFile().lastIndexOf("/"));
						if(FileUtil.exists(apkFile)){
							PackageUtil.openApk(DetailsActivity.this, downloadData);
						}else{
							//文件不存在
							ToastCustom.makeText(DetailsActivity.this, Rm.string.text_14, Toast.LENGTH_SHORT).show();
							showDownloadDialog(v);
						}
						
					}else if("pause".equals(state)){//暂停
						showDownloadDialog(v);
						
					}else if("download".equals(state)){//下载
						showDownloadDialog(v);
					}
					
				}else if(v.getId() == Rm.id.expand_img){//展开所有图片
					// Hiding the button first means the extra rows can only be added once.
					expand_img.setVisibility(View.GONE);//隐藏展开图片按钮
					if(imgs!=null && imgs.length>0){
						// Starts at 2 because initView already shows images 0 and 1; each pass
						// fills two cells, hence the extra i++ in the body. With 5 images the rows
						// are (2,3) and (4, gray placeholder).
						for(int i=2; i<imgs.length; i++){
							LinearLayout linearLayout = new LinearLayout(DetailsActivity.this);
							// Row height is 600 px per 1280 px of screen height; a 1920 px screen
							// gives 900.
							int height = getWindowManager().getDefaultDisplay().getHeight()*600/1280;
							ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,height);
							linearLayout.setLayoutParams(linearLayoutParams);
							linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					        
							ImageView imageView1 = new ImageView(DetailsActivity.this);
							LinearLayout.LayoutParams imageView1Params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
							imageView1Params.setMargins(5, 5, 5, 5);
							imageView1.setLayoutParams(imageView1Params);
							imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
							// View id equals the image index, which imageOnClickListener reads
							// back.
							imageView1.setId(i);
							imageView1.setOnClickListener(imageOnClickListener);
							ImgCache.getImageLoader().displayImage(imgs[i],imageView1, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_loading_bg));//显示大图
							linearLayout.addView(imageView1);
							
							i++;
							
							ImageView imageView2 = new ImageView(DetailsActivity.this);
							LinearLayout.LayoutParams imageView2Params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
							imageView2Params.setMargins(5, 5, 5, 5);
							imageView2.setLayoutParams(imageView2Params);
							imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imageView2.setId(i);
							imageView2.setOnClickListener(imageOnClickListener);
							// With an odd count the second cell of the last row lies past the end
							// and gets a gray fill so the row keeps two equal columns.
							if(i<imgs.length){
								ImgCache.getImageLoader().displayImage(imgs[i],imageView2, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_loading_bg));//显示大图
							}else{
								imageView2.setImageResource(Rm.drawable.f_gray_bg);
							}
							linearLayout.addView(imageView2);
							imgs_ll.addView(linearLayout);
						}
					}
					
				}else if(v.getId() == Rm.id.expand_text){//展开所有文字介绍
					// Replaces the shortened preview set in initView with the full text.
					content.setText(downloadData.getContent());
					expand_text.setVisibility(View.GONE);//隐藏展开文字介绍按钮
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
		
		/**
		 * 显示下载对话框.
		 */
		private void showDownloadDialog(final View v){
			//获取非WiFi，是否显示3G4G下载提示对话框
			String nowifi = ACache.get(getApplicationContext()).getAsString("nowifi");
			// The dialog is skipped when the stored flag is not "on" (the options screen shows a flag
			// that was never stored as off) or getNet returns "4". Otherwise the dialog is shown.
			if(!"on".equals(nowifi) ||"4".equals(PhoneInfoUtil.getNet(getApplicationContext()))){//在下载软件、图片、显示开关为非WiFi不弹窗或4G，则直接下载
				
				((ImageView)v).setImageResource(Rm.drawable.f_state_downloading);
				// State is set and cached before the worker thread starts, so the stored record
				// already reads downloading when the transfer begins.
				downloadData.setState("downloading");
				ACache.get(DetailsActivity.this).put(downloadData.getId(), downloadData);
				//开启新线程下载
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The transfer runs off the UI thread; any exception is only logged.
						try {
							(new DownloadMgr(downloadData,DetailsActivity.this)).start();
						} catch (Exception e) {
							LogUtil.e(tag, e);
						}
					}
				}).start();
				
			}else{//若不是WiFi弹自定义对话框，用户点击确定下载后，按勾选保存不再提示开关
				// Reached only when the stored flag is "on" and the network code is not "4".
				dialog = new Dialog(DetailsActivity.this, Rm.style.F_CustomDialog);//创建自定义样式dialog
				// Back cannot close it, so the user must pick OK or Cancel, and both dismiss it
				// and clear the static reference.
				dialog.setCancelable(false);//设置是否可以通过点击Back键取消
				dialog.setContentView(Rm.layout.f_custom_dialog);//设置布局
				checkbox = (CheckBox) dialog.findViewById(Rm.id.checkbox);//获取对话框布局中的控件对象
				TextView dialog_button_ok = (TextView) dialog.findViewById(Rm.id.dialog_button_ok);
				TextView dialog_button_cancel = (TextView) dialog.findViewById(Rm.id.dialog_button_cancel);
				//设置确定按钮点击事件
				dialog_button_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v2) {
						try {
							((ImageView)v).setImageResource(Rm.drawable.f_state_downloading);
							downloadData.setState("downloading");
							ACache.get(DetailsActivity.this).put(downloadData.getId(), downloadData);
							//开启新线程下载
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										(new DownloadMgr(downloadData,DetailsActivity.this)).start();
									} catch (Exception e) {
										LogUtil.e(tag, e);
									}
								}
							}).start();
							
							// Ticking the box stores "off", so later calls skip the dialog because
							// the flag is no longer "on".
							if(checkbox.isChecked()){//勾选时保存开关
								ACache.get(getApplicationContext()).put("nowifi", "off");//非WiFi时不再弹窗
							}
							//关闭对话框
							dialog.dismiss();
							dialog = null;
						} catch (Exception e) {
							LogUtil.e(tag, e);
						}
					}
				});
				//设置取消按钮点击事件
				dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel leaves the icon and the record's state unchanged.
						try {
							//关闭对话框
							dialog.dismiss();
							dialog = null;
						} catch (Exception e) {
							LogUtil.e(tag, e);
						}
					}
				});
				//显示对话框
				dialog.show();	
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// initData must run first because initView reads downloadData; if that record is null,
			// initView throws after setting the layout, the error is logged and no data or
			// listeners are applied.
			initData();
			initView();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	/**
	 * 初始化数据.
	 */
	private void initData(){
		try {
			Intent intent = getIntent();
			// The intent's object supplies only the id; downloadData is whatever ACache holds for
			// that id.
			DownloadData tmp = (DownloadData)intent.getSerializableExtra("downloadData");
			downloadData = (DownloadData)ACache.get(DetailsActivity.this).getAsObject(tmp.getId());
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	/**
	 * 初始化页面.
	 */
	private void initView(){
		try {
			setContentView(Rm.layout.f_activity_details);
			back = (ImageView) findViewById(Rm.id.back);
			title = (TextView) findViewById(Rm.id.title);
			share = (ImageView) findViewById(Rm.id.share);
			icon = (ImageView) findViewById(Rm.id.icon);
			name = (TextView) findViewById(Rm.id.name);
			collect = (CheckBox) findViewById(Rm.id.collect);
			adword = (TextView) findViewById(Rm.id.adword);
			downloadnum2 = (TextView) findViewById(Rm.id.downloadnum2);
			recommendFlag = (ImageView) findViewById(Rm.id.recommendFlag);
			size = (TextView) findViewById(Rm.id.size);
			download = (LinearLayout) findViewById(Rm.id.download);
			downloadIcon = (ImageView) findViewById(Rm.id.downloadIcon);
			itemProgressBar = (ProgressBar) findViewById(Rm.id.itemProgressBar);
			imgs_ll = (LinearLayout) findViewById(Rm.id.imgs_ll);
			expand_img = (LinearLayout) findViewById(Rm.id.expand_img);
			expand_img_count = (TextView) findViewById(Rm.id.expand_img_count);
			content = (TextView) findViewById(Rm.id.content);
			expand_text = (LinearLayout) findViewById(Rm.id.expand_text);
			version = (TextView) findViewById(Rm.id.version);
			downloadnum = (TextView) findViewById(Rm.id.downloadnum);
			
			ImgCache.getImageLoader().displayImage(downloadData.getIcon(),icon, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));//加载网络图片
			name.setText(downloadData.getName());
			//判断该应用是否被收藏
			String collectId = ACache.get(DetailsActivity.this).getAsString("collectId");
			if(collectId!=null && !"".equals(collectId)){
				String[] collectIds = collectId.split(",");
				for(int i=0; i<collectIds.length; i++){
					if(downloadData.getId().equals(collectIds[i])){
						collect.setChecked(true);
						break;
					}
				}
			}
			adword.setText(downloadData.getAdword());
			downloadnum2.setText(downloadData.getDownloadnum()+getResources().getString(Rm.string.text_3));
			size.setText(downloadData.getSize());
			//设置角标
			String jiso = downloadData.getJiao();
			// Corner badge code: "0" none, "1" new, "2" hot, "3" classic; any other value, null
			// included, shows none.
			if("0".equals(jiso)){//没有角标
				recommendFlag.setImageResource(Rm.drawable.f_item_non_icon);
			}else if("1".equals(jiso)){//新上架
				recommendFlag.setImageResource(Rm.drawable.f_item_starting_icon);
			}else if("2".equals(jiso)){//热门
				recommendFlag.setImageResource(Rm.drawable.f_item_hot_icon);
			}else if("3".equals(jiso)){//经典
				recommendFlag.setImageResource(Rm.drawable.f_item_classics_icon);
			}else{
				recommendFlag.setImageResource(Rm.drawable.f_item_non_icon);
			}
			//设置下载按钮
            updateDownloadBtn(downloadData);
            //设置图片列表
            String imgsStr = downloadData.getImgs();
            // Clears earlier rows before building the first pair of images.
            imgs_ll.removeAllViews();//删除所有组件
            if(imgsStr!=null && !"".equals(imgsStr)){
            	// "a,b,c" gives three entries; Java's split drops trailing empty strings.
            	imgs = imgsStr.split(",");
            	if(imgs!=null && imgs.length>0){
            		//先显示前两张
            		LogUtil.i(tag, "imgs[0]="+imgs[0]);
            		LinearLayout linearLayout = new LinearLayout(this);
					int height = getWindowManager().getDefaultDisplay().getHeight()*600/1280;
					ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,height);
					linearLayout.setLayoutParams(linearLayoutParams);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					//第一张
					ImageView imageView1 = new ImageView(this);
					LinearLayout.LayoutParams imageView1Params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
					imageView1Params.setMargins(5, 5, 5, 5);
					imageView1.setLayoutParams(imageView1Params);
					imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imageView1.setId(0);
					imageView1.setOnClickListener(imageOnClickListener);
					ImgCache.getImageLoader().displayImage(imgs[0],imageView1, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_loading_bg));//显示大图
					linearLayout.addView(imageView1);
					//第二张
					if(imgs.length > 1){
						LogUtil.i(tag, "imgs[1]="+imgs[1]);
						ImageView imageView2 = new ImageView(this);
						LinearLayout.LayoutParams imageView2Params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
						imageView2Params.setMargins(5, 5, 5, 5);
						imageView2.setLayoutParams(imageView1Params);
						imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imageView2.setId(1);
						imageView2.setOnClickListener(imageOnClickListener);
						ImgCache.getImageLoader().displayImage(imgs[1],imageView2, ImgCache.getDisplayImageOptions4BigImage(Rm.drawable.f_loading_bg));//显示大图
						linearLayout.addView(imageView2);
					}else{
						// Single image: the second cell is a gray placeholder with id 1, keeping
						// two equal columns.
						ImageView imageView3 = new ImageView(this);
						LinearLayout.LayoutParams imageView3Params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
						imageView3Params.setMargins(5, 5, 5, 5);
						imageView3.setLayoutParams(imageView3Params);
						imageView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imageView3.setId(1);
						imageView3.setOnClickListener(imageOnClickListener);
						imageView3.setImageResource(Rm.drawable.f_gray_bg);
						linearLayout.addView(imageView3);
					}
					imgs_ll.addView(linearLayout);
					
            	}
            	// The expand button shows the total image count and appears only when images
            	// remain beyond the first two.
            	if(imgs.length>2){
					//若图片大于2张，则显示展开图片
					expand_img_count.setText(getResources().getString(Rm.string.text_4)+imgs.length+getResources().getString(Rm.string.text_5));
					expand_img.setVisibility(View.VISIBLE);
				}
            }
            //介绍
            if(downloadData.getContent()!=null && downloadData.getContent().length()>100){
            	content.setText(downloadData.getContent().subSequence(0, 98)+"......");
            }else{
            	content.setText(downloadData.getContent());
				expand_text.setVisibility(View.GONE);//隐藏txt展开按钮
            }
            version.setText(getResources().getString(Rm.string.text_6)+downloadData.getVersion());
            // A null download count shows as 0 here.
            downloadnum.setText(getResources().getString(Rm.string.text_7)+(downloadData.getDownloadnum()==null?Integer.valueOf(0):downloadData.getDownloadnum())+getResources().getString(Rm.string.text_8));
			//设置事件监听
			back.setOnClickListener(mOnClickListener);
			title.setOnClickListener(mOnClickListener);
			share.setOnClickListener(mOnClickListener);
			collect.setOnClickListener(mOnClickListener);
			downloadIcon.setOnClickListener(mOnClickListener);
			expand_img.setOnClickListener(mOnClickListener);
			expand_text.setOnClickListener(mOnClickListener);
			//设置更新监听器
			DownloadMgr.setDetailsListener(new DownloadMgr.DetailsListener() {
				@Override
				public void update(DownloadData dd) {
					try {
						// Updates for other apps, or arriving before onResume, are ignored.
						if(isShow && downloadData.getId().equals(dd.getId())){
							updateDownloadBtn(dd);//更新自身的下载按钮
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			//安装成功广播监听器
			PackageReceiver.setDetailsListener(new PackageReceiver.DetailsListener4PackageReceiver() {
				@Override
				public void update(String packageName) {
					try {
						LogUtil.i(tag, "update 刷新为“打开”状态.");
						if(packageName.equals(downloadData.getPname())){
							downloadData.setState("open");//设置“打开”
							ACache.get(DetailsActivity.this).put(downloadData.getId(), downloadData);
							updateDownloadBtn(downloadData);//更新自身的下载按钮
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	/**
	 * 根据状态更新下载按钮
	 */
	private void updateDownloadBtn(DownloadData dd){
		// Only downloading shows real progress; every other state resets the bar to 0, and an
		// unknown or null state draws the plain download icon.
		String state = dd.getState();
		if("update".equals(state)){//更新
			downloadIcon.setImageResource(Rm.drawable.f_state_update);
			itemProgressBar.setProgress(0);
		}else if("downloading".equals(state)){//下载中
			downloadIcon.setImageResource(Rm.drawable.f_state_downloading);
			itemProgressBar.setProgress(dd.getProgress());
		}else if("install".equals(state)){//安装
			downloadIcon.setImageResource(Rm.drawable.f_state_install);
			itemProgressBar.setProgress(0);
		}else if("open".equals(state)){//打开
			downloadIcon.setImageResource(Rm.drawable.f_state_open);
			itemProgressBar.setProgress(0);
		}else if("pause".equals(state)){//暂停
			downloadIcon.setImageResource(Rm.drawable.f_state_pause);
			itemProgressBar.setProgress(0);
		}else{//下载
			downloadIcon.setImageResource(Rm.drawable.f_state_download);
			itemProgressBar.setProgress(0);
		}
	}
	
	/**
	 * 设置CollectId.
	 */
	private void setCoolectId(){
		// Makes the stored favourite list agree with the checkbox for this app.
		String collectId;
		if(collect.isChecked()){//该应用被收藏
			boolean isExist = false;//标记，当前手机是否已存在该CollectId
			collectId = ACache.get(DetailsActivity.this).getAsString("collectId");
			if(collectId!=null && !"".equals(collectId)){
				String[] collectIds = collectId.split(",");
				for(int i=0; i<collectIds.length; i++){
					if(downloadData.getId().equals(collectIds[i])){
						isExist = true;
						break;
					}
				}
			}
			// The new id is put in front: stored "b,c," with id "a" becomes "a,b,c,"; with nothing
			// stored the result is "a,". An id already present is not added again.
			if(!isExist){//当前手机不存在id
				LogUtil.i(tag, "collectId="+collectId);
				ACache.get(getApplicationContext()).put("collectId", downloadData.getId()+","+(collectId==null?"":collectId));//保存收藏id
			}
		}else{//该应用被取消收藏
			// Rebuilds the list without this id, each kept id followed by a comma; "a,b,c," minus
			// "b" gives "a,c,", and removing the only id leaves an empty string.
			String collectIdTemp = "";
			collectId = ACache.get(DetailsActivity.this).getAsString("collectId");
			if(collectId!=null && !"".equals(collectId)){
				String[] collectIds = collectId.split(",");
				for(int i=0; i<collectIds.length; i++){
					if(collectIds[i]!=null){
						if(!downloadData.getId().equals(collectIds[i])){
							collectIdTemp+= collectIds[i]+",";
						}
					}else{
						break;
					}
				}
			}
			LogUtil.i(tag, "collectIdTemp="+collectIdTemp);
			ACache.get(getApplicationContext()).put("collectId", collectIdTemp);//保存收藏id
		}
		// Read back only to log the saved value.
		collectId = ACache.get(getApplicationContext()).getAsString("collectId");
		LogUtil.i(tag, "collectId2="+collectId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Lets the download callback start redrawing the button.
			isShow = true;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	@Override
	protected void onPause() {
		try {
			// Favourites are written here, so toggling the box several times during one visit
			// leads to a single save when the page is paused.
			setCoolectId();//设置收藏
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		try {
			isShow = false;
			// Clears both static callbacks so DownloadMgr and PackageReceiver stop calling into
			// this finished activity.
			DownloadMgr.setDetailsListener(null);
			PackageReceiver.setDetailsListener(null);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		super.onDestroy();
	}
	
}
