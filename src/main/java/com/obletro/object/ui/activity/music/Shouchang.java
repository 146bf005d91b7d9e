/*
 * Lists the locally stored MusicModle rows whose isShouchang flag is set, and lets each row be
 * played, added to the application-wide list from getList(), shared, or have that flag cleared.
 * All writes go through finalDb, keyed by track id, and each row keeps two flags (isShouchang and
 * isPalyList) that the handlers preserve or combine. Playback goes through a MusicBofangFragment
 * that is placed into bofang_framelayout at the end of initViewsAndData.
 */
package com.obletro.object.ui.activity.music;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.lantenia.app.R;
import com.obletro.object.adapter.ShouchangMusicListAdapter;
import com.obletro.object.base.BaseActivity;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.base.CommonBaseAdapter;
import com.obletro.object.model.MusicModle;
import com.obletro.object.ui.fragment.music.MusicBofangFragment;
import com.obletro.object.util.AppManager;
import com.obletro.object.util.ToastUtil;
import com.obletro.object.util.YuYanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 *
 */
public class Shouchang extends BaseActivity {

	private ImageView actionbar_back;
	private ImageView actionbar_title_image;
	
	/**
	 * After initViewsAndData this holds only the rows with isShouchang set, and it is the list
	 * handed to the adapter, so the adapter's row positions index into it.
	 */
	private List<MusicModle> musicModles;	
	
	private ListView listView;
	private ShouchangMusicListAdapter adapter;		
	
	/**
	 * Created along with the activity; the click handlers reach the media player and the
	 * fragment's own list adapter through it.
	 */
	private MusicBofangFragment fragment = new MusicBofangFragment();	

	@Override
	protected int getContentView() {
		return R.layout.activity_shouchang;
	}

	@Override
	protected void initViewsAndData() {
		
		TextView title = (TextView) findViewById(R.id.title);
		// 简繁体文字转化
		YuYanUtils.setTextView(Shouchang.this, title, 26);
		
		// getYuyan true selects the _tw variant of each string; the toasts below make the same
		// choice.
		if (ChildrenZoneAppliction.getInstance().getYuyan()) {
			title.setText(getString(R.string.myyingyue_tw));
		} else {
			title.setText(getString(R.string.myyingyue));
		}

		// A null where clause loads every MusicModle row, including rows stored only because
		// isPalyList is set; the loop below keeps just the isShouchang ones.
		musicModles = finalDb.findAllByWhere(MusicModle.class, null);
		
		List<MusicModle> musicModles_ = new ArrayList<MusicModle>();
		
		if (musicModles != null && musicModles.size() > 0) {
			for (int i = 0; i < musicModles.size(); i++) {
				MusicModle musicModle = musicModles.get(i);
				if (musicModle.isShouchang()) {
					musicModles_.add(musicModle);
				}
			}
		}
		
		// When the query returns null or nothing, this leaves an empty list rather than null, so
		// the later remove(position) always has a list to work on.
		musicModles = musicModles_;		
		
		actionbar_back = (ImageView) findViewById(R.id.actionbar_back);
		actionbar_title_image = (ImageView) findViewById(R.id.actionbar_title_image);
		actionbar_back.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.zhuji_muzic_list);
		adapter = new ShouchangMusicListAdapter(this);
		listView.setAdapter(adapter);

		adapter.setHolderClick(new CommonBaseAdapter.ViewHolderClick<MusicModle>() {

			@Override
			public void onViewClick(View view, MusicModle musicModle,
					int position) {

				// zhuji_gengduo only redraws the rows; no data changes.
				if (view.getId() == R.id.zhuji_gengduo) {
					adapter.notifyDataSetChanged();
				} else if (view.getId() == R.id.zhuji_tinjai) {
					
					// Matches by id against getList(): a match plays that track and selects index
					// i in the fragment's adapter, otherwise the track is appended, stored and
					// then played.
					boolean ishas = false;
					
					// 判断添加的音乐是否已经存在列表中
					for (int i = 0; i < ChildrenZoneAppliction.getInstance().getList().size(); i++) {
						if(((MusicModle) ChildrenZoneAppliction.getInstance().getList().get(i)).getId().equals(musicModle.getId())) {
							ishas = true;
							fragment.getMediaPlayerManager().player(musicModle);
							fragment.getAdapter().setSelecot(i);
						}
					}
					
					if (!ishas) {
						ChildrenZoneAppliction.getInstance().getList()
								.add(musicModle);

						// Looks up any stored row with the same id so its isShouchang value
						// survives; an existing row is updated, otherwise a new one is saved, and
						// either way isPalyList is true.
						List<MusicModle> userInfos = finalDb.findAllByWhere(
								MusicModle.class,
								"Id = '" + escapeSql(musicModle.getId()) + "'");
						musicModle.setIsPalyList(true);
						if (userInfos != null && userInfos.size() > 0) {
							musicModle.setIsShouchang(userInfos.get(0).isShouchang());
							finalDb.update(musicModle);
						} else {
							finalDb.save(musicModle);
						}

						// Runs after the track is appended to getList() and stored, and before
						// player() starts it.
						fragment.getMediaPlayerManager().resetPlayerList();
						fragment.getMediaPlayerManager().player(musicModle);

					}

				} else if (view.getId() == R.id.linear_tiajia) {
					
					// Same id check and storage as the branch above, but an existing track only
					// gets a toast and a new one is added without starting playback.
					boolean ishas = false;
					
					for (int i = 0; i < ChildrenZoneAppliction.getInstance().getList().size(); i++) {
						if(((MusicModle) ChildrenZoneAppliction.getInstance().getList().get(i)).getId().equals(musicModle.getId())) {
							ishas = true;
							
							if (ChildrenZoneAppliction.getInstance().getYuyan()) {
								ToastUtil.showShortToast(Shouchang.this, getString(R.string.gequyichunzai_tw));
							} else {
								ToastUtil.showShortToast(Shouchang.this, getString(R.string.gequyichunzai));
							}
							
						}
					}
					
					if (!ishas) {
						
						ChildrenZoneAppliction.getInstance().getList().add(musicModle);
						
						List<MusicModle> userInfos = finalDb.findAllByWhere(MusicModle.class, "Id = '"+ escapeSql(musicModle.getId()) + "'");
						
						musicModle.setIsPalyList(true);
						
						if (userInfos != null && userInfos.size() > 0) {
							musicModle.setIsShouchang(userInfos.get(0).isShouchang());
							finalDb.update(musicModle);
						} else {
							finalDb.save(musicModle);
						}
	
						fragment.getMediaPlayerManager().resetPlayerList();
					}

				} else if (view.getId() == R.id.linear_fenxiang) {
					showShare(musicModle);
				} else if (view.getId() == R.id.linear_shouchang) {
					// The row leaves the in-memory list and the adapter before the database is
					// touched, so the screen updates even when no stored row is found.
					musicModles.remove(position);
					adapter.replaceList(musicModles);

					List<MusicModle> userInfos = finalDb.findAllByWhere(
							MusicModle.class,
							"Id = '" + escapeSql(musicModle.getId()) + "'");
					// With isShouchang cleared, a stored row that still has isPalyList is updated
					// and kept; one without it is deleted, since neither flag would remain. With
					// no stored row nothing is written, but the success toast still shows.
					musicModle.setIsShouchang(false);
					if (userInfos != null && userInfos.size() > 0) {
						
						boolean ispalyList = userInfos.get(0).isPalyList();
						if (ispalyList) {
							finalDb.update(musicModle);
						} else {
							finalDb.delete(musicModle);
						}
					} 

					if (ChildrenZoneAppliction.getInstance().getYuyan()) {
						ToastUtil.showShortToast(Shouchang.this,
								getString(R.string.shanchuchenggong_tw));
					} else {
						ToastUtil.showShortToast(Shouchang.this,
								getString(R.string.shanchuchenggong));
					}

				}

			}
		});

		adapter.replaceList(musicModles);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (fragment != null) {
			transaction.replace(R.id.bofang_framelayout, fragment);

			transaction.commit();
		}
		
	}

	/**
	 * This activity sends no requests, so both network callbacks are left empty.
	 */
	@Override
	protected void onFailure(int requestCode, String errorMsg) {

	}

	@Override
	protected void onSuccess(int requestCode, String response) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			AppManager.getInstance().finishActivity(this);
		}
	}

	// Doubles single quotes so the value stays inside the SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Share links are built as the music_share string followed by the track id; the title is the
	 * track name, the text comes from getSigner(), and the music URL is the audio URL.
	 */
	private void showShare(final MusicModle musicModle) {
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(musicModle.getName());
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(getString(R.string.music_share) + musicModle.getId());

		// text是分享文本，所有平台都需要这个字段
		oks.setText(musicModle.getSigner());

		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		if (!" ".equals(musicModle.getThumbImg())) {
			// Only a thumbnail of exactly one space is skipped; any other value, including null or
			// empty, is passed as the image URL.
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
				// Called once per chosen platform; only the platform named WechatMoments is
				// switched to a music share carrying the audio URL.
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_MUSIC);
					paramsToShare.setMusicUrl(musicModle.getAudioUrl());
				}
			}
		});

		// 启动分享GUI
		oks.show(this);
	}

}
