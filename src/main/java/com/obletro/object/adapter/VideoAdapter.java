/*
 * Binds video rows from VideoModel items: a badge icon, a cover image loaded through the
 * application's image loader, and name and remarks text. The badge is chosen from the hot and new
 * marks. The text language follows the inherited isZangWen field, not the application's getYuyan()
 * flag. The adapter attaches no click listeners, so row clicks are handled outside it.
 */
package com.obletro.object.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenia.app.R;
import com.obletro.object.base.BaseViewHolder;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.base.CommonBaseAdapter;
import com.obletro.object.model.VideoModel;
import com.obletro.object.util.YuYanUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description 视频列表
 */
public class VideoAdapter extends CommonBaseAdapter<VideoModel> {

	private ImageLoader imageLoader;

	public VideoAdapter(Context context) {
		super(context);
		imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoModel model = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_of_video, null);
		}
		ImageView imgIsHot = BaseViewHolder.get(convertView, R.id.img_is_hot);
		ImageView imgVideo = BaseViewHolder.get(convertView, R.id.img_video);
		TextView tvRemarks = BaseViewHolder.get(convertView, R.id.tv_remarks);
		TextView tvName = BaseViewHolder.get(convertView, R.id.tv_name);
		YuYanUtils.setTextView(context, tvName, 22);
		YuYanUtils.setTextView(context, tvRemarks, 18);
		String isHot = model.getHotMark();
		String isNew = model.getNewMark();
		// The hot mark wins over the new mark: a row with both set to Y shows only the hot icon.
		// INVISIBLE rather than GONE keeps the icon's space, so rows with and without a badge line
		// up.
		if (!TextUtils.isEmpty(isHot) && isHot.equals("Y")) {
			imgIsHot.setImageResource(R.drawable.the_hot_icon);
			imgIsHot.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(isNew) && isNew.equals("Y")) {
			imgIsHot.setImageResource(R.drawable.the_latest_icon);
			imgIsHot.setVisibility(View.VISIBLE);
		} else {
			imgIsHot.setVisibility(View.INVISIBLE);
		}
		// isZangWen is an inherited field and is read per bind, so it must be set before the list
		// is drawn.
		if (isZangWen) {
			// Concatenating with an empty string turns a null value into the text null instead of
			// passing null to setText.
			tvName.setText(""+ model.getNameZy());
			tvRemarks.setText(""+ model.getScreensZy());
		} else {
			tvName.setText(""+ model.getName());
			tvRemarks.setText(""+ model.getScreens());
		}
		imageLoader.displayImage(model.getImgUrl(), imgVideo, ChildrenZoneAppliction.getInstance()
				.getDisplayImageOptions());
		return convertView;
	}
}
