/*
 * Shows the video home screen: a looping banner, three category buttons, a ranked list whose first
 * entry gets a large header card, and a grid of hot videos. setData issues GET requests through
 * doGet, each tagged with a request code, and onSuccess switches on that code to parse the JSON
 * result with Gson and fill the matching views. Failed requests show a toast from onFailure. The
 * header card, the grids and the category buttons open VideoDetailsActivity or VideoListActivity
 * with an ID in the extras. The views must be bound in initViews before any response is handled,
 * since onSuccess writes to them directly, and isZangWen picks the string variant shown
 * throughout.
 */
package com.obletro.object.ui.fragment.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantenia.app.R;
import com.obletro.object.adapter.VideoBannerViewPagerAdapter;
import com.obletro.object.adapter.VideoTopAdapter;
import com.obletro.object.api.Urls;
import com.obletro.object.base.BaseFragment;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.model.ResultBean;
import com.obletro.object.model.VideoBannerModel;
import com.obletro.object.model.VideoClassModel;
import com.obletro.object.model.VideoTopModel;
import com.obletro.object.ui.activity.video.VideoDetailsActivity;
import com.obletro.object.ui.activity.video.VideoListActivity;
import com.obletro.object.util.LogUtils;
import com.obletro.object.util.ResultUtil;
import com.obletro.object.util.ToastUtil;
import com.obletro.object.util.YuYanUtils;
import com.obletro.object.widget.DataTools;
import com.obletro.object.widget.GridViewIntoScrollview;
import com.obletro.object.widget.bannerview.CircleFlowIndicator;
import com.obletro.object.widget.bannerview.ViewFlow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class VideoFragment extends BaseFragment {

	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	private ImageButton btnJingpinxizang;
	private ImageButton btnLvYouJianShang;
	private ImageButton btnMinZuFengQing;
	private VideoBannerViewPagerAdapter bannerAdapter;
	
	/**
	 * Category IDs sent as CLASS_ID to VideoListActivity by onClick, one per category button.
	 */
	private final String jingpinxizangId = "0b0a5bd99a22429a8957b840b9574035";
	private final String lvYoutJianShangId = "c9fae5a4dd8547c39b44e233ce54b947";
	private final String minzufengqingId = "6835daa31dba474bae59a679b81af83d";
	
	private RelativeLayout layoutVideoTopFirst;
	private ImageView imgVideo;
	private ImageView imgIsHot;
	private TextView tvRemarks;
	private TextView tvClickNum;
	private TextView tvVideoName;
	
	private GridViewIntoScrollview topListView;
	private VideoTopAdapter topAdapter;
	private GridViewIntoScrollview hotListView;
	private VideoTopAdapter hotAdapter;
	
	private TextView tvTop5;
	private TextView tvHotRecommend;
	
	/**
	 * Request codes passed to doGet and matched in the switch in onSuccess, so each response is
	 * routed to the parser for its endpoint.
	 */
	private static final int CODE_REQUEST_DATA1 = 1;
	private static final int CODE_REQUEST_DATA2 = 2;
	private static final int CODE_REQUEST_DATA3 = 3;
	private static final int CODE_REQUEST_DATA4 = 4;
	
	private ImageLoader imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;
	
	/**
	 * First entry of the ranking response, kept so the header card's click in onClick can open it;
	 * it stays null until that response arrives.
	 */
	private VideoTopModel topModel;
	@Override
	protected int getContentVew() {
		return R.layout.fragment_video;
	}
	boolean isClick = true;
	@Override
	protected void initViews(View view) {
		mViewFlow = (ViewFlow) view.findViewById(R.id.viewFlow_video);  
        mFlowIndicator = (CircleFlowIndicator) view.findViewById(R.id.viewFlow_indic);  
		btnJingpinxizang = (ImageButton)view.findViewById(R.id.btn_video_jingpinxizang);
		btnLvYouJianShang = (ImageButton)view.findViewById(R.id.btn_video_lvyoujianshang);
		btnMinZuFengQing = (ImageButton)view.findViewById(R.id.btn_video_minzufengqing);
		btnJingpinxizang.setOnClickListener(this);
		btnLvYouJianShang.setOnClickListener(this);
		btnMinZuFengQing.setOnClickListener(this);
		
		layoutVideoTopFirst = (RelativeLayout)view.findViewById(R.id.layout_video_top_first);
		imgVideo = (ImageView)view.findViewById(R.id.img_video_top_first);
		imgIsHot = (ImageView)view.findViewById(R.id.img_is_hot);
		tvRemarks = (TextView)view.findViewById(R.id.tv_remarks);
		tvClickNum = (TextView) view.findViewById(R.id.tv_click);
		tvVideoName = (TextView) view.findViewById(R.id.tv_video_top_name);
		layoutVideoTopFirst.setOnClickListener(this);
		tvTop5 = (TextView)view.findViewById(R.id.tv_top_5);
		topListView = (GridViewIntoScrollview)view.findViewById(R.id.list_video_top);
		topAdapter = new VideoTopAdapter(getActivity());
		topListView.setAdapter(topAdapter);
		topListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's list, which holds ranking entries from the
				// second onward, so position 0 here is rank two; the detail screen gets that
				// entry's getAvId as ID.
				VideoTopModel videoTopModel = (VideoTopModel) topAdapter.getList().get(position);
				Intent intent = new Intent(activity,VideoDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ID", videoTopModel.getAvId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		tvHotRecommend = (TextView)view.findViewById(R.id.tv_hot_recommend);
		hotListView = (GridViewIntoScrollview)view.findViewById(R.id.list_video_hot);
		hotAdapter = new VideoTopAdapter(getActivity());
		hotListView.setAdapter(hotAdapter);
		hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hot entries pass getVedioId, not getAvId, as the ID extra.
				VideoTopModel videoTopModel = (VideoTopModel) hotAdapter.getList().get(position);
				Intent intent = new Intent(activity,VideoDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ID", videoTopModel.getVedioId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		YuYanUtils.setTextView(getActivity(), tvTop5, 22);
		YuYanUtils.setTextView(getActivity(), tvHotRecommend, 22);
		YuYanUtils.setTextView(getActivity(), tvRemarks, 18);
		YuYanUtils.setTextView(getActivity(), tvVideoName, 18);
		YuYanUtils.setTextView(getActivity(), tvClickNum, 18);
		// Section titles use the _tw string variants when isZangWen is set, the same choice made
		// for every text in this class.
		if (isZangWen) {
			tvTop5.setText(getString(R.string.benzhoutop5_tw));
			tvHotRecommend.setText(R.string.renmeutuijian_tw);
		}else {
			tvTop5.setText(getString(R.string.benzhoutop5));
			tvHotRecommend.setText(R.string.renmeutuijian);
		}
		
	}

	@Override
	protected void setData() {
		// Each response is handled by its own request code, so each case in onSuccess only touches
		// the views for its own request.
		getBannerData();  //获取轮播图数据
		getVideoTop();    //获取视频排行
		getVideoHot();
	}

	@Override
	protected void onFailure(int requestCode, String errorMsg) {
		// Prefers the message from the failure, and an empty or null one falls back to the generic
		// network error string. The request code is ignored, so every request reports failure the
		// same way.
		if (!TextUtils.isEmpty(errorMsg)) {
			ToastUtil.showShortToast(activity, errorMsg);
		} else {
			if (isZangWen) {
				ToastUtil.showShortToast(activity, getString(R.string.wangluoyichang_tw));
			}else {
				ToastUtil.showShortToast(activity, getString(R.string.wangluoyichang));
			}
		}		
	}

	@Override
	protected void onSuccess(int requestCode, String response) {
		// A result bean that reports no success shows its message and skips parsing; otherwise the
		// result payload is parsed as a JSON array whose element type depends on the request code.
		ResultBean resultBean = ResultUtil.getResult(response, false);
		if (resultBean.isSuccess()) {
			switch (requestCode) {
			case CODE_REQUEST_DATA1:
				Gson gson = new Gson();
				List<VideoBannerModel> list = gson.fromJson(resultBean.getResult(),
						new TypeToken<List<VideoBannerModel>>() {
				}.getType());
				// An empty or null banner list leaves the banner untouched and shows the
				// fetch-failed toast.
				if (list != null && list.size() > 0) {
					showBanner(list);
				}else {
					if (isZangWen) {
						ToastUtil.showShortToast(activity, getString(R.string.huoqushujushibai_tw));
					}else {
						ToastUtil.showShortToast(activity, getString(R.string.huoqushujushibai));
					}
				}
				break;
			case CODE_REQUEST_DATA2:
				Gson gson2 = new Gson();
				List<VideoClassModel> listclass = gson2.fromJson(resultBean.getResult(),
						new TypeToken<List<VideoClassModel>>() {
				}.getType());
				if (listclass != null && listclass.size() > 0) {
					
				}else {
					if (isZangWen) {
						ToastUtil.showShortToast(activity, getString(R.string.huoqushujushibai_tw));
					}else {
						ToastUtil.showShortToast(activity, getString(R.string.huoqushujushibai));
					}
				}
				break;
				
			case CODE_REQUEST_DATA3:
				LogUtils.d("======>>>", response);
				Gson gson3 = new Gson();
				List<VideoTopModel> listtop = gson3.fromJson(resultBean.getResult(),
						new TypeToken<List<VideoTopModel>>() {
				}.getType());
				if (listtop != null && listtop.size() > 0) {
					// Splits the ranking: element 0 fills the header card and is remembered for
					// its click, and elements 1 onward go to the grid. For example 5 entries give
					// the header plus 4 grid items, while a single entry leaves the grid with
					// whatever list it had.
					topModel = listtop.get(0);
					showTopOfFirst(listtop.get(0));
					if (listtop.size() > 1) {
						topAdapter.replaceList(listtop.subList(1, listtop.size()));
					}
				}else {
					if (isZangWen) {
						ToastUtil.showShortToast(activity, getString(R.string.huoqushujushibai_tw));
					}else {
						ToastUtil.showShortToast(activity, getString(R.string.huoqushujushibai));
					}
				}
				break;	
				
			case CODE_REQUEST_DATA4:
				Gson gson4 = new Gson();
				List<VideoTopModel> listhot = gson4.fromJson(resultBean.getResult(),
						new TypeToken<List<VideoTopModel>>() {
				}.getType());
				if (listhot != null && listhot.size() > 0) {
					// The hot grid shows the whole list; an empty or null list keeps the previous
					// contents and shows the fetch-failed toast.
					hotAdapter.replaceList(listhot);
				}
				else {
					if (isZangWen) {
						ToastUtil.showShortToast(activity, getString(R.string.huoqushujushibai_tw));
					}else {
						ToastUtil.showShortToast(activity, getString(R.string.huoqushujushibai));
					}
				}
				break;	
			}
		}else {
			ToastUtil.showShortToast(activity, resultBean.getMsg());
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// mViewFlow is only set in initViews, so the null check covers a resume before the views
		// exist; otherwise the banner takes focus on each resume.
		if (mViewFlow != null) {
			mViewFlow.setFocusable(true);
			mViewFlow.requestFocus();
			mViewFlow.setFocusableInTouchMode(true);
		}
	}
	/**
	 * 获取轮播图图片
	 */
	private void getBannerData(){
		RequestParams params = new RequestParams();
		params.put("type", 1);
		doGet(CODE_REQUEST_DATA1, Urls.getVideoBannerList, params);
	}
	/**
	 * 获取视频分类
	 */
	@SuppressWarnings("unused")
	private void getVideoClass() {
		RequestParams params = new RequestParams();
		params.put("parentId ", "");
		doGet(CODE_REQUEST_DATA2, Urls.getVideoByParentId, params);
	}
	/**
	 * 获取视频排行
	 * */
	private void getVideoTop() {
		RequestParams params = new RequestParams();
		doGet(CODE_REQUEST_DATA3, Urls.getVideoTopList, params);
	}
	
	/**
	 * 获取热门视频
	 * */
	private void getVideoHot() {
		RequestParams params = new RequestParams();
		doGet(CODE_REQUEST_DATA4, Urls.getVideoHotList, params);
	}
	@Override
	public void onClick(View v) {
		// One intent to VideoListActivity and one bundle are built before the clicked view is
		// checked. Each category branch fills CLASS_NAME and CLASS_ID, while the header card
		// branch reuses the bundle on a separate VideoDetailsActivity intent. A header click while
		// topModel is still null, or a click from any other view, starts nothing.
		Intent intent = new Intent(getActivity(), VideoListActivity.class);
	    Bundle bundle = new Bundle();
		if (v.getId() == R.id.btn_video_jingpinxizang) {
		    bundle.putString("CLASS_NAME", getString(R.string.video_jingpinxizang));
		    bundle.putString("CLASS_ID", jingpinxizangId);
		    intent.putExtras(bundle);
		    startActivity(intent);
		}else if (v.getId() == R.id.btn_video_lvyoujianshang) {
		    bundle.putString("CLASS_NAME", getString(R.string.video_lvyoujianshang));
		    bundle.putString("CLASS_ID", lvYoutJianShangId);
		    intent.putExtras(bundle);
		    startActivity(intent);
		}
		else if (v.getId() == R.id.btn_video_minzufengqing) {
		    bundle.putString("CLASS_NAME", getString(R.string.video_minzufengqing));
		    bundle.putString("CLASS_ID", minzufengqingId);
		    intent.putExtras(bundle);
		    startActivity(intent);
		}else if (v.getId() == R.id.layout_video_top_first && topModel != null) {
			Intent intent1 = new Intent(activity,VideoDetailsActivity.class);
			bundle.putString("ID", topModel.getAvId());
			intent1.putExtras(bundle);
			startActivity(intent1);
		}
	}
	private void showBanner(List<VideoBannerModel> list){
		// A new adapter is built on every banner response, with infinite looping enabled so
		// positions run past the list size.
		bannerAdapter = new VideoBannerViewPagerAdapter(activity, list).setInfiniteLoop(true);
		mViewFlow.setAdapter(bannerAdapter);
        // The side buffer is set to the number of banners in the response.
        mViewFlow.setmSideBuffer(list.size());  
        mViewFlow.setFlowIndicator(mFlowIndicator);  
        mViewFlow.setTimeSpan(5000); 
        // Starts at a position far from zero that is a multiple of the list size, e.g. 4 banners
        // start at 4000. This leaves room to scroll backwards in the looping adapter before the
        // auto-advance timer starts with the 5000 span set above.
        mViewFlow.setSelection(list.size() * (1000));
        mViewFlow.startAutoFlowTimer();  
	}
	private void showTopOfFirst(VideoTopModel videoTopModel){
		if (videoTopModel != null) {
			imageLoader.displayImage(videoTopModel.getImgUrl(), imgVideo, ChildrenZoneAppliction.getInstance().getDisplayImageOptions());
			String isHot=videoTopModel.getHotMark();
			String isNew=videoTopModel.getNewMark();
			// The hot mark wins over the new mark when both are Y; with neither, the badge is
			// hidden rather than given an image.
			if (!TextUtils.isEmpty(isHot) && isHot.equals("Y")) {
				imgIsHot.setImageResource(R.drawable.the_hot_icon);
			}else if (!TextUtils.isEmpty(isNew) && isNew.equals("Y")) {
				imgIsHot.setImageResource(R.drawable.the_latest_icon);
			}else {
				imgIsHot.setVisibility(View.INVISIBLE);
			}
			// Remarks and name both show getNameZy when isZangWen is set and getName otherwise.
			if (isZangWen) {
				tvRemarks.setText(""+videoTopModel.getNameZy());
			} else {
				tvRemarks.setText(""+videoTopModel.getName());
			}
			// The displayed count is the raw hit count plus its adjustment. For example 120000 +
			// 3456 = 123456 gives 123456 / 10000.0 = 12.3456, rounded half up to two places as
			// 12.35 and followed by the wan string; a sum of 9999 is shown as 9999.
			int i = videoTopModel.getHit()+videoTopModel.getAdjustHit();
			double j = 0;
			if (i >= 10000) {
				// Counts of 10000 or more are shown in 万 (ten thousands), as the list adapters do;
				// smaller counts are shown unchanged below.
				j = DataTools.round((i/10000.0), 2, BigDecimal.ROUND_HALF_UP);
				if (isZangWen) {
					tvClickNum.setText(j+getString(R.string.wan_tw));
				} else {
					tvClickNum.setText(j+getString(R.string.wan));
				}
			} else {
				tvClickNum.setText(""+i);
			}
			if (isZangWen) {
				tvVideoName.setText(""+videoTopModel.getNameZy());
			} else {
				tvVideoName.setText(""+videoTopModel.getName());
			}
		} 
	}
}
