/*
 * Inflates a fixed home-screen header layout into this LinearLayout at full width and content
 * height, aligned to the bottom, with no data or listeners attached.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.seldato.app.Rm;

/**
 * 首页headerView
 */
public class TopicHomeListViewHeader extends LinearLayout {

    private static final String tag = TopicHomeListViewHeader.class.getSimpleName();

    private LinearLayout mContainer;

    public TopicHomeListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicHomeListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 初始化view
     *
     * @param context
     */
    private void initView(Context context) {
        // Because the layout is inflated with a null root, its XML root params are ignored and
        // these params decide its size inside this view.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        //实例LinearLayout容器对象
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(Rm.layout.f_topichome_listview_header, null);

        //添加View
        this.addView(mContainer, lp);
        //设置重力靠底
        this.setGravity(Gravity.BOTTOM);

    }

}
