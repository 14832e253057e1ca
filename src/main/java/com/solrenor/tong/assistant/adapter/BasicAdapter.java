/*
 * Base list adapter that reads count, item and id from the given list, so subclasses only supply
 * getView.
 */
package com.solrenor.tong.assistant.adapter;

import android.widget.BaseAdapter;

import com.solrenor.tong.assistant.BaseActivity;

import java.util.List;

/**
 * 列表适配器的父类，子类只需实现getView
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
	protected BaseActivity mActivity;
	protected List<T> mData;

	public BasicAdapter(BaseActivity activity, List<T> data) {
		this.mActivity = activity;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}
}
