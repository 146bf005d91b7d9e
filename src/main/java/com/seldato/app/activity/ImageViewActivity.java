/*
 * Shows the saved avatar full screen. It decodes the file from Downloadimg.getHeaderPath into the
 * image view and closes on a tap on either the image or its surrounding layout.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldato.app.Rm;
import com.seldato.app.headerimg.Downloadimg;
import com.seldato.app.util.LogUtil;

import java.io.File;

/**
 * 
 * 描述：查看图片界面
 * 
 */
public class ImageViewActivity extends Activity {

	private static final String tag = "ImageViewActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ImageView img;// 图片

	private void initView() {
		try {
			setContentView(Rm.layout.f_activity_imageview);

			LinearLayout img_ll = (LinearLayout) findViewById(Rm.id.img_ll);
			img = (ImageView) findViewById(Rm.id.img);

			// 设置头像
			setHeaderImg();

			// 监听事件
			img_ll.setOnClickListener(mClickListener);
			img.setOnClickListener(mClickListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按钮监听
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				// Both the image and the layout around it close the screen, so a tap anywhere on
				// it dismisses the view.
				if (v.getId() == Rm.id.img_ll) {// 图片布局
					finish();
				} else if (v.getId() == Rm.id.img) {// 图片
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(tag, e);
			}

		}
	};

	/**
	 * 设置头像
	 */
	private void setHeaderImg() {
		// When decoding gives null, the view keeps what the layout defines; any exception is
		// printed and the screen still opens.
		try {
			File picFile = Downloadimg.getHeaderPath(this);
			Uri photoUri = Uri.fromFile(picFile);
			if (null != photoUri) {
				Bitmap bitmap = Downloadimg.decodeUriAsBitmap(photoUri, getApplicationContext());
				LogUtil.i(tag, "bitmap=" + bitmap);
				if (null != bitmap) {
					img.setImageBitmap(bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
