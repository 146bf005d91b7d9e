/*
 * Binds the collected-videos list: cover, name, remarks, a play icon, and a "more" icon that
 * toggles a share and delete panel. As in the music collection adapter, panel open state lives in
 * map, keyed by position. replaceList resets it, getView restores it, and the "more" listener
 * records each toggle. Labels and text follow the inherited isZangWen field. Every button tap goes
 * to holderClick with the row's model and position, and the caller tells the actions apart by the
 * clicked view.
 */
package com.obletro.object.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantenia.app.R;
import com.obletro.object.base.BaseViewHolder;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.base.CommonBaseAdapter;
import com.obletro.object.model.VideoModel;
import com.obletro.object.util.YuYanUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * @Description 视频收藏列表
 */
public class VideoCollectAdapter extends CommonBaseAdapter<VideoModel> {

	/**
	 * One flag shared by all rows. Every "more" tap sets it to the tapped row's new panel state.
	 */
	private boolean isShow = false;

	/**
	 * Maps a row position to whether its share and delete panel is open. It is tied to index, not
	 * to the video, so entries do not follow items that move.
	 */
	private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private ImageLoader imageLoader;

	public VideoCollectAdapter(Context context) {
		super(context);
		imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;
	}

	/**
	 * Only writes keys 0 to size-1. Keys left from a longer earlier list stay in the map
	 * unchanged.
	 */
	private void initData() {
		for (int i = 0; i < mList.size(); i++) {
			map.put(i, false);
		}
	}
	
	/**
	 * The list is taken by reference, then every current position is set to closed.
	 */
	@Override
	public void replaceList(List<VideoModel> list) {
		mList = list;
		notifyDataSetChanged();
		initData();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final VideoModel model = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_of_video_collect, null);
		}
		ImageView imgVideoCollect = BaseViewHolder.get(convertView, R.id.img_video_collect);
		ImageView imgVideoPlay = BaseViewHolder.get(convertView, R.id.img_video_play);
		TextView tvName = BaseViewHolder.get(convertView, R.id.tv_video_collect_name);
		TextView tvRemarks = BaseViewHolder.get(convertView, R.id.tv_video_collect_remarks);
		ImageView imgVideoMore = BaseViewHolder.get(convertView, R.id.img_video_more);
		final LinearLayout layoutMore = BaseViewHolder.get(convertView, R.id.layout_more);
		Button btnVideoShare = BaseViewHolder.get(convertView, R.id.btn_video_collect_share);
		Button btnVideoDelete = BaseViewHolder.get(convertView, R.id.btn_video_collect_delete);

		YuYanUtils.setTextView(context, tvName, 22);
		YuYanUtils.setTextView(context, tvRemarks, 22);
		YuYanUtils.setTextView(context, btnVideoShare, 22);
		YuYanUtils.setTextView(context, btnVideoDelete, 22);

		// Without an entry for this position, the panel keeps the visibility the recycled view
		// already had.
		if (map.get(position) != null) {
			if (map.get(position)) {
				layoutMore.setVisibility(View.VISIBLE);
			} else {
				layoutMore.setVisibility(View.GONE);
			}
		}

		// The share and delete labels are chosen together with the item text, so one flag sets the
		// language for the whole row.
		if (isZangWen) {
			btnVideoShare.setText(context.getString(R.string.fenxiang_tw));// 分享
			btnVideoDelete.setText(context.getString(R.string.shanchu_tw));// 删除
			tvName.setText(""+ model.getNameZy());
			tvRemarks.setText(""+ model.getScreensZy());
		} else {
			btnVideoShare.setText(context.getString(R.string.fenxiang));// 分享
			btnVideoDelete.setText(context.getString(R.string.shanchu));// 删除
			tvName.setText(""+ model.getName());
			tvRemarks.setText(""+ model.getScreens());
		}
		imageLoader.displayImage(model.getImgUrl(), imgVideoCollect, ChildrenZoneAppliction.getInstance()
				.getDisplayImageOptions());

		// The play tap passes along the row's model and position.
		imgVideoPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				holderClick.onViewClick(v, model, position);
			}
		});

		// The toggle reads the live visibility of this row's panel, then stores the new state
		// under the captured position so a later rebind of that row shows it the same way.
		imgVideoMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layoutMore.getVisibility() == View.VISIBLE) {
					isShow = false;
					layoutMore.setVisibility(View.GONE);
				} else {
					isShow = true;
					layoutMore.setVisibility(View.VISIBLE);
				}
				map.put(position, isShow);
				if (holderClick != null) {
					holderClick.onViewClick(v, model, position);
				}
			}
		});

		// Share and delete only forward the tap. The panel stays open until the "more" icon is
		// tapped again or the list is replaced.
		btnVideoShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holderClick != null) {
					holderClick.onViewClick(v, model, position);
				}
			}
		});

		btnVideoDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holderClick != null) {
					holderClick.onViewClick(v, model, position);
				}
			}
		});

		return convertView;
	}
}
