/*
 * Header view for a list that inflates f_flaginformation_listview_header and fills its icon and
 * text whenever FlagInformationDataTask delivers new values. initView looks up both child views
 * first and only then registers the callback, so the fields are assigned before any update can use
 * them.
 */
package com.seldato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.FlagInformationDataTask;
import com.seldato.app.imgCache.ImgCache;

/**
 * 顶部listview
 */
public class FlagInformationListViewHeader extends LinearLayout {
	
	private LinearLayout mContainer;
	private ImageView icon;
	private TextView content;
	
	public FlagInformationListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public FlagInformationListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mContainer = (LinearLayout)LayoutInflater.from(context).inflate(Rm.layout.f_flaginformation_listview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
		
		icon = (ImageView) mContainer.findViewById(Rm.id.icon);
		content = (TextView) mContainer.findViewById(Rm.id.content);
		
		// The callback's parameters shadow the icon and content fields, hence the outer-class
		// qualifiers. The image is loaded from the icon string through the shared ImgCache loader,
		// using the icon display options built with f_information_bg_3, and any failure is printed
		// and swallowed.
		FlagInformationDataTask.setHeaderListener(new FlagInformationDataTask.HeaderListener() {
			@Override
			public void update(String icon, String content) {
				try {
					ImgCache.getImageLoader().displayImage(icon, FlagInformationListViewHeader.this.icon, ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_information_bg_3));
					FlagInformationListViewHeader.this.content.setText(content);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
