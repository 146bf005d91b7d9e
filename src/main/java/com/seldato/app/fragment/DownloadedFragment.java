/*
 * Shows the list of finished downloads whose state is "install" or "open", and runs a multi-select
 * mode for deleting them. initView inflates the view once, rebuilds the list from ids saved in
 * ACache, and registers static listeners on DownloadMgr and PackageReceiver that add, replace or
 * mark entries as download or package state changes. The adapter is given mHandler, and header
 * views owned by the activity send clicks to mClickListener; both paths edit downloadDatas, write
 * changed items to ACache and call updateData. The id order is saved in onDestroyView and the
 * listeners are cleared in onDestroy.
 */
package com.seldato.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.DownloadedListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.receiver.PackageReceiver;
import com.seldato.app.util.LogUtil;
import com.seldato.app.viewPager.ControlScrollViewPager4Downloader;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;

public class DownloadedFragment extends Fragment{
	
	public static final String tag = DownloadedFragment.class.getSimpleName();
	
	/**
	 * Message what-codes handled by mHandler, which is handed to the adapter; arg1 carries the
	 * list position.
	 */
	public static final int longOnclick = 1;//长按弹出多选结果
	public static final int checkOnclick = 2;//多选时，设置单个item的选中状态
	public static final int checkOnclickitemR= 3;//多选状态下，切换单个item的选中状态

	private View view;
	
	private Handler mHandler = new Handler(){
		@Override public void handleMessage(Message msg) { super.handleMessage(msg); 
		try {
			int position = msg.arg1;
			boolean checked = false;
			// An arg2 of 0 means checked and any other value, such as 1, means unchecked; only
			// checkOnclick reads this flag.
			if(msg.arg2==0){
				checked = true;
			}
			switch (msg.what) {
			case longOnclick:	//长按，实现多选结果
	        	// Runs only when multi-select is off, so a second long press while already
	        	// selecting does nothing.
	        	if(!DownloadedListViewAdapter.checkEnble){
	    			//设置布局
	    			back.setVisibility(View.GONE);
	    			pagertabfl.setVisibility(View.GONE);
					// Swiping is turned off so the user cannot move to another page while this
					// page's header is in selection mode.
					mViewPager.setScrollable(false);//禁止viewpager滚动
	    			checkAll.setVisibility(View.VISIBLE);
	    			cancel.setVisibility(View.VISIBLE);
	    			delete.setVisibility(View.VISIBLE);
	    			title.setText("");
	    			//所有项目全部为未选中状态，除选择项
	    			for(int i=0;i<downloadDatas.size();i++){
	    				if(position==i){
	    					DownloadData downloadData = downloadDatas.get(i);
	    					downloadData.setChecked(true);
	    					downloadDatas.set(i, downloadData);
	    					ACache.get(getActivity()).put(downloadData.getId(), downloadData);
	    				}else{
	    					DownloadData downloadData = downloadDatas.get(i);
	    					downloadData.setChecked(false);
	    					downloadDatas.set(i, downloadData);
	    					ACache.get(getActivity()).put(downloadData.getId(), downloadData);
	    				}
	    			}
	    			// Set before the refresh so the adapter's static flag is already on when the
	    			// rows redraw.
	    			DownloadedListViewAdapter.checkEnble = true;
	    			updateData();
	    		}
				break;
			case checkOnclick:	//设置单项选中状态
				// Only the row at position changes; a position outside the list matches nothing
				// and only the refresh runs.
				for (int i = 0; i < downloadDatas.size(); i++) {
					if (position == i) {
						DownloadData downloadData = downloadDatas.get(i);
						downloadData.setChecked(checked);
						downloadDatas.set(i, downloadData);
						ACache.get(getActivity()).put(downloadData.getId(), downloadData);
					}
				}
				updateData();
				break;
			case checkOnclickitemR: //单独选择/取消
				for (int i = 0; i < downloadDatas.size(); i++) {
					if (position == i) {
						DownloadData downloadData = downloadDatas.get(i);
						// Flips the stored flag instead of reading arg2, so repeated messages for
						// one row alternate it.
						downloadData.setChecked(!(downloadDatas.get(i)).isChecked());
						downloadDatas.set(i, downloadData);
						ACache.get(getActivity()).put(downloadData.getId(), downloadData);
					}
				}
				updateData();
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	 }
	};
	
	private ListView listView;
	private List<DownloadData> downloadDatas;//下载数据list，是显示在listview中的内容
	private DownloadedListViewAdapter adapter;
	private TextView cancel;//取消
	private TextView title;
	private TextView checkAll;//全选
	private TextView delete;//删除
	private ImageView back;//返回
	private FrameLayout pagertabfl;
	private ControlScrollViewPager4Downloader mViewPager;

	private Dialog deleteDownloadedDialog;//删除已下载项的弹出框
	/**
	 * Static, so every instance shares it; true only while this page is visible and not paused.
	 * The DownloadMgr listener reads it to decide whether to show downloadedTip for a new entry.
	 */
	private static boolean isShow = false;
	private ImageView downloadedTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			initView(inflater, container);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return view;
	}

	/**
	 * The header views belong to the activity rather than this fragment's layout, so each time
	 * this page becomes visible they are looked up again, relabelled and pointed at this
	 * fragment's mClickListener.
	 */
	@Override public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {//界面可见时
			back = (ImageView)getActivity().findViewById(Rm.id.back);
			cancel = (TextView)getActivity().findViewById(Rm.id.cancel);
			title = (TextView)getActivity().findViewById(Rm.id.title);
			checkAll = (TextView)getActivity().findViewById(Rm.id.checkAll);
			delete = (TextView)getActivity().findViewById(Rm.id.delete);
			downloadedTip= (ImageView)getActivity().findViewById(Rm.id.downloadedTip);
			// The user is now looking at the list, so the new-item tip is hidden.
			downloadedTip.setVisibility(View.INVISIBLE);
			isShow=true;
			//初始化布局UI
			cancel.setText(Rm.string.text_81);
			title.setText(Rm.string.text_82);
			checkAll.setText(Rm.string.text_83);
			delete.setText(Rm.string.text_84);
			
			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
			cancel.setOnClickListener(mClickListener);
			checkAll.setOnClickListener(mClickListener);
			delete.setOnClickListener(mClickListener);
		} else {
			isShow = false;
		}
	}
	
	
	@Override
	public void onPause() {
		try {
			isShow = false;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		super.onPause();
	}
	
	 @Override
	public void onDestroyView() {
		 try {
			 if(downloadDatas!=null){
				 // Saves the list order as ids each followed by a comma, e.g. ids a and b give
				 // "a,b,"; initView splits this string to rebuild the list. Checked flags are not
				 // part of it, as each item is stored separately in ACache.
				 String downloadedId = "";
				 for(int i=0;i<downloadDatas.size();i++){
					 downloadedId+=downloadDatas.get(i).getId()+",";
				 }
				 ACache.get(getActivity()).put("downloadedId", downloadedId);
			 }
			 // Turning multi-select off here means a recreated view starts in normal mode.
			 DownloadedListViewAdapter.checkEnble = false;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		super.onDestroyView();
	 }

	@Override
	public void onDestroy() {
		try {
			// The listeners are held by static setters; clearing them stops DownloadMgr and
			// PackageReceiver from calling into a destroyed fragment.
			DownloadMgr.setDownloadedListviewListener(null);
			PackageReceiver.setDownloadedListviewListener(null);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		super.onDestroy();
	}
	 
	 
	/**
	 * 初始化所有
	 */
	private void initView(LayoutInflater inflater, ViewGroup container) {
		try {
			// The view is built only once per fragment instance; later calls reuse it, so the list
			// is not reloaded and the listeners are not registered again.
			if (view == null) {
				LogUtil.i(tag, "view=" + view);
				view = inflater.inflate(Rm.layout.f_fragment_downloaded, container,false);
				listView = (ListView)view.findViewById(Rm.id.listView);
				pagertabfl = (FrameLayout)getActivity().findViewById(Rm.id.pagertabfl);
				mViewPager = (ControlScrollViewPager4Downloader)getActivity().findViewById(Rm.id.downloadViewpager);
				back = (ImageView)getActivity().findViewById(Rm.id.back);
				cancel = (TextView)getActivity().findViewById(Rm.id.cancel);
				title = (TextView)getActivity().findViewById(Rm.id.title);
				checkAll = (TextView)getActivity().findViewById(Rm.id.checkAll);
				delete = (TextView)getActivity().findViewById(Rm.id.delete);
				downloadedTip= (ImageView)getActivity().findViewById(Rm.id.downloadedTip);
				downloadDatas = new ArrayList<DownloadData>();
				
				
				String downloadedId = ACache.get(getActivity()).getAsString("downloadedId");
				String[] downloadedIds = null;
				// For "a,b," the split gives a and b, since Java drops trailing empty strings; the
				// empty check below still skips blanks such as those from ",,".
				if(downloadedId!=null&&!"".equals(downloadedId)){
					downloadedIds = downloadedId.split(",");
				}
				if(downloadedIds!=null){
					for(int i=0;i<downloadedIds.length;i++){
						String id = downloadedIds[i];
						if(id!=null&&!"".equals(id)){
							DownloadData downloadData = (DownloadData) ACache.get(getActivity()).getAsObject(id);
							// Keeps only entries still found in ACache whose state is "install" or
							// "open"; others are dropped and will not be saved again by
							// onDestroyView.
							if(downloadData!=null&&("install".equals(downloadData.getState())||"open".equals(downloadData.getState()))){
								downloadDatas.add(downloadData);
							}
						}
					}
				}
				adapter = new DownloadedListViewAdapter(getActivity(),downloadDatas,mHandler);
				listView.setAdapter(adapter);
				
				//下载状态被动态改变时的监听(即成功，安装的状态)
				DownloadMgr.setDownloadedListviewListener(new DownloadMgr.DownloadedListviewListener() {
					@Override public void update(DownloadData downloadData) {
						try {
							if("install".equals(downloadData.getState())||"open".equals(downloadData.getState())){
								// An id already in the list is replaced where it stands; an
								// unknown id is inserted at the top and, when the page is not
								// visible, downloadedTip is shown.
								boolean isNew = true;
								for (int i = 0; i < downloadDatas.size(); i++) {
									if(downloadData.getId().equals(downloadDatas.get(i).getId())){
										downloadDatas.set(i, downloadData);
										isNew = false;
									}
								}
								if(isNew){
									downloadDatas.add(0,downloadData);
									if(!isShow)	downloadedTip.setVisibility(View.VISIBLE);
								}
								updateData();
							}
						} catch (Exception e) {
							LogUtil.e(tag, e);
						}
					}
				});
				
				//下载状态被动态改变时的监听(即打开的状态)
				PackageReceiver.setDownloadedListviewListener(new PackageReceiver.DownloadedListviewListener4PackageReceiver() {
					@Override
					public void update(String packageName) {
						try {
									LogUtil.i(tag, "update 刷新为“打开”状态.");
									// Matches by package name rather than id, so every entry with
									// that name is set to "open", saved to ACache and refreshed.
									for(int i=0;i<downloadDatas.size();i++){
										LogUtil.i(tag, "update 刷新为“打开”状态 2.");
										LogUtil.i(tag, "packageName="+packageName);
										LogUtil.i(tag, "downloadDatas.get(i).getPname()="+downloadDatas.get(i).getPname());
										if(packageName.equals(downloadDatas.get(i).getPname())){
											DownloadData downloadData = downloadDatas.get(i);
											downloadData.setState("open");
											ACache.get(getActivity()).put(downloadData.getId(), downloadData);
											downloadDatas.set(i, downloadData);
											LogUtil.i(tag, "刷新为“打开”状态.");
											updateData();
										}
									}
						} catch (Exception e) {
							LogUtil.e(tag, e);
						}
					}
				});
			}
			// A reused view may still be attached to the container of an earlier onCreateView
			// call; detaching it lets it be returned again, since Android rejects adding a view
			// that already has a parent.
			ViewGroup parent = (ViewGroup) view.getParent();    
			if (parent != null) {     
			    parent.removeView(view);   
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			try {
				// Both back and title close the activity.
				if (v.getId() == Rm.id.back) {
					getActivity().finish();
				}else if(v.getId() == Rm.id.title){
					getActivity().finish();
				}else if(v.getId() == Rm.id.cancel){
					//设置回以前的样子
					back.setVisibility(View.VISIBLE);
					pagertabfl.setVisibility(View.VISIBLE);
					mViewPager.setScrollable(true);//允许viewpager滚动
					checkAll.setVisibility(View.GONE);
					cancel.setVisibility(View.GONE);
					delete.setVisibility(View.GONE);
					title.setText(Rm.string.text_82);
					//将多选容器再次打开，以使下次点击进去还可以选择
					DownloadedListViewAdapter.checkEnble = false;
					LogUtil.i(tag, "DownloadedListViewAdapter.checkEnble=" + DownloadedListViewAdapter.checkEnble);
					updateData();
				}else if(v.getId() == Rm.id.checkAll){
					// The button's current label picks the direction: text_83 selects all,
					// anything else clears all; updateData then swaps the label to match the
					// result.
					if(getResources().getString(Rm.string.text_83).equals(checkAll.getText().toString())){
						for(int i=0;i<downloadDatas.size();i++){
							DownloadData downloadData = downloadDatas.get(i);
							downloadData.setChecked(true);
							downloadDatas.set(i, downloadData);
							ACache.get(getActivity()).put(downloadData.getId(), downloadData);
						}
						updateData();
					}else{
						for(int i=0;i<downloadDatas.size();i++){
							DownloadData downloadData = downloadDatas.get(i);
							downloadData.setChecked(false);
							downloadDatas.set(i, downloadData);
							ACache.get(getActivity()).put(downloadData.getId(), downloadData);
						}
						updateData();
					}
					
				}else if(v.getId() == Rm.id.delete){
					//先判断是否有选定数据
					boolean isExist = false;
					// Scans for any checked item so the dialog opens only when there is something
					// to delete.
					for(int i=0;i<downloadDatas.size();i++){
						if(downloadDatas.get(i).isChecked()){
							isExist = true;
							break;
						}
					}
					if(isExist){
						//设置弹出框
						deleteDownloadedDialog = new Dialog(getActivity(), Rm.style.F_CustomDialog);
						// Not cancelable, so only the two buttons can close the dialog.
						deleteDownloadedDialog.setCancelable(false);
						deleteDownloadedDialog.setContentView(Rm.layout.f_custom_downloader_delete_dialog);
						TextView title = (TextView)deleteDownloadedDialog.findViewById(Rm.id.title);
						title.setText(Rm.string.delete_downloaded);
						final TextView dialog_button_ok = (TextView)deleteDownloadedDialog.findViewById(Rm.id.dialog_button_ok);
						final TextView dialog_button_cancel = (TextView)deleteDownloadedDialog.findViewById(Rm.id.dialog_button_cancel);
						//删除
						dialog_button_ok.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								try {
									// Checked items get DownloadMgr.stop with their id and are
									// left out, while unchecked ones are kept in order; the list
									// is refilled in place so the adapter keeps the same list
									// object.
									List<DownloadData> downloadDatasTemp = new ArrayList<DownloadData>();
									for (int i = 0; i < downloadDatas.size(); i++) {
										DownloadData downloadData = downloadDatas.get(i);
										if (downloadData.isChecked()) {
											//停止下载
											DownloadMgr.stop(downloadData.getId());
										}else{
											downloadDatasTemp.add(downloadData);
										}
									}
									downloadDatas.clear();
									downloadDatas.addAll(downloadDatasTemp);
									updateData();
									if(deleteDownloadedDialog!=null){
										deleteDownloadedDialog.dismiss();
										deleteDownloadedDialog = null;
									}
								} catch (Exception e) {
									LogUtil.e(tag, e);
								}
							}
						});
						//取消
						dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								try {
									if(deleteDownloadedDialog!=null){
										deleteDownloadedDialog.dismiss();
										deleteDownloadedDialog = null;
									}
								} catch (Exception e) {
									LogUtil.e(tag, e);
								}
							}
						});
						deleteDownloadedDialog.show();	
					}else{
						// Nothing is selected, so a toast is shown instead of the dialog.
						ToastCustom.makeText(getActivity(), Rm.string.text_85, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};
	
	
	/** 更新ListView的数据显示，并刷新全选按钮的文字 */
	private void updateData(){
		try {
			adapter.notifyDataSetChanged();
			// Any unchecked item gives the text_83 label; an empty list counts as all checked, so
			// it gets text_86.
			boolean notAllChecked = false;
			for (int i = 0; i < downloadDatas.size(); i++) {
				if (!downloadDatas.get(i).isChecked()) {
					notAllChecked = true;
					break;
				}
			}
			if (notAllChecked) {
				checkAll.setText(Rm.string.text_83);
			} else {
				checkAll.setText(Rm.string.text_86);
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	
}
