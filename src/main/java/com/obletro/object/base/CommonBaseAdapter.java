/*
 * Generic list adapter that keeps its items in mList and calls notifyDataSetChanged after every
 * mutation so the attached view redraws. Subclasses supply getView. The language flag is copied
 * from the application once, at construction, so later changes to it do not reach existing
 * adapters.
 */
package com.obletro.object.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonBaseAdapter<E> extends BaseAdapter {

	protected Context context;

	protected List<E> mList;
	
	protected ViewHolderClick<E> holderClick;
	
	protected boolean isZangWen;

	public CommonBaseAdapter(Context context) {
		super();
		this.context = context;
		mList = new ArrayList<E>();
		isZangWen = ChildrenZoneAppliction.getInstance().getYuyan();
	}

	@Override
	public int getCount() {
		// Null-safe because replaceList can install a null list.
		return mList == null ? 0 : mList.size();
	}
	
	public List<E> getList() {
		return mList;
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? 0 : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addListAtStart(List<E> list) {
		// Prepends in order: adding [a, b] to [c] gives [a, b, c].
		mList.addAll(0, list);
		notifyDataSetChanged();
	}

	public void replaceBean(int pos, E bean) {
		mList.remove(pos);
		mList.add(pos, bean);
		notifyDataSetChanged();
	}

	public void addListAtEnd(List<E> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public void addListBeanAtStart(E bean) {
		mList.add(0, bean);
		notifyDataSetChanged();
	}
	public void addListBeanAtEnd(E bean) {
		mList.add(bean);
		notifyDataSetChanged();
	}

	public void replaceList(List<E> list) {
		// Keeps the caller's list itself, so later edits to that list change what the adapter
		// shows.
		mList = list;
		notifyDataSetChanged();
	}
	
	//清空数据
	public void removeAll(){
		if(mList!=null){
			mList.clear();
			notifyDataSetChanged();
		}
	}
	
	public void remove(E bean){
		mList.remove(bean);
		notifyDataSetChanged();
	}
	
	public void remove(int pos){
		// A null list or out-of-range position is ignored rather than thrown, unlike replaceBean.
		if(null==mList||pos<0||pos>=mList.size()){
			return;
		}
		mList.remove(pos);
		notifyDataSetChanged();
	}

	protected void startActivity(Intent intent) {
		context.startActivity(intent);
	}
	
	@Override
	public boolean isEmpty() {
		// Always reports non-empty, so an AdapterView never switches to its empty view.
		return false;
	}
	
	public void setHolderClick(ViewHolderClick<E> holderClick) {
		this.holderClick = holderClick;
	}
	
	public interface ViewHolderClick<E> {
		public void onViewClick(View view, E bean, int pos);
	}
}
