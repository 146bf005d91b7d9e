/*
 * Lists share targets and sends the constructor's text to the one tapped. Each target is a map
 * with "icon", "appName", "packageName" and "className" keys. getView binds the icon and name
 * through a cached ListItemView and tags the row with its position as a string. The click listener
 * parses that back, aims a text/plain ACTION_SEND intent at that package and class, starts it, and
 * then closes the given dialog.
 */
package com.seldato.app.adapter;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.util.LogUtil;

import java.util.List;
import java.util.Map;

public class ShareListviewAdapter extends BaseAdapter {

	private static final String tag = ShareListviewAdapter.class.getSimpleName();
	private Context context;
	private LayoutInflater listContainer;
	private ListItemView listItemView;
	private List<Map<String, Object>> lists;
	private Dialog dialog;
	private String text;

	public ShareListviewAdapter(Context context, List<Map<String, Object>> lists,Dialog dialog,String text) {
		listContainer = LayoutInflater.from(context);
		this.context = context;
		this.lists = lists;
		this.dialog = dialog;
		this.text = text;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(Rm.layout.f_share_listview_item, null);
				listItemView.itemLinearLayout = (LinearLayout) convertView.findViewById(Rm.id.itemLinearLayout);
				listItemView.icon = (ImageView) convertView.findViewById(Rm.id.icon);
				listItemView.name = (TextView) convertView.findViewById(Rm.id.name);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// Map values are cast directly. A value of the wrong type throws ClassCastException,
			// which the outer catch logs.
			listItemView.icon.setImageDrawable((Drawable) lists.get(position).get("icon"));
			listItemView.name.setText((String) lists.get(position).get("appName"));

			// The position is kept as a string, e.g. "3", and Integer.valueOf turns it back into 3
			// on click.
			listItemView.itemLinearLayout.setTag("" + position);
			listItemView.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int position = Integer.valueOf((String) v.getTag());
						LogUtil.i(tag, "position=" + position);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, text);
						intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
						// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called
						// from a context that is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The explicit component sends the intent straight to that app's activity,
						// without a chooser.
						intent.setComponent(new ComponentName((String) lists.get(position).get("packageName"),
								(String) lists.get(position).get("className")));
						context.startActivity(intent);
						// A null dialog is allowed; the intent still starts, and there is just
						// nothing to close.
						if(dialog != null){
							dialog.dismiss();
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			return convertView;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		// Reached only when binding threw an exception.
		return convertView;
	}

	/**
	 * Holds one row's child views, found once at inflation and stored as the row's tag.
	 */
	public final class ListItemView { // 自定义控件集合
		public LinearLayout itemLinearLayout;
		public ImageView icon;
		public TextView name;
	}

}
