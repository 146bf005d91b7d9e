/*
 * Shows a home sub-list page chosen by the homeFlag intent extra, with its title picked from that
 * value and its data loaded by FlagHomeDataTask. initData must run before initView, since initView
 * uses ranklistFlag both for the title and as the task argument. A single click listener closes
 * the activity from back or title and opens SearchActivity from search.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.FlagHomeDataTask;
import com.seldato.app.util.LogUtil;

/**
 * 首页子页
 */
public class FlagHomeActivity extends Activity {

    private static final String tag = FlagHomeActivity.class.getSimpleName();
    private String ranklistFlag;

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
            // Null when the intent carries no homeFlag extra; the checks below call equals on the
            // literal, so a null value just matches none of them.
            ranklistFlag = getIntent().getStringExtra("homeFlag");
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
    }

    private void initView() {
        try {
            setContentView(Rm.layout.f_activity_flaghome);

            ImageView back = (ImageView) this.findViewById(Rm.id.back);
            TextView title = (TextView) this.findViewById(Rm.id.title);
            ImageView search = (ImageView) this.findViewById(Rm.id.search);

            // Each of "e", "h", "c" and "n" selects one of text_25 to text_28, for example "c"
            // sets text_27; any other value keeps the layout's title.
            if ("e".equals(ranklistFlag)) {
                title.setText(Rm.string.text_25);
            } else if ("h".equals(ranklistFlag)) {
                title.setText(Rm.string.text_26);
            } else if ("c".equals(ranklistFlag)) {
                title.setText(Rm.string.text_27);
            } else if ("n".equals(ranklistFlag)) {
                title.setText(Rm.string.text_28);
            }

            back.setOnClickListener(mClickListener);
            title.setOnClickListener(mClickListener);
            search.setOnClickListener(mClickListener);

            // Runs after the listeners are set, with the fixed value 1 and the raw ranklistFlag,
            // even when no title branch matched.
            new FlagHomeDataTask(this, 1, ranklistFlag).execute();
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        // Dispatches on the view id; back and title both finish, while search starts
        // SearchActivity and leaves this screen on the back stack.
        public void onClick(View v) {
            try {
                if (v.getId() == Rm.id.back) {
                    FlagHomeActivity.this.finish();
                } else if (v.getId() == Rm.id.title) {
                    FlagHomeActivity.this.finish();
                } else if (v.getId() == Rm.id.search) {
                    Intent intent = new Intent(FlagHomeActivity.this, SearchActivity.class);
                    FlagHomeActivity.this.startActivity(intent);
                }
            } catch (Exception e) {
                LogUtil.e(tag, e);
            }

        }
    };
}
