/*
 * Binds a list of strings to RecyclerView rows and reports taps on a row to one optional listener.
 * onCreateViewHolder inflates a row and wraps it in a ListHolder, which registers itself as the
 * row's click handler. onBindViewHolder then calls setData to fill the text and set the line's
 * visibility. The listener can be set or replaced at any time, because it is read only when a tap
 * happens.
 */
package com.solrenor.tong.assistant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrenor.tong.assistant.R;

import java.util.List;

public class LoginParkAdapter extends RecyclerView.Adapter<LoginParkAdapter.ListHolder>{
	private Context mContext;
	private List<String> mData;
	/**
	 * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
	 */
	private OnItemClickListener mListener; 
	
	public interface OnItemClickListener{
		void onItemClick(View v, int position, String item);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		mListener = listener;
	}
	
	public LoginParkAdapter(Context context, List<String> data){
		this.mContext = context;
		// Keeps the caller's list reference rather than a copy, so getItemCount and setData see
		// later changes to that list.
		this.mData = data;
	}
	
	@Override
	public int getItemCount() {
		return mData.size();
	}

	@Override
	public void onBindViewHolder(ListHolder holder, int position) {
		holder.setData(position);
	}

	@Override
	public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(mContext, R.layout.item_login_park, null);
		return new ListHolder(view);
	}

	class ListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private TextView tv;
		private View mLine;
		private View mRootView;
		public ListHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			tv = itemView.findViewById(R.id.item_login_park_tv);
			mLine = itemView.findViewById(R.id.item_login_park_line);
			mRootView = itemView;
		}
		public void setData(int position) {
			// Only row 0 shows the line; a recycled holder hides it again at other positions.
			if(position == 0){
				mLine.setVisibility(View.VISIBLE);
			}else{
				mLine.setVisibility(View.GONE);
			}
			tv.setText(mData.get(position));
		}
		@Override
		public void onClick(View v) {
			if(mListener != null){
				// The item text comes from the TextView, not from mData.
				mListener.onItemClick(mRootView, getPosition(), tv.getText().toString());
			}
		}
	}
}
