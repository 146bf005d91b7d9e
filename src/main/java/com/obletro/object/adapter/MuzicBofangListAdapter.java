/*
 * Binds the music playlist rows from MusicModle items: thumbnail, name and singer, with the text
 * picked by the application's getYuyan() flag. One row, the one at selectID, is drawn in red to
 * mark it; setSelecot moves that mark and redraws the list. Taps on the delete button and on the
 * play area are both forwarded to holderClick with the row's model and position. The receiver has
 * to tell the two apart by the clicked view.
 */
package com.obletro.object.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantenia.app.R;
import com.obletro.object.base.BaseViewHolder;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.base.CommonBaseAdapter;
import com.obletro.object.model.MusicModle;
import com.obletro.object.util.YuYanUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description 音乐播放列表
 */
public class MuzicBofangListAdapter extends CommonBaseAdapter<MusicModle> {

	private ImageLoader imageLoader;

	/**
	 * The highlighted row index. It starts at 0, so the first row is red until setSelecot is
	 * called.
	 */
	private int selectID ;
	public MuzicBofangListAdapter(Context context) {
		super(context);
		imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 
		final MusicModle model = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_of_muzic_bofang_list, null);
		}
		ImageView imge = BaseViewHolder.get(convertView, R.id.muzic_list_iamge);
		TextView name = BaseViewHolder.get(convertView, R.id.muzic_name);
		TextView zuozhe = BaseViewHolder.get(convertView, R.id.muzic_yiangchang_name);
		YuYanUtils.setTextView(context, name, 22);
		YuYanUtils.setTextView(context, zuozhe, 18);
		ImageButton delete = BaseViewHolder.get(convertView, R.id.zhuji_gengduo);
		LinearLayout btn_bofang = BaseViewHolder.get(convertView, R.id.muzic_bofang);
		// Both branches set a color because row views are recycled. Example: after setSelecot(3),
		// a view that showed red row 3 and is reused for row 7 must be turned back to black.
		if(position == selectID){
			name.setTextColor(Color.RED);
			zuozhe.setTextColor(Color.RED);
		}else{
			name.setTextColor(Color.BLACK);
			zuozhe.setTextColor(Color.BLACK);
		}

		imageLoader.displayImage(model.getThumbImg(), imge, ChildrenZoneAppliction.getInstance()
				.getDisplayImageOptions());
		 
		if (ChildrenZoneAppliction.getInstance().getYuyan()) {
			name.setText(model.getNameZy());
			zuozhe.setText(model.getSignerZy());
		} else {
			name.setText(model.getName());
			zuozhe.setText(model.getSigner());
		}

		// A new listener is attached on every bind and replaces the previous one, so a recycled
		// view always reports its current model and position.
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (holderClick != null) {
					holderClick.onViewClick(v, model, position);
				}
			}
		});
		
		// The callback is the same as the delete button's. Only the view v passed along differs.
		btn_bofang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (holderClick != null) {
					holderClick.onViewClick(v, model, position);
				}
				
			}
		});

		return convertView;
	}
	
	/**
	 * notifyDataSetChanged makes every visible row rebind, so the old red row turns black and the
	 * new one turns red.
	 */
	public void setSelecot(int postion){
		selectID = postion;
		notifyDataSetChanged();
	}

}
