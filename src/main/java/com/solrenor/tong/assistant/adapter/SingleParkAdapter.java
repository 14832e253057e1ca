/*
 * Supplies list rows that each show a CheckBox labelled from one Bundle's "name" and "sort"
 * strings, followed by the character 场.
 */
package com.solrenor.tong.assistant.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;

import java.util.List;

public class SingleParkAdapter extends BasicAdapter<Bundle>{

	public SingleParkAdapter(BaseActivity activity, List<Bundle> data) {
		super(activity, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(mActivity, R.layout.item_single_park, null);
		CheckBox cb = v.findViewById(R.id.item_single_park_cb);
		// For name "A" and sort "2" the label is "A2场"; a missing key puts the text "null" in its
		// place, since concatenation turns null into "null".
		String name = mData.get(position).getString("name")+ mData.get(position).getString("sort")+"场";
		cb.setText(name);
		return v;
	}

}
