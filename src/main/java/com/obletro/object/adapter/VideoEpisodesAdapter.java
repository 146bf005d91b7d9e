/*
 * Renders video episodes as radio buttons, with selection held in each model's isSelect flag
 * rather than in the views. Holder views are built once per inflated row and cached in the view's
 * tag. Each bind sets the label, name or Zy variant by getYuyan(), and the checked state from the
 * model. A tap clears the first selected item, marks the tapped one, redraws all rows and then
 * calls the abstract onClickBtnPlay, which a subclass implements to act on the choice.
 */
package com.obletro.object.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.lantenia.app.R;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.model.VideoEpisodesModel;
import com.obletro.object.util.YuYanUtils;

import java.util.ArrayList;

/**
 * @Description 选集适配器
 */
public abstract class VideoEpisodesAdapter extends ArrayAdapter<VideoEpisodesModel> {

	private Context mContext;
	/**
	 * The same list passed to ArrayAdapter. getView reads through this reference, and the click
	 * handler writes isSelect into its items.
	 */
	private ArrayList<VideoEpisodesModel> items;

	public VideoEpisodesAdapter(Context context, int textviewid, ArrayList<VideoEpisodesModel> items) {
		super(context, textviewid, items);
		mContext = context;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view carries the holder set in its tag at inflation, so findViewById runs
		// once per row view.
		BaseHolder holder;
		if (convertView != null) {
			holder = (BaseHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) (mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.item_of_video_episodes, null);
			holder = new BaseHolder();
			holder.btnEpisodes = convertView.findViewById(R.id.rb_episodes);
			YuYanUtils.setTextView(mContext, holder.btnEpisodes, 22);
			convertView.setTag(holder);
		}

		final VideoEpisodesModel currentItem = items.get(position);
		// For a null item, text and checked state are skipped and keep what the recycled view
		// showed.
		if (currentItem != null && holder.btnEpisodes != null) {
			if (ChildrenZoneAppliction.getInstance().getYuyan()) {
				holder.btnEpisodes.setText("" + currentItem.getNameZy());
			} else {
				holder.btnEpisodes.setText("" + currentItem.getName());
			}
			if (currentItem.isSelect()) {
				holder.btnEpisodes.setChecked(true);
			} else {
				holder.btnEpisodes.setChecked(false);
			}
		}
		holder.btnEpisodes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Example: with episode 2 selected, tapping episode 5 finds index 2, clears it and
				// marks 5. With nothing selected, index is -1 and only 5 is marked. Tapping the
				// selected episode clears and then re-marks itself.
				int index = isSelect().intValue();
				if (index != -1) {
					items.get(index).isSelect = false;
					currentItem.isSelect = true;
				} else {
					currentItem.isSelect = true;
				}
				// Redrawing before the callback rebinds every radio button from the models, so the
				// previously checked one unchecks.
				notifyDataSetChanged();
				onClickBtnPlay(position, currentItem);
			}
		});

		return convertView;
	}

	public class BaseHolder {
		public RadioButton btnEpisodes;
	}

	/**
	 * Returns the index of the first item whose isSelect is true, or -1 when none is. Items after
	 * the first match are not checked.
	 */
	private Integer isSelect() {
		int index = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSelect) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Called after the selection flags are updated and the list refreshed, with the tapped
	 * position and item.
	 */
	public abstract void onClickBtnPlay(int position, VideoEpisodesModel item);
}
