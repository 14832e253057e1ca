/*
 * Shows one score card as two side-by-side grids built from a flat list, in which every run of
 * nine strings is a row. The first string of each row fills a two-unit-wide left column, and the
 * other eight fill an eight-column right grid. Cell sizes come from the screen width and the
 * density factor of the hosting BaseActivity, so the view only works inside such an activity.
 * setData splits the list and sizes both grids, while setTitle and setTime reveal optional text.
 */
package com.solrenor.tong.assistant.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ScoreCardItemView extends FrameLayout {

	private List<String> mLeftData;
	private List<String> mRightData;
	private TextView mTvTitle;
	private GridAdapter mLeftAdapter;
	private GridAdapter mRightAdapter;
	private int mScreenWidht;
	private float dp;
	private int width;
	private int height;
	private GridView mLeftGv;
	private GridView mRightGv;
	private TextView mTvTime;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claims every touch, so the grid cells never receive one and taps go to this view as a
		// whole.
		return true;
	}

	public ScoreCardItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ScoreCardItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScoreCardItemView(Context context) {
		this(context, null);
	}

	private void init() {
		inflate(getContext(), R.layout.history_item_layout, this);
		mTvTitle = findViewById(R.id.history_item_title);
		mRightGv = findViewById(R.id.history_item_right_gv);
		mScreenWidht = ((BaseActivity) getContext()).getScreenWidth();
		dp = ((BaseActivity) getContext()).getDp();
		mLeftGv = findViewById(R.id.history_item_left_gv);
		mLeftData = new ArrayList<String>();
		mTvTime = findViewById(R.id.history_item_time);
		mRightData = new ArrayList<String>();
		// The screen width is split into ten width units, two for the left column and eight for
		// the right. For example, 1080px gives units of 108px and a row height of 120px.
		width = mScreenWidht / 10;
		height = mScreenWidht / 9;
	}

	/**
	 * Appends to the existing lists, and the rows only line up when data.size() is a multiple of
	 * nine.
	 */
	public void setData(List<String> data) {
		LogUtils.d("data  -  size:" + data.size());
		for (int i = 0; i < data.size(); i++) {
			String s = data.get(i);
			// every ninth entry starts a row and goes to the left column
			if (i % 9 == 0) {
				mLeftData.add(s);
			} else {
				mRightData.add(s);
			}
		}
		mLeftAdapter = new GridAdapter(0);
		mRightAdapter = new GridAdapter(1);

		// Both grids get the same height: one row height plus one dp gap per row, with the rows
		// counted from the left entries. For 18 entries, a row height of 120 and a dp of 3, that
		// is 2 rows and 246px.
		LinearLayout.LayoutParams params_left = new LinearLayout.LayoutParams(width * 2, height * mLeftData.size() + (int) (mLeftData.size() * dp));
		params_left.rightMargin = (int) dp;
		LinearLayout.LayoutParams params_right = new LinearLayout.LayoutParams(width * 8, height * mLeftData.size() + (int) (dp * mLeftData.size()));

		mLeftGv.setLayoutParams(params_left);
		mRightGv.setLayoutParams(params_right);
		mRightGv.setAdapter(mRightAdapter);
		mRightGv.setNumColumns(8);
		mLeftGv.setAdapter(mLeftAdapter);
	}

	public void setTitle(String text) {
		mTvTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText(text);
	}

	public void setTime(String text) {
		mTvTime.setVisibility(View.VISIBLE);
		mTvTime.setText(text);
	}

	class GridAdapter extends BaseAdapter {

		private int which;

		public GridAdapter(int which) {
			this.which = which;
		}

		@Override
		public int getCount() {
			return which == 0 ? mLeftData.size() : mRightData.size();
		}

		@Override
		public Object getItem(int position) {
			return which == 0 ? mLeftData.get(position) : mRightData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(getContext());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width - (int) dp, height);
			// Right cells are one dp narrower than a unit to leave a gap between columns, while
			// left cells span two units.
			params.width = which == 0 ? width * 2 : width - (int) dp;
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.score_card_text));
			tv.setGravity(Gravity.CENTER);
			tv.setText(which == 0 ? mLeftData.get(position) : mRightData.get(position));
			tv.setBackgroundColor(Color.WHITE);
			// Position 0 on the left and positions 0 to 7 on the right make up the first row,
			// which is drawn with the header colours.
			if (position < (which == 0 ? 1 : 8)) {
				tv.setBackgroundColor(0xff44072d);
				tv.setTextColor(Color.WHITE);
			}
			tv.setLayoutParams(params);
			return tv;
		}

	}

}
