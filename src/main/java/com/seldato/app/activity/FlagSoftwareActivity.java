/*
 * Shows a software list page titled by the softwareFlag intent extra, with data loaded by
 * FlagSoftwareDataTask. initData runs first so initView can use Flag for the title and the task
 * argument. The click listener closes the screen from back or title and opens SearchActivity from
 * search.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.FlagSoftwareDataTask;
import com.seldato.app.util.LogUtil;

/**
 * 软件榜单子页
 */
public class FlagSoftwareActivity extends Activity {

	private static final String tag = FlagSoftwareActivity.class.getSimpleName();
	private String Flag;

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
			// Expected "1", "2" or "3"; null when the extra is missing, which the literal-first
			// equals checks tolerate.
			Flag = getIntent().getStringExtra("softwareFlag");// 1 2 3
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private void initView() {
		try {
			setContentView(Rm.layout.f_activity_flagsoftware);

			ImageView back = (ImageView) this.findViewById(Rm.id.back);
			TextView title = (TextView) this.findViewById(Rm.id.title);
			ImageView search = (ImageView) this.findViewById(Rm.id.search);

			// For example "2" sets text_30; values outside "1" to "3" keep whatever title the
			// layout defines.
			if ("1".equals(Flag)) {
				title.setText(Rm.string.text_29);
			} else if ("2".equals(Flag)) {
				title.setText(Rm.string.text_30);
			} else if ("3".equals(Flag)) {
				title.setText(Rm.string.text_31);
			}

			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
			search.setOnClickListener(mClickListener);

			// Started after the listeners are attached, passing the fixed value 1 together with
			// Flag unchanged.
			new FlagSoftwareDataTask(this, 1, Flag).execute();

		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		// Back and title both finish; search launches SearchActivity without finishing this
		// activity.
		public void onClick(View v) {
			try {
				if (v.getId() == Rm.id.back) {
					FlagSoftwareActivity.this.finish();
				} else if (v.getId() == Rm.id.title) {
					FlagSoftwareActivity.this.finish();
				} else if (v.getId() == Rm.id.search) {
					Intent intent = new Intent(FlagSoftwareActivity.this,SearchActivity.class);
					FlagSoftwareActivity.this.startActivity(intent);
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}

		}
	};
}
