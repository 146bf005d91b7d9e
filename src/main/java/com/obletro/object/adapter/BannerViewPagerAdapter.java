/*
 * Supplies the picture views of a banner strip: getView asks the subclass for an item's banner and
 * cover URLs, loads one into an ImageView through the application's shared image loader, and makes
 * a tap start the subclass's intent. With looping on, getCount reports Integer.MAX_VALUE and
 * getItem wraps each position by the list size, so position 7 of a 3-item list shows item 1.
 */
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

import java.util.List;

/**
 * 轮播图(音乐、视频共用): one picture per item for the ViewFlow, the banner picture or else the
 * cover; a tap starts the item's intent.
 */
abstract class BannerViewPagerAdapter<T> extends BaseAdapter {

	Context context;
	private List<T> list;
	/** Set by the subclasses' setInfiniteLoop. */
	boolean isInfiniteLoop;

	BannerViewPagerAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	abstract String getBannerUrl(T item);

	abstract String getImgUrl(T item);

	/** What a tap on the item opens. */
	abstract Intent getIntent(T item);

	@Override
	public int getCount() {
		// Looping is reported only when there is something to repeat; an empty list keeps a count
		// of 0.
		return isInfiniteLoop && !list.isEmpty() ? Integer.MAX_VALUE : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views passed back in are ones this method built, so the cast holds; a new view is set up
		// only when none is given.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		final T item = getItem(position);
		// The banner picture comes first; a null or empty banner URL falls back to the cover
		// image.
		String url = TextUtils.isEmpty(getBannerUrl(item)) ? getImgUrl(item) : getBannerUrl(item);
		ChildrenZoneAppliction.getInstance().imageLoaderInstance.displayImage(url, imageView,
				ChildrenZoneAppliction.getInstance().getDisplayImageOptions());
		// The listener is set again on every call because a reused view still carries the previous
		// item's listener.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(getIntent(item));
			}
		});
		return imageView;
	}
}
