package com.obletro.object.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.model.MusicModle;
import com.obletro.object.ui.activity.music.Bofang;

import java.util.List;

/**
 * 音乐轮播图: one picture per song for the ViewFlow; a tap opens the player on that song.
 */
public class MusicbannerViewPagerAdapter extends BaseAdapter {

	private Context context;
	private List<MusicModle> list;
	private boolean isInfiniteLoop;

	public MusicbannerViewPagerAdapter(Context context, List<MusicModle> list) {
		this.context = context;
		this.list = list;
	}

	/** Looping: the positions run on without end, each one showing position % size. */
	public MusicbannerViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		return isInfiniteLoop && !list.isEmpty() ? Integer.MAX_VALUE : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		final MusicModle modle = (MusicModle) getItem(position);
		String url = TextUtils.isEmpty(modle.getBannerUrl()) ? modle.getImgUrl() : modle.getBannerUrl();
		ChildrenZoneAppliction.getInstance().imageLoaderInstance.displayImage(url, imageView,
				ChildrenZoneAppliction.getInstance().getDisplayImageOptions());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, Bofang.class).putExtra("modle", modle));
			}
		});
		return imageView;
	}
}
