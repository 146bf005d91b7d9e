/*
 * Builds each row of an album's music list, with a name, a play area, a More button and an
 * expandable panel that holds add, share and collect actions. A position-keyed map remembers which
 * rows have the panel open; replaceList swaps the data and resets each index to collapsed, and the
 * More button toggles one entry. Every clickable part forwards the clicked view, its model and its
 * position to holderClick when one is set, so the caller tells the actions apart by the view.
 */
package com.obletro.object.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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
 * @Description : 音乐界面 - 专辑界面 - 音乐列表 adapter
 *
 */
public class ZhuanjiMusicListAdapter extends CommonBaseAdapter<MusicModle> {

    /**
     * Maps a list position to whether that row's action panel is expanded; initData fills it with
     * false and the More button updates it.
     */
    private HashMap<Integer, Boolean> map = new HashMap<>();
    /**
     * Used only as a scratch value for the More button's toggle; the map holds the state for each
     * row.
     */
    private boolean isShow = false;

    public ZhuanjiMusicListAdapter(Context context) {
        super(context);
    }

    /**
     * Puts false for indexes 0 to size minus one without clearing the map, so keys left over from
     * a longer earlier list keep their old values.
     */
    private void initData() {
        for (int i = 0; i < mList.size(); i++) {
            map.put(i, false);
        }
    }

    @Override
    public void replaceList(List<MusicModle> list) {
        this.mList = list;
        notifyDataSetChanged();
        initData();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MusicModle model = mList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_of_muzic_zhuji_muzic, null);
        }
        //音乐标签的图标
        final ImageView view = BaseViewHolder.get(convertView, R.id.zhuji_tinjai);
        //音乐名称
        final TextView name = BaseViewHolder.get(convertView, R.id.zhuji_name);

        // 字体和字号的设置
        YuYanUtils.setTextView(context, name, 22);

        final ImageView genduo = BaseViewHolder.get(convertView, R.id.zhuji_gengduo);
        final LinearLayout linearLayout = BaseViewHolder.get(convertView, R.id.zhuanji_muzic_bofang);
        final LinearLayout linaer = BaseViewHolder.get(convertView, R.id.item_zhuji_music_linear);//item -linear
        final LinearLayout tianjia_1 = BaseViewHolder.get(convertView, R.id.linear_tiajia);//添加linear
        final LinearLayout fenxiang = BaseViewHolder.get(convertView, R.id.linear_fenxiang);//分享linear
        final LinearLayout shouchang = BaseViewHolder.get(convertView, R.id.linear_shouchang);//收藏linear

        // 操作按钮的文字控件
        final TextView tianjia_1_1 = (TextView) tianjia_1.findViewById(R.id.tianjia);
        final TextView fenxiang_1 = (TextView) fenxiang.findViewById(R.id.fenxiang);
        final TextView shouchang_1 = (TextView) shouchang.findViewById(R.id.shouchang);

        // 字体和字号的设置
        YuYanUtils.setTextView(context, tianjia_1_1, 22);
        YuYanUtils.setTextView(context, fenxiang_1, 22);
        YuYanUtils.setTextView(context, shouchang_1, 22);
        // When yuYan is true, the _tw string variants are used for the three action labels, and
        // getNameZy is used later for the song name.
        boolean yuYan = ChildrenZoneAppliction.getInstance().getYuyan();

        if (yuYan) {
            tianjia_1_1.setText(context.getString(R.string.tianjia_tw));
            fenxiang_1.setText(context.getString(R.string.fenxiang_tw));
            shouchang_1.setText(context.getString(R.string.shouchang_tw));
        } else {
            tianjia_1_1.setText(context.getString(R.string.tianjia));
            fenxiang_1.setText(context.getString(R.string.fenxiang));
            shouchang_1.setText(context.getString(R.string.shouchang));
        }

        // The null check avoids unboxing a missing entry; a position with no entry leaves the
        // panel visibility as the reused view had it.
        if (map.get(position) != null) {
            if (map.get(position)) {
                linaer.setVisibility(View.VISIBLE);
            } else {
                linaer.setVisibility(View.GONE);
            }
        }

        // Listeners are replaced on every bind, so each one captures this row's final model and
        // position rather than those of the row the view showed before.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holderClick != null) {
                    holderClick.onViewClick(v, model, position);
                }
            }
        });

        boolean yuyan = ChildrenZoneAppliction.getInstance().getYuyan();
        //判断 当前语言种类，显示音乐名
        if (yuyan) {
            name.setText(model.getNameZy());
        } else {
            name.setText(model.getName());
        }
        //更多按钮的点击监听
        genduo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 按当前行的展开状态切换
                if (Boolean.TRUE.equals(map.get(position))) {
                    isShow = false;
                    linaer.setVisibility(View.GONE);

                } else {
                    isShow = true;
                    linaer.setVisibility(View.VISIBLE);

                }
                map.put(position, isShow);

                // The toggle is done before forwarding, so the panel is already shown or hidden
                // when holderClick runs.
                if (holderClick != null) {
                    holderClick.onViewClick(v, model, position);
                }
            }
        });
        //添加音乐列表的按钮点击监听
        tianjia_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holderClick != null) {
                    holderClick.onViewClick(v, model, position);
                }
            }
        });
        //分享音乐列表的按钮点击监听
        fenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holderClick != null) {
                    holderClick.onViewClick(v, model, position);
                }
            }
        });
        //收藏音乐列表的按钮点击监听
        shouchang.setOnClickListener(new View.OnClickListener() {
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
