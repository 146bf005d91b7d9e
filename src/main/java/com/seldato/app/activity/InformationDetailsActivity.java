/*
 * Detail screen for one item. It reads the "id" extra, makes the back arrow and the title close
 * the screen, and starts InformationDetailsDataTask with this activity and the id to load the
 * content.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.InformationDetailsDataTask;
import com.seldato.app.util.LogUtil;

/**
 * 
 * 描述：信息详情
 * 
 */
public class InformationDetailsActivity extends Activity {

	private static final String tag = InformationDetailsActivity.class.getSimpleName();

	private String id;// id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			initData();
			initView();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}

	}

	private void initData() {

		try {
			// 获取上个界面传递过来的数据
			Intent intent = getIntent();
			// Null if the caller sent no id; it is passed to the task unchanged.
			id = intent.getStringExtra("id");
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private ImageView back;// 返回
	private TextView title;// 标题

	private void initView() {

		try {
			setContentView(Rm.layout.f_activity_information_details);

			back = (ImageView) findViewById(Rm.id.back);
			title = (TextView) findViewById(Rm.id.title);

			// 监听
			back.setOnClickListener(mOnClickListener);
			title.setOnClickListener(mOnClickListener);

			// 执行
			new InformationDetailsDataTask(this, this.id).execute();

		} catch (Exception e) {
			LogUtil.e(tag, e);
		}

	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (v.getId() == Rm.id.back) {// 返回
					finish();
				} else if (v.getId() == Rm.id.title) {// 标题
					finish();
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};
}
