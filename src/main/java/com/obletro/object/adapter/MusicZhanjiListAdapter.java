/*
 * Fills each album row of a list from a MusicZhanjiModle held in the parent's mList. getView
 * reuses the recycled row view when one is given and looks up the name label and background image
 * through BaseViewHolder. It then picks the name text by the application's getYuyan() flag and
 * hands the thumbnail URL to the image loader taken from the application singleton.
 */
package com.obletro.object.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenia.app.R;
import com.obletro.object.base.BaseViewHolder;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.base.CommonBaseAdapter;
import com.obletro.object.model.MusicZhanjiModle;
import com.obletro.object.util.YuYanUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description 专辑列表数据适配器
 */
public class MusicZhanjiListAdapter extends CommonBaseAdapter<MusicZhanjiModle> {

	/**
	 * Taken once from the application singleton in the constructor, so every bind uses that same
	 * loader and its display options.
	 */
	private ImageLoader imageLoader;

	public MusicZhanjiListAdapter(Context context) {
		super(context);
		imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MusicZhanjiModle model = mList.get(position);
		if (convertView == null) {
			// Inflation only happens for a new row. It passes no parent, so layout params on the
			// XML root are not applied to the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_of_music_zhuanji, null);
		}
		TextView name = BaseViewHolder.get(convertView, R.id.zhuji_name);
		YuYanUtils.setTextView(context, name, 22);
		ImageView back = BaseViewHolder.get(convertView, R.id.item_zhuanji_back);

		// The flag is re-read on every bind, so a change shows on the next redraw without
		// rebuilding the adapter.
		if (ChildrenZoneAppliction.getInstance().getYuyan()) {
			name.setText(model.getNameZy());
		} else {
			name.setText(model.getName());
		}
		
		// Display options also come from the application, so this loader call follows the app-wide
		// image settings.
		imageLoader.displayImage(model.getThumbImg(), back, ChildrenZoneAppliction.getInstance()
				.getDisplayImageOptions());
		 
		return convertView;
	}
}
