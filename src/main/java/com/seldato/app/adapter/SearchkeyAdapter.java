/*
 * Shows a list of keyword strings. Tapping a row shows the keyword in a toast and runs a
 * SearchDataTask with the activity, handler and keyword. getView tags each row's click area with
 * its position as an Integer and reads it back in the listener to pick the keyword.
 */
package com.seldato.app.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.asyncTask.SearchDataTask;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.List;

public class SearchkeyAdapter extends BaseAdapter {

	private static final String tag = SearchkeyAdapter.class.getSimpleName();
	private Activity activity;
	private List<String> names;
	private Handler handler;
	/**
	 * Overwritten on every getView call, so these fields only point at the last row bound.
	 */
	private TextView name;
	private LinearLayout searchItemll;

	public SearchkeyAdapter(Activity activity, List<String> names, Handler handler) {
		this.activity = activity;
		this.names = names;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return names.size();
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
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			rowView = inflater.inflate(Rm.layout.f_searchkey_listview_item,
					null);
			// The row stores itself as its tag, so the else branch gets back the same view it was
			// given.
			rowView.setTag(rowView);
		} else {
			rowView = (View) rowView.getTag();
		}
		searchItemll = (LinearLayout) rowView.findViewById(Rm.id.searchItemll);
		name = (TextView) rowView.findViewById(Rm.id.name);
		// The tag is an Integer here, unlike the string tags of the other adapters, and onClick
		// casts it straight back.
		searchItemll.setTag(position);
		searchItemll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int position = (Integer) v.getTag();
					String str = names.get(position);
					ToastCustom.makeText(activity, str, Toast.LENGTH_SHORT).show();
					new SearchDataTask(activity, handler, str).execute();
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		});
		name.setText(names.get(position));
		return rowView;
	}
}
