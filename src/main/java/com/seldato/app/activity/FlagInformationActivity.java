/*
 * Shows an information list page whose title comes from the flag intent extra and whose data is
 * loaded by FlagInformationDataTask. onCreate reads the extra in initData before initView uses it;
 * the click listener only closes the page from back or title, as no search view is looked up here.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.FlagInformationDataTask;
import com.seldato.app.util.LogUtil;

/**
 * 资讯界面
 */
public class FlagInformationActivity extends Activity {

	private static final String tag = FlagInformationActivity.class
			.getSimpleName();

	private String flag;

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				if (v.getId() == Rm.id.back) {
					FlagInformationActivity.this.finish();
				} else if (v.getId() == Rm.id.title) {
					FlagInformationActivity.this.finish();
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}

		}
	};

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
			// Holds "1", "2" or "3" when set; null if the extra is absent.
			flag = getIntent().getStringExtra("flag");// 1 2 3
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private void initView() {
		try {
			setContentView(Rm.layout.f_activity_flaginformation);

			ImageView back = (ImageView) this.findViewById(Rm.id.back);
			TextView title = (TextView) this.findViewById(Rm.id.title);

			// Values "1" to "3" map to text_122, text_123 and text_124; other values leave the
			// layout title unchanged.
			if ("1".equals(flag)) {
				title.setText(Rm.string.text_122);
			} else if ("2".equals(flag)) {
				title.setText(Rm.string.text_123);
			} else if ("3".equals(flag)) {
				title.setText(Rm.string.text_124);
			}

			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);

			// Started with the fixed value 1 and the same flag, whether or not a title matched.
			new FlagInformationDataTask(this, 1, flag).execute();

		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
}
