/*
 * Backs a list view with a list of T: row count and items come from the list, row ids are
 * positions, and getView reuses a recycled row or inflates a new one before a subclass fills it.
 */
package com.vellalor.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的通用适配器：每项用同一个布局，由子类填数据
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	private final int layoutId;
	private List<T> list;

	public MyBaseAdapter(Context context, int layoutId, List<T> list) {
		this.context = context;
		this.layoutId = layoutId;
		// A null list is replaced by an empty one here and in setList, so getCount never runs on
		// null.
		this.list = list == null ? new ArrayList<T>() : list;
	}

	protected abstract void initialData(int position, View converView, ViewGroup viewgroup);

	public List<T> getList() {
		return list;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must.
	 */
	public void setList(List<T> list) {
		this.list = list == null ? new ArrayList<T>() : list;
	}

	public void removeAll() {
		// Clears the very list object that was passed in, then redraws.
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		// Recycled rows keep the previous item's content, so initialData must set every view it
		// uses.
		initialData(position, convertView, parent);
		return convertView;
	}
}
