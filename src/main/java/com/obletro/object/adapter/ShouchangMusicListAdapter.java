/*
 * Binds rows of a music list. Each row has an add icon, a name, and a "more" icon that toggles a
 * hidden panel with add, share and delete actions. Panel open state is kept in map, keyed by row
 * position, because recycled row views cannot hold it themselves. replaceList resets it, getView
 * restores it, and the "more" listener writes it back. Every tap, the toggle included, goes to
 * holderClick with the row's model and position, so the caller tells the actions apart by the
 * clicked view.
 */
package com.obletro.object.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantenia.app.R;
import com.obletro.object.base.BaseViewHolder;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.base.CommonBaseAdapter;
import com.obletro.object.model.MusicModle;
import com.obletro.object.util.YuYanUtils;

import java.util.HashMap;
import java.util.List;

/**
 * @Description 收藏音乐列表
 */
public class ShouchangMusicListAdapter extends CommonBaseAdapter<MusicModle> {

	/**
	 * One flag for the whole adapter, not one per row. Every "more" tap sets it to the tapped
	 * row's new panel state.
	 */
	private boolean  isShow = false;

	/**
	 * Maps a row position to whether its action panel is open. Keys are positions, not items, so
	 * after the list changes an entry applies to whatever item now sits at that index.
	 */
	private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	public ShouchangMusicListAdapter(Context context) {
		super(context);
	}

	/**
	 * Puts false for indexes 0 to size-1 without clearing the map. With 5 old rows and 3 new ones,
	 * keys 3 and 4 keep their old values.
	 */
	private void initData() {
		for (int i = 0; i < mList.size(); i++) {
			map.put(i, false);
		}
	}
	
	/**
	 * mList is replaced by reference. The panel state for the new size is then reset, so each row
	 * of the new list starts closed.
	 */
	@Override
	public void replaceList(List<MusicModle> list) {
		mList = list;
		notifyDataSetChanged();
		initData();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MusicModle model = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_of_muzic_shouchang_muzic, null);
		}
		ImageView tianjia = BaseViewHolder.get(convertView, R.id.zhuji_tinjai);
		TextView name = BaseViewHolder.get(convertView, R.id.zhuji_name);
		ImageView genduo = BaseViewHolder.get(convertView, R.id.zhuji_gengduo);
	
		YuYanUtils.setTextView(context, name, 22);
		final LinearLayout linaer = BaseViewHolder.get(convertView, R.id.item_zhuji_music_linear);
		LinearLayout tianjia_1 = BaseViewHolder.get(convertView, R.id.linear_tiajia);
		LinearLayout fenxiang = BaseViewHolder.get(convertView, R.id.linear_fenxiang);
		LinearLayout shouchang = BaseViewHolder.get(convertView, R.id.linear_shouchang);
		
		TextView   tianjia_1_1 = tianjia_1.findViewById(R.id.tianjia);//添加
		TextView   fenxiang_1=fenxiang.findViewById(R.id.fenxiang);//分享
		TextView  shouchang_1 = shouchang.findViewById(R.id.shanchu);//删除
		YuYanUtils.setTextView(context, tianjia_1_1, 20);
		YuYanUtils.setTextView(context, fenxiang_1, 20);
		YuYanUtils.setTextView(context, shouchang_1, 20);

		// Action labels are reset from string resources on every bind, chosen by the same flag
		// that picks the name text below.
		if (ChildrenZoneAppliction.getInstance().getYuyan()) {
			tianjia_1_1.setText(context.getString(R.string.tianjia_tw));//添加
			fenxiang_1.setText(context.getString(R.string.fenxiang_tw));//分享
			shouchang_1.setText(context.getString(R.string.shanchu_tw));
		} else {
			tianjia_1_1.setText(context.getString(R.string.tianjia));//添加
			fenxiang_1.setText(context.getString(R.string.fenxiang));//分享
			shouchang_1.setText(context.getString(R.string.shanchu));//删除
		}

		// A position with no entry, such as one added to mList without replaceList, leaves the
		// panel as the recycled view last had it.
		if (map.get(position)!=null) {
			if (map.get(position)) {
				linaer.setVisibility(View.VISIBLE);
			} else {
				linaer.setVisibility(View.GONE);
			}
		}

		tianjia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holderClick!=null) {
					holderClick.onViewClick(v, model, position);
				}
			}
		});
			
		if (ChildrenZoneAppliction.getInstance().getYuyan()) {
			name.setText(model.getNameZy());
		} else {
			name.setText(model.getName());
		}

		genduo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle reads the view's current visibility rather than map, so the result
				// matches what is actually on screen.
				if (linaer.getVisibility() == View.VISIBLE) {
					isShow = false;
					linaer.setVisibility(View.GONE);
				}else{
					isShow = true;
					linaer.setVisibility(View.VISIBLE);
				}
				// Storing the result by position lets the panel state survive when this view is
				// recycled for another row and later rebound.
				map.put(position, isShow);
				if (holderClick!=null) {
					holderClick.onViewClick(v, model, position);
				}
			}
		});

		// The add, share and delete entries only forward the tap. Hiding the panel or changing the
		// list is left to the receiver.
		tianjia_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holderClick!=null) {
					holderClick.onViewClick(v, model, position);
				}
			}
		});
		fenxiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holderClick!=null) {
					holderClick.onViewClick(v, model, position);
				}
			}
		});
		shouchang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holderClick!=null) {
					holderClick.onViewClick(v, model, position);
				}
			}
		});

		return convertView;
	}
}
