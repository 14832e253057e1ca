/*
 * Lets the user pick up to four players. A list on the left shows the available players plus a
 * trailing add row, and a bar on the right holds the chosen ones. Tapping a list row moves its
 * Bundle out of the list data into the bar and mPlayerList, and tapping a bar item's delete button
 * moves it back to the front of the list. setData must run before addPlayer or any click, because
 * both rely on mData and the adapter.
 */
package com.solrenor.tong.assistant.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectView extends FrameLayout implements AdapterView.OnItemClickListener, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

	private ListView mLeftLv;
	private LinearLayout mRightLL;
	/**
	 * The list is held by reference, so moves between the list and the bar also change the
	 * caller's list.
	 */
	private List<Bundle> mData;
	private LeftListAdapter mAdapter;
	private float dp;
	private BaseActivity mActivity;
	private int mRightLLHeight;
	private OnAddItemListener mOnAddItemListener;
	private List<Bundle> mPlayerList;

	public void setOnAddItemListener(OnAddItemListener listener) {
		this.mOnAddItemListener = listener;
	}

	public SelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SelectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectView(Context context) {
		this(context, null);
	}

	private void init() {
		inflate(getContext(), R.layout.include_select, this);
		mLeftLv = findViewById(R.id.include_select_left_lv);
		mRightLL = findViewById(R.id.include_select_right_ll);
		mLeftLv.setOnItemClickListener(this);
		mRightLL.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mActivity = (BaseActivity) getContext();
		dp = mActivity.getDp();
		mPlayerList = new ArrayList<Bundle>();
	}

	public void removePlayer() {
		// Replaces the list instead of clearing it, so a list obtained earlier from getPlayerList
		// keeps its old entries.
		mPlayerList = new ArrayList<Bundle>();
		mRightLL.removeAllViews();
	}

	public void setData(List<Bundle> data) {
		mData = data;
		if (mAdapter == null) {
			mAdapter = new LeftListAdapter();
			mLeftLv.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void addPlayer(ArrayList<Bundle> players) {
		// Does nothing before setData has created the adapter. New players go to the top and the
		// list scrolls there.
		if (mAdapter!=null) {
			mData.addAll(0, players);
			mAdapter.notifyDataSetChanged();
			mLeftLv.setSelection(0);
		}
	}

	public List<Bundle> getPlayerList() {
		return mPlayerList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last position is the extra add row, which asks the listener to add a player instead
		// of selecting one.
		if (position != mData.size()) {
			Bundle item = (Bundle) parent.getAdapter().getItem(position);
			int childCount = mRightLL.getChildCount();
			LogUtils.d("childCount:" + childCount);
			// Four items already in the bar means the limit is reached, so the tap only shows a
			// toast.
			if (childCount > 3) {
				mActivity.showToast("最多选择4个选手");
			} else {
				// Bundle keeps Object equality, so this removes the exact instance that the
				// adapter returned.
				mData.remove(item);
				mAdapter.notifyDataSetChanged();
				addToRightBar(item, true);
			}
		} else {
			mActivity.showToast("添加选手");
			if(mOnAddItemListener!=null)
				mOnAddItemListener.onAdd();
		}
	}

	private void addToRightBar(Bundle item, boolean delable) {
		View v = inflate(getContext(), R.layout.include_select_item, null);
		TextView tv = v.findViewById(R.id.include_select_item_tv_name);
		tv.setText(item.getString("name"));
		ImageButton ib = v.findViewById(R.id.include_select_item_ib_del);
		v.setTag(item);
		// The delete button's tag points to its row and the row's tag points to the Bundle, which
		// is how onClick finds what to return to the list.
		ib.setTag(v);
		if (delable)
			ib.setOnClickListener(this);
		// Four rows share the bar's measured height less 20 dp. With a 400px bar and a dp of 2,
		// each row is 90px, so items should be added after onGlobalLayout has stored a height.
		int height = (mRightLLHeight - (int) (20 * dp)) / 4;
		LogUtils.e("height---" + mRightLLHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
		params.topMargin = (int) (4 * dp);
		v.setLayoutParams(params);
		mRightLL.addView(v);
		mPlayerList.add(item);
	}

	@Override
	public void onClick(View v) {
		// Reverses a selection: the row leaves the bar and its Bundle goes back to the top of the
		// list.
		View view = (View) v.getTag();
		Bundle item = (Bundle) view.getTag();
		mPlayerList.remove(item);
		mData.add(0, item);
		mAdapter.notifyDataSetChanged();
		mRightLL.removeView(view);
	}

	@Override
	public void onGlobalLayout() {
		// Runs on every layout pass, so the stored height follows the bar if it resizes.
		mRightLLHeight = mRightLL.getHeight();
	}

	class LeftListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One more than the data, for the trailing add row, whose item is null.
			return mData.size() + 1;
		}

		@Override
		public Bundle getItem(int position) {
			return position == mData.size() ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call instead of reusing convertView.
			View v = inflate(mActivity, R.layout.item_player, null);
			TextView tv = v.findViewById(R.id.item_player_tv);
			if (position != mData.size()) {
				tv.setText(mData.get(position).getString("name"));
			} else {
				tv.setText("+ 添加参赛球员");
				tv.setTextColor(mActivity.getResources().getColor(R.color.blue));
			}
			return v;
		}

	}

	public interface OnAddItemListener {
		void onAdd();
	}

	public void setPlayer(List<Bundle> players) {
		// Adds each player straight to the bar, without the four-item check and without removing
		// it from the left list.
		for (Bundle name : players) {
			addToRightBar(name, true);
		}
	}
}
