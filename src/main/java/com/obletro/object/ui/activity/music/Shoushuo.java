/*
 * Searches tracks by name one page at a time and shows the results in an XListView, with a player
 * fragment embedded below. The first query comes from the intent's "name" extra; the search button
 * and pull-to-refresh restart at page 1, load-more asks for the next page, and onSuccess either
 * replaces or appends the list depending on pageNo. A failed or unsuccessful response rolls pageNo
 * back so the same page can be asked for again. Row clicks play a track, add it to the
 * application-wide list from getList(), share it, or store it with isShouchang set, writing
 * through finalDb by id.
 */
package com.obletro.object.ui.activity.music;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.lantenia.app.R;
import com.obletro.object.adapter.ZhuanjiMusicListAdapter;
import com.obletro.object.api.Urls;
import com.obletro.object.base.BaseActivity;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.base.CommonBaseAdapter;
import com.obletro.object.model.MusicModle;
import com.obletro.object.model.MusicZhanjiModle;
import com.obletro.object.model.MuzicFeileiModel;
import com.obletro.object.model.ResultBean;
import com.obletro.object.ui.fragment.music.MusicBofangFragment;
import com.obletro.object.util.AppManager;
import com.obletro.object.util.ResultUtil;
import com.obletro.object.util.ToastUtil;
import com.obletro.object.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 手搜
 * 
 *
 */
public class Shoushuo extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	// 手搜
	private final static int CODE_REQUEST_DATA1 = 1;	
	
	private ImageLoader imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;
	
	private ImageView actionbar_back;
	private ImageView actionbar_shousuo;
	private EditText actionbar_content;	
	
	private List<MusicModle> musicModles;
	
	private XListView listView;
	private ZhuanjiMusicListAdapter adapter;	
	
	private MuzicFeileiModel modle_1;
	private MusicZhanjiModle modle;
	
	private MusicBofangFragment fragment = new MusicBofangFragment();
	
	/**
	 * Read once at start-up and used to choose the _tw strings in the network callbacks; the click
	 * handlers read getYuyan() again each time.
	 */
	private boolean iszhengwen;
	
	/**
	 * 1-based page number sent with each request; onLoadMore raises it before sending, and
	 * failures lower it again.
	 */
	private int pageNo = 1;
	
	private int totalPage = 0;	
	
	@Override
	protected int getContentView() {
		return R.layout.activity_shousuo;
	}
	
	@Override
	protected void initViewsAndData() {	
		
		iszhengwen = ChildrenZoneAppliction.getInstance().getYuyan();
		
		actionbar_back = (ImageView) findViewById(R.id.actionbar_back);
		actionbar_shousuo = (ImageView) findViewById(R.id.actionbar_shousuo);
		actionbar_content = (EditText) findViewById(R.id.actionbar_content);
		actionbar_back.setOnClickListener(this);
		actionbar_shousuo.setOnClickListener(this);
		
		listView = (XListView) findViewById(R.id.zhuji_muzic_list);
		adapter = new ZhuanjiMusicListAdapter(this);
		listView.setAdapter(adapter);
		
		// Both gestures stay off until a successful non-empty result turns refresh on and, for a
		// full page, load-more too.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		
		listView.setXListViewListener(this);
		
		adapter.setHolderClick(new CommonBaseAdapter.ViewHolderClick<MusicModle>(){

			@Override
			public void onViewClick(View view,
					MusicModle musicModle,
					int position) {
				
				if (view.getId() == R.id.zhuji_gengduo) {
					adapter.notifyDataSetChanged();
				} else if (view.getId() == R.id.zhuanji_muzic_bofang) {
					// A track already in getList() is simply played again; otherwise it is
					// appended, stored with isPalyList true (keeping any stored isShouchang), the
					// play list is reset and then the track is played.
					boolean isHas = false;//是否存在
					
					for (int i = 0; i < ChildrenZoneAppliction.getInstance().getList().size(); i++) {
						if(((MusicModle) ChildrenZoneAppliction.getInstance().getList().get(i)).getId().equals(musicModle.getId())) {
							isHas = true;
							fragment.getMediaPlayerManager().player(musicModle);
						}
					}
					
					if (!isHas) {
						ChildrenZoneAppliction.getInstance().getList().add(musicModle);
					
						List<MusicModle> userInfos = finalDb.findAllByWhere(MusicModle.class,"Id = '"+ escapeSql(musicModle.getId()) + "'");
						musicModle.setIsPalyList(true);
						if (userInfos != null && userInfos.size() > 0){
							musicModle.setIsShouchang(userInfos.get(0).isShouchang());
							finalDb.update(musicModle);
						}else{
							finalDb.save(musicModle);				
						}	
						
						fragment.getMediaPlayerManager().resetPlayerList();
						fragment.getMediaPlayerManager().player(musicModle);
					}
				} else if (view.getId() == R.id.linear_tiajia) { 
					boolean ishas = false;// 是否存在列表中
					
					for (int i = 0; i < ChildrenZoneAppliction.getInstance().getList().size(); i++) {
						
						if(((MusicModle) ChildrenZoneAppliction.getInstance().getList().get(i)).getId().equals(musicModle.getId())) {
							ishas = true;	
							if (ChildrenZoneAppliction.getInstance().getYuyan()) {
								ToastUtil.showShortToast(Shoushuo.this, getString(R.string.gequyichunzai_tw));	
							} else {
								ToastUtil.showShortToast(Shoushuo.this, getString(R.string.gequyichunzai));	
							}							
							// Leaves onViewClick at the first match, so the add branch below never
							// runs for a track that is already listed.
							return;
						}
						
					}
					
					if (!ishas) {
						ChildrenZoneAppliction.getInstance().getList().add(musicModle);
						
						List<MusicModle> userInfos = finalDb.findAllByWhere(MusicModle.class,"Id = '"+ escapeSql(musicModle.getId()) + "'");
						musicModle.setIsPalyList(true);
						if (userInfos != null && userInfos.size() > 0){
							musicModle.setIsShouchang(userInfos.get(0).isShouchang());
							finalDb.update(musicModle);
						}else{
							finalDb.save(musicModle);				
						}
						
						fragment.getMediaPlayerManager().resetPlayerList();
					}					
					
				} else if (view.getId() == R.id.linear_fenxiang) {
					showShare(musicModle);
				} else if(view.getId() == R.id.linear_shouchang){
					
					// Sets isShouchang and copies isPalyList from any stored row so that flag is
					// kept; with no stored row, the object as parsed from the response is saved
					// with isShouchang set.
					List<MusicModle> userInfos = finalDb.findAllByWhere(MusicModle.class,"Id = '"+ escapeSql(musicModle.getId()) + "'");
					musicModle.setIsShouchang(true);
					if (userInfos != null && userInfos.size() > 0){
						musicModle.setIsPalyList(userInfos.get(0).isPalyList());
						finalDb.update(musicModle);
					}else{
						finalDb.save(musicModle);				
					}
				}
				
			}
		});		
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (fragment != null) {
			transaction.replace(R.id.bofang_framelayout, fragment);

			transaction.commit();
		}
				
		// The same text is put into the search box, because refresh, load-more and the search
		// button all read the query from there.
		String str = getIntent().getStringExtra("name");
		actionbar_content.setText(str);
		shousuo(str);
	}
	
	private void shousuo(String str) {
		
		// 手搜
		RequestParams params = new RequestParams();
		// The query sends the name and the current pageNo; the result is delivered to onSuccess or
		// onFailure under CODE_REQUEST_DATA1.
		params.put("name", str);
		params.put("pageNo", pageNo);
		
		doGet(CODE_REQUEST_DATA1, Urls.getFenleiMuziccData, params);		
		
	}
	
	@Override
	protected void onFailure(int requestCode, String errorMsg) {
		// Undoes the increment from onLoadMore so the next attempt asks for the same page; for
		// example 2 went to 3, failed, and goes back to 2, while page 1 stays 1.
		if (pageNo > 1) {
			pageNo--;
		}
		// Both the load-more and refresh indicators are stopped, whichever one started the
		// request.
		listView.stopLoadMore();
		listView.stopRefresh();
		if (!TextUtils.isEmpty(errorMsg)) {
			ToastUtil.showShortToast(Shoushuo.this, errorMsg);
		} else {			
			
			if (iszhengwen) {
				ToastUtil.showShortToast(Shoushuo.this,
						getString(R.string.wanluoyichanhuoshujucuowu_tw));
			} else {
				ToastUtil.showShortToast(Shoushuo.this,
						getString(R.string.wanluoyichanhuoshujucuowu));
			}

		}
	}

	@Override
	protected void onSuccess(int requestCode, String response) {
		ResultBean resultBean = ResultUtil.getResult(response, false);
		
		if (resultBean.isSuccess()) {
			switch (requestCode) {

			case CODE_REQUEST_DATA1:// 手搜
				
				// The result field of the parsed response is read as a JSON array of MusicModle.
				List<MusicModle> musicModles_ = new Gson().fromJson(resultBean.getResult(), 
										new TypeToken<List<MusicModle>>() {}.getType());
				
				if (musicModles_ != null && musicModles_.size() > 0) {
					// Page 1 replaces the list, so a new search or refresh drops old results;
					// later pages are appended to it.
					if (pageNo == 1) {
						musicModles = musicModles_;							
					} else {
						musicModles.addAll(musicModles_);
					}
					
					adapter.replaceList(musicModles);	
					
					listView.setPullRefreshEnable(true);
					// A page with fewer than 10 items is taken as the last one: 7 items turns
					// load-more off, 10 keeps it on, and if the next page then comes back empty it
					// shows the no-more toast and turns load-more off.
					if (musicModles_.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
				} else {
					// An empty later page keeps what is shown and only shows a toast; an empty
					// first page clears the adapter.
					if (pageNo > 1) {
						if (iszhengwen) {
							ToastUtil.showShortToast(Shoushuo.this,
									getString(R.string.meiyougeduohsuju_tw));
						} else {
							ToastUtil.showShortToast(Shoushuo.this,
									getString(R.string.meiyougeduohsuju));
						}
					} else {
						adapter.removeAll();
						
						if (iszhengwen) {
							ToastUtil.showShortToast(Shoushuo.this,
									getString(R.string.zhanshimeiyoushuju_tw));
						} else {
							ToastUtil.showShortToast(Shoushuo.this,
									getString(R.string.zhanshimeiyoushuju));
						}
					}					
					
					listView.setPullLoadEnable(false);
				}				

				break;

			default:
				break;
			}
			
			listView.stopLoadMore();	
			listView.stopRefresh();

			// The refresh header is stamped with the current time, formatted by dateFormat.
			listView.setRefreshTime(dateFormat.format(System.currentTimeMillis()));		
		} else {
			// The server answered but reported failure: pageNo is rolled back as in onFailure, but
			// no toast is shown.
			if (pageNo > 1) {
				pageNo--;
			}
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			AppManager.getInstance().finishActivity(Shoushuo.this);
		} else if (v.getId() == R.id.actionbar_shousuo) {
			// a new search starts again from the first page
			pageNo = 1;
			shousuo(actionbar_content.getText().toString().trim());
		}
	}	

	// Doubles single quotes so the value stays inside the SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private void showShare(final MusicModle musicModle) {
		// Builds the same share as in the other list screen: the name as title, getSigner() as
		// text, links made from music_share plus the id, and the audio URL as music.
		OnekeyShare oks = new OnekeyShare();
		
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(musicModle.getName());	
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(getString(R.string.music_share) + musicModle.getId());		
		
		// text是分享文本，所有平台都需要这个字段
		oks.setText(musicModle.getSigner());	
		
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		if (!" ".equals(musicModle.getThumbImg())) {
			// A thumbnail of exactly one space is left out; any other value is passed on as the
			// image URL.
			oks.setImageUrl(musicModle.getThumbImg());	
		}
		
		// url在微信、Facebook等平台中使用
		oks.setUrl(getString(R.string.music_share) + musicModle.getId());   
		
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(getString(R.string.music_share) + musicModle.getId());
		
		oks.setMusicUrl(musicModle.getAudioUrl());
		
		 oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

		 @Override
		 public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			 // Only the platform named WechatMoments is switched to a music share with the audio
			 // URL.
			 if ("WechatMoments".equals(platform.getName())) {
			 paramsToShare.setShareType(Platform.SHARE_MUSIC);
			 paramsToShare.setMusicUrl(musicModle.getAudioUrl());
			 }
		 }
		 });
 
		// 启动分享GUI
		oks.show(this);
		
	}

	@Override
	public void onRefresh() {
		// Restarts at page 1 with the current, trimmed text of the search box, so any edit made
		// there is used even without pressing the search button.
		pageNo = 1;
		shousuo(actionbar_content.getText().toString().trim());
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; if it fails, onFailure or onSuccess moves it
		// back.
		pageNo ++;
		shousuo(actionbar_content.getText().toString().trim());
	}
}
