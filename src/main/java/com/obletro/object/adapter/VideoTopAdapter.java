/*
 * Builds each row of a ranking list of videos, showing a hot or new badge, a collected icon, a
 * view count, a localized name and the cover image. On each bind it looks up the row's avId in the
 * local FinalDb store to choose the collected icon, so that query runs once per displayed row. The
 * image loader and the database handle are both taken from the application singleton when the
 * adapter is created.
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
import com.obletro.object.db.FinalDb;
import com.obletro.object.model.VideoModel;
import com.obletro.object.model.VideoTopModel;
import com.obletro.object.util.YuYanUtils;
import com.obletro.object.widget.DataTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

/**
 * @Description : 动态画面 - 排行榜<-主题内容适配器
 *
 */
public class VideoTopAdapter extends CommonBaseAdapter<VideoTopModel> {
    private ImageLoader imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;
    private FinalDb finalDb = ChildrenZoneAppliction.getInstance().getFinalDb();

    public VideoTopAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoTopModel model = mList.get(position);
        // Recycled views keep their old widget state, which is why each badge, icon and text below
        // is set on every branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_of_video_top, null);
        }

        // 控件的绑定
        ImageView imgIsHot = BaseViewHolder.get(convertView, R.id.img_is_hot);
        ImageView imgVideo = BaseViewHolder.get(convertView, R.id.img_video_top);
        ImageView imgIsCollect = BaseViewHolder.get(convertView, R.id.img_is_collect);
        TextView tvClick = BaseViewHolder.get(convertView, R.id.tv_click);
        TextView tvName = BaseViewHolder.get(convertView, R.id.tv_video_name);

        // 设置静态文本字号
        YuYanUtils.setTextView(context, tvName, 22);
        YuYanUtils.setTextView(context, tvClick, 18);

        // 热门显示热门ICON，最新显示最新ICON，否则不显示
        String isHot = model.getHotMark();
        String isNews = model.getNewMark();
        // Hot takes priority over new; INVISIBLE keeps the badge's space reserved.
        if (!TextUtils.isEmpty(isHot) && isHot.equals("Y")) {
            imgIsHot.setImageResource(R.drawable.the_hot_icon);
            imgIsHot.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(isNews) && isNews.equals("Y")) {
            imgIsHot.setImageResource(R.drawable.the_latest_icon);
            imgIsHot.setVisibility(View.VISIBLE);
        } else {
            imgIsHot.setVisibility(View.INVISIBLE);
        }

        // 如果是存在收藏
        List<VideoModel> list = finalDb.findAllByWhere(VideoModel.class, "Id = '" + String.valueOf(model.getAvId()).replace("'", "''") + "'");
        // A null or empty result means the video is not stored, and only the first match is read.
        // The collected icon appears only when the stored record says it is collected.
        if ((list != null) && (list.size() > 0)) {
            VideoModel videoModel = list.get(0);
            if (videoModel.isCollect()) {
                imgIsCollect.setImageResource(R.drawable.video_is_collect_yes);
            } else {
                imgIsCollect.setImageResource(R.drawable.video_is_collect_no);
            }
        } else {
            imgIsCollect.setImageResource(R.drawable.video_is_collect_no);
        }

        // 点击量
        int hit = model.getHit() + model.getAdjustHit();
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
            // Appending an empty string turns the name into text for setText; isZangWen picks
            // getNameZy over getName.
            tvName.setText(model.getNameZy() + "");
        } else {
            tvName.setText(model.getName() + "");
        }

        // 视频图片
        imageLoader.displayImage(model.getImgUrl(), imgVideo, ChildrenZoneAppliction.getInstance().getDisplayImageOptions());

        return convertView;
    }
}
