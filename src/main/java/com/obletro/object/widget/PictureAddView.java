/*
 * A GridView for adding pictures, laid out as three columns with 8dp horizontal and vertical gaps
 * converted to pixels, plus a transparent selector. Each of the three constructors runs initView
 * after the superclass constructor, so the same setup applies whether the view is built in code or
 * inflated from XML. setMaxPictureCount stores a limit that starts at 8.
 */
package com.obletro.object.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obletro.object.util.MeasureUtils;

/**
 * 添加图片控件
 */
public final class PictureAddView extends GridView {
    /**
     * 当前view
     */
    private PictureAddView mView;
    /**
     * 最大的添加数量
     */
    private int mMaxCount = 8;
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
        }
    };

    public PictureAddView(Context context) {
        super(context);
        initView();
    }

    public PictureAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PictureAddView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        mView = this;
        resetGridView();
        setOnItemClickListener(itemClickListener);
    }

    /**
     * Because this runs after the superclass has read the XML attributes, these values override
     * any column count or spacing given there.
     */
    private void resetGridView() {
        setNumColumns(3);
        setHorizontalSpacing(
                MeasureUtils.dp2px(getContext(), 8));
        setVerticalSpacing(
                MeasureUtils.dp2px(getContext(), 8));
        setSelector(android.R.color.transparent);
    }

    public void setMaxPictureCount(int maxCount) {
        mMaxCount = maxCount;
    }


}
