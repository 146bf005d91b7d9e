/*
 * Builds each row of a recommended-video list: it reuses or inflates the row view, shows a hot or
 * new badge, a view count and a localized name, and starts loading the cover image. Rows are bound
 * from mList by position, and the ImageLoader and the display options both come from the
 * application singleton.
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
import com.obletro.object.model.VideoGuessModel;
import com.obletro.object.util.YuYanUtils;
import com.obletro.object.widget.DataTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;

/**
 * @Description : 动态画面 - 猜你喜欢适配器
 *
 */
public class VideoGuessAdapter extends CommonBaseAdapter<VideoGuessModel> {
    /**
     * Fetched from the application singleton when the adapter is constructed, so that instance
     * must exist before any adapter is created.
     */
    private ImageLoader imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;

    public VideoGuessAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoGuessModel model = mList.get(position);
        // A recycled view is reused as it is, so each branch below sets its widget state again and
        // nothing is left over from the row it showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_of_video_guess, null);
        }

        // 控件的绑定
        ImageView imgIsHot = BaseViewHolder.get(convertView, R.id.img_is_hot);
        ImageView imgVideo = BaseViewHolder.get(convertView, R.id.img_video_guess);
        TextView tvClick = BaseViewHolder.get(convertView, R.id.tv_click);
        TextView tvName = BaseViewHolder.get(convertView, R.id.tv_video_guess_name);

        // 设置静态文本字号
        YuYanUtils.setTextView(context, tvName, 22);
        YuYanUtils.setTextView(context, tvClick, 18);

        // 是否热门
        String isHot = model.getHotMark();
        String isNews = model.getNewMark();
        // The hot mark wins when both marks are Y; INVISIBLE rather than GONE keeps the badge's
        // space, so the row layout does not shift.
        if (!TextUtils.isEmpty(isHot) && isHot.equals("Y")) {
            imgIsHot.setImageResource(R.drawable.the_hot_icon);
            imgIsHot.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(isNews) && isNews.equals("Y")) {
            imgIsHot.setImageResource(R.drawable.the_latest_icon);
            imgIsHot.setVisibility(View.VISIBLE);
        } else {
            imgIsHot.setVisibility(View.INVISIBLE);
        }

        // 点击量
        int hit = model.getHit() + model.getAdjustHit();
        // The count is hit plus adjustHit, and from 10000 up it is shown in units of ten thousand.
        // For example, 12345 passes 1.2345 to DataTools.round with scale 2 and half-up mode, and
        // the Double is appended in its default string form before the unit string.
        Double formattedHit = 0.0;
        if (hit >= 10000) {
            formattedHit = DataTools.round(hit / 10000.0, 2, BigDecimal.ROUND_HALF_UP);
            if (isZangWen) {
                tvClick.setText(formattedHit + context.getString(R.string.wan_tw));
            } else {
                tvClick.setText(formattedHit + context.getString(R.string.wan));
            }
        } else {
            tvClick.setText(hit + "");
        }

        // 视频名称
        if (isZangWen) {
            tvName.setText(model.getNameZy() + "");
        } else {
            tvName.setText(model.getName() + "");
        }

        // 视频图片
        imageLoader.displayImage(model.getImgUrl(), imgVideo, ChildrenZoneAppliction.getInstance().getDisplayImageOptions());

        return convertView;
    }
}
