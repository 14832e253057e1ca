/*
 * Supplies list rows that each show a CheckBox labelled with the "name" string of one Bundle from
 * the adapter's data list.
 */
package com.solrenor.tong.assistant.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;

import java.util.List;

public class EventListAdapter extends BasicAdapter<Bundle>{
	public EventListAdapter(BaseActivity activity, List<Bundle> data) {
		super(activity, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(mActivity, R.layout.item_event_list, null);
		CheckBox mCb = v.findViewById(R.id.item_event_list_cb);
		// Bundle.getString returns null when there is no "name" key, and the box then shows no
		// text.
		mCb.setText(mData.get(position).getString("name"));
		return v;
	}

}
