/*
 * Shows a feedback form with contact and content fields and a send button. initView inflates the
 * layout, sets the title text and attaches one shared click listener to back, title and send. On
 * send, the listener checks that both fields are non-empty and then starts FeedbackTask with the
 * two strings; back or title closes the screen.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.FeedbackTask;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

/**
 * 反馈界面
 */
public class FeedbackActivity extends Activity {

	private static final String tag = FeedbackActivity.class.getSimpleName();
    private EditText contact;
    private EditText content;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			initView();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
    }

	/**
	 * Shared by back, title and send; it dispatches on the clicked view's id, and back and title
	 * both finish the activity.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				if (v.getId() == Rm.id.back) {
					// 返回键
					FeedbackActivity.this.finish();
				} else if (v.getId() == Rm.id.title) {
					FeedbackActivity.this.finish();
				} else if (v.getId() == Rm.id.send) {
					// 发送
					// 判断必填是否为空
					// 个人信息联系方式，反馈内容不能为空
					String contactStr = contact.getText().toString();
					String contentStr = content.getText().toString();

					// Content is checked before contact, so with both empty only the text_20 toast
					// appears; the test compares against the empty string only, so text made of
					// spaces passes.
					if ("".equals(contentStr)) {
						ToastCustom.makeText(FeedbackActivity.this.getApplicationContext(),
								Rm.string.text_20, Toast.LENGTH_SHORT).show();
					} else if ("".equals(contactStr)) {
                        ToastCustom.makeText(FeedbackActivity.this.getApplicationContext(),
								Rm.string.text_21, Toast.LENGTH_SHORT).show();
					} else {
						// The task gets the field texts read again from the EditTexts, which match
						// contactStr and contentStr at this point.
						new FeedbackTask(FeedbackActivity.this, contact.getText()
								.toString(), content.getText().toString()).execute();
					}

				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}

		}
	};

	private void initView() {
		try {
			setContentView(Rm.layout.f_activity_feedback);

			ImageView back = (ImageView) this.findViewById(Rm.id.back);
			TextView title = (TextView) this.findViewById(Rm.id.title);
            TextView send = (TextView) this.findViewById(Rm.id.send);
            // contact and content are kept as fields because the click listener reads them at send
            // time.
            contact = (EditText) findViewById(Rm.id.contact);
            content = (EditText) findViewById(Rm.id.content);

            title.setText(Rm.string.text_19);
			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
            send.setOnClickListener(mClickListener);
        } catch (Exception e) {
			LogUtil.e(tag, e);
		}
    }
}
