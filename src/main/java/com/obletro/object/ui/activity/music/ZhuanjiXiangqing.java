/*
 * Shows the songs of either an album or a category passed in the intent, fetches them page by page
 * from the server, and lets the user play, queue, share or favourite each song. initViewsAndData
 * reads the intent model, wires the list and an embedded player fragment, then calls UpDate, which
 * sets the images and title and hands off to UpListDate to pick the album or category request.
 * Both requests share request code 1 and the pageNo field, so onSuccess and onFailure treat them
 * alike. Play and add actions work on the application-wide play list and store songs through
 * finalDb.
 */
package com.obletro.object.ui.activity.music;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.obletro.object.util.YuYanUtils;
import com.obletro.object.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class ZhuanjiXiangqing extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private TextView actionbar_title_text;
	private ImageView actionbar_title_image;
	private ImageView actionbar_back;
	private ImageLoader imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;
	/**
	 * Set only when the "modle" extra is a MusicZhanjiModle (album mode); modle_1 is the category
	 * alternative. If neither is set, no image, title or request is produced.
	 */
	private MusicZhanjiModle modle;
	private MuzicFeileiModel modle_1;
	private ImageView imageView;
	private XListView listView;
	private ZhuanjiMusicListAdapter adapter;
	private List<MusicModle> musicModles;
	/**
	 * Language flag read once at startup; when true, every toast uses the _tw string resources and
	 * the album title uses getNameZy.
	 */
	private boolean iszhengwen;
	/**
	 * Player fragment placed in bofang_framelayout; the click handlers reach its media player
	 * manager to rebuild the play list and start playback.
	 */
	private MusicBofangFragment fragment=new MusicBofangFragment();
	// 创建数据进行数据请求的标识
	private static final int CODE_REQUEST_DATA1 = 1;
	/**
	 * Page sent with each request; onRefresh sets it to 1, onLoadMore raises it, and failures roll
	 * it back so the next load-more retries the same page.
	 */
	private int pageNo = 1;
	/**
	 * Used only in category mode to choose the bundled title image for "1", "2" or "3".
	 */
	private String type;

	@Override
	protected int getContentView() {
		return R.layout.activity_zhujixiangqing;
	}

	@Override
	protected void initViewsAndData() {
		iszhengwen = ChildrenZoneAppliction.getInstance().getYuyan();

		Serializable object = getIntent().getSerializableExtra("modle");
		if (object instanceof MusicZhanjiModle) {
			modle = (MusicZhanjiModle) object;
		}else if (object instanceof MuzicFeileiModel) {
			modle_1 = (MuzicFeileiModel) object;
		}
		type = getIntent().getStringExtra("type");

		actionbar_back = (ImageView) findViewById(R.id.actionbar_back);
		actionbar_title_image = (ImageView) findViewById(R.id.actionbar_title_image);
		actionbar_title_text = (TextView) findViewById(R.id.actionbar_title_text);

		actionbar_back.setOnClickListener(this);

		YuYanUtils.setTextView(ZhuanjiXiangqing.this, actionbar_title_text, 26);
		
		imageView=(ImageView) findViewById(R.id.zhuji_image);
		listView=(XListView) findViewById(R.id.zhuji_muzic_list);


		adapter = new ZhuanjiMusicListAdapter(this);
		listView.setAdapter(adapter);
		// Pull refresh and load-more stay off until the first non-empty page in onSuccess turns
		// them on.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter.setHolderClick(new CommonBaseAdapter.ViewHolderClick<MusicModle>() {

			@Override
			public void onViewClick(View view, MusicModle data, int position) {

				if (view.getId() == R.id.zhuji_gengduo) {
					adapter.notifyDataSetChanged();
				}else if (view.getId() == R.id.zhuanji_muzic_bofang) {
					// Play: scans the shared play list by id and plays the song directly if it is
					// found; the scan keeps going after a match.
					boolean ishas=false;
					for (int i = 0; i <ChildrenZoneAppliction.getInstance().getList().size(); i++) {
						if (((MusicModle) ChildrenZoneAppliction.getInstance().getList().
								get(i)).getId().equals(data.getId())) {
							ishas=true;
							fragment.getMediaPlayerManager().player(data);
						}
					}
					// For a new song: add it to the shared list, mark it as in the play list, keep
					// any favourite flag already stored for the same id, then reset the player
					// list so the new entry is included before playback starts.
					if (!ishas) {
						ChildrenZoneAppliction.getInstance().getList().add(data);
						//查询数据库内是否存在此歌曲
						List<MusicModle> userInfos = finalDb.findAllByWhere(MusicModle.class,"Id = '" + sqlEscape(data.getId())+"'");
						data.setIsPalyList(true);
						if(userInfos !=null && userInfos.size() >0){
							//更新数据库内该歌曲的状态
							data.setIsShouchang(userInfos.get(0).isShouchang());
							finalDb.update(data);
						}else{
							//保存数据
							finalDb.save(data);
						}
						fragment.getMediaPlayerManager().resetPlayerList();
						fragment.getMediaPlayerManager().player(data);
					}

				}else if (view.getId() == R.id.linear_tiajia) {
					// Add to list: same lookup and save as play, but a duplicate only shows an
					// "already exists" toast and returns, and playback never starts.
					boolean ishas=false;
					for (int i = 0; i <ChildrenZoneAppliction.getInstance().getList().size(); i++) {
						if (((MusicModle) ChildrenZoneAppliction.getInstance().getList().
								get(i)).getId().equals(data.getId())) {
							ishas=true;
							if (iszhengwen) {
								ToastUtil.showShortToast(ZhuanjiXiangqing.this, getString(R.string.gequyichunzai_tw));
							}else {
								ToastUtil.showShortToast(ZhuanjiXiangqing.this, getString(R.string.gequyichunzai));			
							}
							return;
						}
					}
					if (!ishas) {
						ChildrenZoneAppliction.getInstance().getList().add(data);
						//查询数据库内是否存在此歌曲
						List<MusicModle> userInfos = finalDb.findAllByWhere(MusicModle.class,"Id = '" + sqlEscape(data.getId())+"'");
						data.setIsPalyList(true);
						if(userInfos !=null && userInfos.size() >0){
							//更新数据库内该歌曲的状态
							data.setIsShouchang(userInfos.get(0).isShouchang());
							finalDb.update(data);
						}else{
							//保存数据
							finalDb.save(data);
						}
						fragment.getMediaPlayerManager().resetPlayerList();
					}
				}else if (view.getId() == R.id.linear_fenxiang) {
					showShare(data);
				}else if (view.getId() == R.id.linear_shouchang) {
					//查询数据库内是否存在此歌曲
					List<MusicModle> userInfos = finalDb.findAllByWhere(MusicModle.class,"Id = '" + sqlEscape(data.getId())+"'");
					data.setIsShouchang(true);
					if(userInfos !=null && userInfos.size() >0){
						//更新数据库内该歌曲的状态
						data.setIsPalyList(userInfos.get(0).isPalyList());
						finalDb.update(data);
					}else{
						//保存数据
						finalDb.save(data);
					}

				}

			}
		});

		// The replace must run before UpDate so the player fragment is attached while the first
		// page loads.
		FragmentManager fragmentManager=getSupportFragmentManager();
		FragmentTransaction transaction=fragmentManager.beginTransaction();

		if (fragment!=null) {
			transaction.replace(R.id.bofang_framelayout, fragment);
			transaction.commit();
		}
		
		UpDate();
	}

	// 转义单引号，用于拼接到 SQL 条件中
	private static String sqlEscape(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	private void UpDate() {
		if (modle!=null) {
			imageLoader.displayImage(modle.getCoverImg(), imageView,ChildrenZoneAppliction.getInstance().getDisplayImageOptions());

		}else if (modle_1!=null) {
			imageLoader.displayImage(modle_1.getImgMiddle(), imageView,ChildrenZoneAppliction.getInstance().getDisplayImageOptions());
		}
		if (modle!=null) {
			modle.getTitleImg();
			// A single space means the album has no title image, so the image is hidden and the
			// name is shown as text. Any other value, including empty or null, still goes to
			// displayImage.
			if (!" ".equals(modle.getTitleImg())) {
				imageLoader.displayImage(modle.getTitleImg(), actionbar_title_image,ChildrenZoneAppliction.getInstance().getDisplayImageOptions());
			}else {
				actionbar_title_image.setVisibility(View.GONE);
				if (iszhengwen) {
					actionbar_title_text.setText(modle.getNameZy());
				}else {
					actionbar_title_text.setText(modle.getName());
				}
				actionbar_title_text.setVisibility(View.VISIBLE);
			}
		}else if (modle_1!=null) {
			// Any other type leaves the title image unchanged.
			if ("1".equals(type)) {
				actionbar_title_image.setImageResource(R.drawable.xizhangfenqing);
			}else if ("2".equals(type)) {
				actionbar_title_image.setImageResource(R.drawable.zhangqumingyao);
			}else if ("3".equals(type)) {
				actionbar_title_image.setImageResource(R.drawable.tianlanzhiying);
			}
		}
		UpListDate();
	}
	/**
	 * Issues the request for page pageNo. Album mode takes precedence when both models could
	 * exist.
	 */
	private void UpListDate() {
		if (modle!=null) {				
			getzhujiData(modle.getId());
		}else if (modle_1!=null) {
			getFenleiMuziccData(modle_1.getId());
		}
	}
	//获取专辑音乐
	private void getzhujiData(String id) {
		RequestParams params = new RequestParams();
		params.put("albumId", id);
		params.put("pageNo", pageNo);
		doGet(CODE_REQUEST_DATA1, Urls.getzhuanjiMuzicData, params);

	}
	//获取分类音乐
	private void getFenleiMuziccData(String classId) {
		RequestParams params = new RequestParams();
		params.put("classId", classId);
		params.put("pageNo", pageNo);
		doGet(CODE_REQUEST_DATA1, Urls.getFenleiMuziccData, params);

	}



	@Override
	protected void onFailure(int requestCode, String message) {
		// Undoes the increment from onLoadMore, e.g. a failed load of page 3 sets pageNo back to
		// 2. Page 1 is never decremented.
		if (pageNo > 1) {
			pageNo--;
		}
		listView.stopLoadMore();
		listView.stopRefresh();
		if (!TextUtils.isEmpty(message)) {
			ToastUtil.showShortToast(this, message);
		}else {
			if (iszhengwen) {
				ToastUtil.showShortToast(this, getString(R.string.wanluoyichanhuoshujucuowu_tw));
			}else {
				ToastUtil.showShortToast(this, getString(R.string.wanluoyichanhuoshujucuowu));				
			}

		}

	}

	@Override
	protected void onSuccess(int requestCode, String result) {

		// The server's result field holds a JSON array of songs, parsed below with a generic
		// TypeToken.
		ResultBean bean = ResultUtil.getResult(result, false);
		if (bean.isSuccess()) {

			switch (requestCode) {
			case CODE_REQUEST_DATA1:
				List<MusicModle> musicModles_ =new Gson().fromJson(bean.getResult(), 
						new TypeToken<List<MusicModle>>(){}.getType());
				if (musicModles_!=null&&musicModles_.size()>0) {
					// Page 1 replaces the cached list; later pages append to it, so
					// adapter.replaceList always receives the full accumulated list.
					if (pageNo == 1) {
						musicModles = musicModles_;
					}else {
						musicModles.addAll(musicModles_);
					}
					adapter.replaceList(musicModles);

					listView.setPullRefreshEnable(true);
					// Pages are expected to hold 10 songs; a shorter page, e.g. 7 items, is taken
					// as the last page and load-more is disabled.
					if (musicModles_.size() < 10) {

						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
				}else {
					// An empty later page only reports that there is no more data and keeps the
					// shown songs; an empty first page clears the adapter and reports that there
					// is no data.
					if (pageNo>1) {

						if (iszhengwen) {
							ToastUtil.showShortToast(this, getString(R.string.meiyougeduohsuju_tw));
						}else {
							ToastUtil.showShortToast(this, getString(R.string.meiyougeduohsuju));
						}
					}else {
						adapter.removeAll();
						if (iszhengwen) {
							ToastUtil.showShortToast(this, getString(R.string.zhanshimeiyoushuju_tw));
						}else {
							ToastUtil.showShortToast(this, getString(R.string.zhanshimeiyoushuju));
						}
					}

					listView.setPullLoadEnable(false);
				}
				break;
			}


			// Both loading indicators stop after any successful response. The refresh label is
			// stamped using the inherited dateFormat.
			listView.stopLoadMore();
			listView.stopRefresh();
			listView.setRefreshTime(dateFormat.format(System
					.currentTimeMillis()));
		}else {
			// The server reported failure: roll back the page the same way onFailure does.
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
			AppManager.getInstance().finishActivity(this);
		}

	}

	/**
	 * Builds a share whose title, link and site URLs are the music_share string followed by the
	 * song id; the thumbnail is skipped when it is a single space.
	 */
	private void showShare(final MusicModle musicModle) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(musicModle.getName());
		oks.setTitleUrl(getString(R.string.music_share)+musicModle.getId());
		oks.setText(musicModle.getSigner());
		if (!" ".equals(musicModle.getThumbImg())) {			
			oks.setImageUrl(musicModle.getThumbImg());
		}
		oks.setUrl(getString(R.string.music_share)+musicModle.getId());
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(getString(R.string.music_share)+musicModle.getId());
		oks.setMusicUrl(musicModle.getAudioUrl());
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// WechatMoments gets the music share type with the audio URL; other platforms use
				// the defaults set above.
				if ("WechatMoments".equals(platform.getName())) {//微信朋友圈分享
					paramsToShare.setShareType(Platform.SHARE_MUSIC );
					paramsToShare.setMusicUrl(musicModle.getAudioUrl());
				}				
			}


		});
		// 启动分享GUI
		oks.show(this);
	}



	@Override
	public void onRefresh() {
		// Restarts from page 1, so onSuccess replaces the list instead of appending to it.
		pageNo = 1;
		UpListDate();
	}



	@Override
	public void onLoadMore() {
		// Raised before the request; onFailure or an unsuccessful result decrements it again.
		pageNo++;
		UpListDate();
	}


}
