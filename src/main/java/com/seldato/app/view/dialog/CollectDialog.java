/*
 * Builds a cancelable dialog from the f_dialog_collect layout and wires its three entries to one
 * shared click listener, which picks the target activity by the clicked view's id; any exception,
 * while building or on a click, is logged rather than thrown.
 */
package com.seldato.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obletro.object.ui.activity.music.Shouchang;
import com.obletro.object.ui.activity.video.VideoCollectActivity;
import com.seldato.app.Rm;
import com.seldato.app.activity.CollectActivity;
import com.seldato.app.util.LogUtil;

/**
 * 我的收藏对话框：视频收藏、音乐收藏、软件收藏
 */
public class CollectDialog {

	private static final String tag = CollectDialog.class.getSimpleName();

	/**
	 * 显示收藏选择对话框，选中一项即打开对应的收藏界面并关闭对话框
	 */
	public static void show(final Context context) {
		try {
			final Dialog dialog = new Dialog(context, Rm.style.F_CustomDialog);
			dialog.setCancelable(true);
			dialog.setContentView(Rm.layout.f_dialog_collect);

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Class<?> target;
						if (v.getId() == Rm.id.video) {
							target = VideoCollectActivity.class;
						} else if (v.getId() == Rm.id.music) {
							target = Shouchang.class;
						} else {
							target = CollectActivity.class;
						}
						context.startActivity(new Intent(context, target));
						// Dismissed only after startActivity returns; if starting throws, the
						// catch logs it and the dialog stays open.
						dialog.dismiss();
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			};
			// The same listener instance serves all three entries, so the id check above is what
			// tells them apart.
			dialog.findViewById(Rm.id.video).setOnClickListener(listener);
			dialog.findViewById(Rm.id.music).setOnClickListener(listener);
			dialog.findViewById(Rm.id.software).setOnClickListener(listener);

			dialog.show();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
}
