/*
 * Displays a topic page titled by the "name" extra, whose data is loaded by TopicHomeDataTask
 * using the "id" extra. Back and title both close the page. Search opens SearchActivity with no
 * extras, so there its searchType is null and no initial search runs.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.TopicHomeDataTask;
import com.seldato.app.util.LogUtil;

public class TopicHomeActivity extends Activity {
	private static final String tag = TopicHomeActivity.class.getSimpleName();
    private String id_2;
    private String name;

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
	
	/**
	 * Must run before initView, which reads name and id_2.
	 */
	private void initData() {
		try {
			id_2=getIntent().getStringExtra("id");
			name=getIntent().getStringExtra("name");
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (v.getId() == Rm.id.back) {
					finish();
				} else if (v.getId() == Rm.id.title) {
					finish();
				} else if (v.getId() == Rm.id.search) {
					Intent intent = new Intent(TopicHomeActivity.this, SearchActivity.class);
					startActivity(intent);
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};
	private void initView() {
		try {
			setContentView(Rm.layout.f_activity_topichome);

			ImageView back = (ImageView) findViewById(Rm.id.back);
			TextView title= (TextView) findViewById(Rm.id.title);
			ImageView search = (ImageView) findViewById(Rm.id.search);
			
			title.setText(name);
			
			back.setOnClickListener(mClickListener);
	        title.setOnClickListener(mClickListener);
            search.setOnClickListener(mClickListener);
			
            // Started last, after the layout and listeners are in place.
            new TopicHomeDataTask(this,1,id_2).execute();

		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

}
