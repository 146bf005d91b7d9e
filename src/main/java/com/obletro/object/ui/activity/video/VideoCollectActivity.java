/*
 * Shows the videos the user has collected, read from the local database, and lets each row be
 * opened, shared or removed from the collection. initViewsAndData wires the title and the list,
 * registers a row-click listener and a per-view click handler on the adapter, and only then loads
 * the rows whose isCollect is set into both videoModels and the adapter. Removing a row updates
 * the list on screen and then either updates or deletes the stored record. Sharing builds a link
 * from the video_share string and the video id.
 */
package com.obletro.object.ui.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lantenia.app.R;
import com.obletro.object.adapter.VideoCollectAdapter;
import com.obletro.object.base.CommonBaseAdapter;
import com.obletro.object.base.VideoBaseActivity;
import com.obletro.object.model.VideoModel;
import com.obletro.object.util.ToastUtil;
import com.obletro.object.util.YuYanUtils;

import java.util.List;

/**
 * 视频收藏
 */
public class VideoCollectActivity extends VideoBaseActivity implements
		View.OnClickListener {

	private List<VideoModel> videoModels;
	private LinearLayout layoutReturn;
	private ImageButton btnReturn;
	private ImageButton btnCollect, btnShare;
	private TextView tvTitle;
	private RelativeLayout layoutTitle;
	private ListView mListView;
	private VideoCollectAdapter mAdapter;

	@Override
	protected int getContentView() {
		return R.layout.activity_video_collect;
	}

	@Override
	protected void initViewsAndData() {
		layoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
		layoutReturn = (LinearLayout) findViewById(R.id.layout_return);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnCollect = (ImageButton) findViewById(R.id.btn_collect);
		btnShare = (ImageButton) findViewById(R.id.btn_share);

		YuYanUtils.setTextView(VideoCollectActivity.this, tvTitle, 25f);

		// isZangWen, inherited from the base activity, selects the _tw variant of each text
		// resource, here and in every toast below.
		if (isZangWen) {
			tvTitle.setText(getString(R.string.wodeshoucang_tw));
		} else {
			tvTitle.setText(getString(R.string.wodeshoucang));
		}
		// Both return controls go to onClick, which finishes the screen, since they are the only
		// views given this listener.
		layoutReturn.setOnClickListener(this);
		btnReturn.setOnClickListener(this);
		btnCollect.setVisibility(View.GONE);
		btnShare.setVisibility(View.GONE);

		// 收藏列表
		mListView = (ListView) findViewById(R.id.list_video_collect);
		mAdapter = new VideoCollectAdapter(this);
		mListView.setAdapter(mAdapter);
		// The adapter reports clicks on views inside a row together with that row's item and
		// position, and the branches below tell the views apart by id.
		mAdapter.setHolderClick(new CommonBaseAdapter.ViewHolderClick<VideoModel>() {
			
			@Override
			public void onViewClick(View v, VideoModel item, int position) {
			// This branch changes no data and only asks the adapter to redraw its rows.
			if (v.getId() == R.id.img_video_more) {
				mAdapter.notifyDataSetChanged();
			} else if (v.getId() == R.id.btn_video_collect_share) {
				if (item != null)
					showShare(item);
			} else if (v.getId() == R.id.btn_video_collect_delete) {
				// position indexes videoModels directly, so that list has to stay in the same
				// order as the rows the adapter shows.
				videoModels.remove(position);
				mAdapter.replaceList(videoModels);
				// 转义单引号，防止拼接查询条件时被注入
				String safeId = String.valueOf(item.getId()).replace("'", "''");
				List<VideoModel> models =finalDb
						.findAllByWhere(VideoModel.class, "Id = '"+safeId+"'");
				item.setIsCollect(false);
				// When the stored row is also marked for the play list, it is kept and saved with
				// isCollect false; otherwise it is deleted. When no row matches, nothing is
				// written, but the row still leaves the list and the toast still shows.
				if (models != null && models.size() > 0) {
					if (models.get(0).isPlayList()) {
						finalDb.update(item);
					} else {
						finalDb.delete(item);
					}
				}
				if (isZangWen) {
					ToastUtil.showShortToast(VideoCollectActivity.this,
							getString(R.string.shanchuchenggong_tw));
				} else {
					ToastUtil.showShortToast(VideoCollectActivity.this,
							getString(R.string.shanchuchenggong));
				}
			} else if (v.getId() == R.id.img_video_play) {
				// The play button opens the same details screen as a row click, passing the video
				// id under "ID".
				Intent intent = new Intent(VideoCollectActivity.this,
						VideoDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ID", item.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VideoModel videoModel = (VideoModel) mAdapter.getList().get(position);
				Intent intent = new Intent(VideoCollectActivity.this,VideoDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ID", videoModel.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// This runs after the listeners are set up. The delete handler relies on videoModels being
		// filled here. Rows kept only for the play list are not collected, so they are not listed.
		videoModels = finalDb.findAllByWhere(VideoModel.class,"isCollect = 1");
		mAdapter.replaceList(videoModels);
	}

	/**
	 * This screen sends no requests, so the base class network callbacks are left empty.
	 */
	@Override
	protected void onFailure(int requestCode, String errorMsg) {

	}

	@Override
	protected void onSuccess(int requestCode, String response) {

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	// 分享
	private void showShare(VideoModel videoModel) {
		// The same link, video_share followed by the id, is used as the title link, the WeChat
		// link and the site link. Remarks go through Html.fromHtml so plain text is shared.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
		oks.setTitle(videoModel.getName());
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(getString(R.string.video_share) + videoModel.getId());
		// text是分享文本，所有平台都需要这个字段
		oks.setText(Html.fromHtml(videoModel.getRemarks()).toString());
		// The image is left out when the image URL is exactly one space.
		if (!" ".equals(videoModel.getImgUrl()))
			oks.setImageUrl(videoModel.getImgUrl());
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(getString(R.string.video_share) + videoModel.getId());
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(getString(R.string.video_share) + videoModel.getId());

		// 启动分享
		oks.show(VideoCollectActivity.this);
	}
}
