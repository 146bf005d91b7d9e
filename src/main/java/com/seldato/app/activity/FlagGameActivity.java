/*
 * Shows a game list page whose title depends on the gameFlag intent extra and whose data is loaded
 * by FlagGameDataTask. onCreate calls initData before initView because initView reads Flag to pick
 * the title and to pass it to the task. One click listener finishes the screen from back or title
 * and opens SearchActivity from search.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.FlagGameDataTask;
import com.seldato.app.util.LogUtil;

/**
 * 游戏榜单子页
 */
public class FlagGameActivity extends Activity {

	private static final String tag = FlagGameActivity.class.getSimpleName();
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
			// Expected values are "1", "2" or "3"; a missing extra leaves Flag null.
			Flag = getIntent().getStringExtra("gameFlag");//1 2 3
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private void initView() {
		try {
			setContentView(Rm.layout.f_activity_flaggame);
			
			ImageView back = (ImageView) this.findViewById(Rm.id.back);
			TextView title = (TextView) this.findViewById(Rm.id.title);
			ImageView search= (ImageView) this.findViewById(Rm.id.search);

			// Only "1", "2" and "3" set a title (text_22 to text_24); any other value, null
			// included, keeps the layout's title while the task still starts with that value.
			if ("1".equals(Flag)) {
				title.setText(Rm.string.text_22);
			} else if ("2".equals(Flag)) {
				title.setText(Rm.string.text_23);
			} else if ("3".equals(Flag)) {
				title.setText(Rm.string.text_24);
			}
			
			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
            search.setOnClickListener(mClickListener);
            // Started once per initView, with the fixed value 1 and the same Flag used for the
            // title.
            new FlagGameDataTask(this, 1, Flag).execute();

		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				if (v.getId() == Rm.id.back) {
					FlagGameActivity.this.finish();
				} else if (v.getId() == Rm.id.title) {
					FlagGameActivity.this.finish();
				}else if (v.getId() == Rm.id.search) {
					Intent intent = new Intent(FlagGameActivity.this,SearchActivity.class);
					FlagGameActivity.this.startActivity(intent);
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}

		}
	};
}
