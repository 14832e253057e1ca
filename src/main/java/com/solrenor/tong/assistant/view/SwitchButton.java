/*
 * Presents two labelled segments and marks one as selected, starting with the left. A tap selects
 * its segment and reports LEFT or RIGHT to the listener. setSelection changes the marking
 * silently, so callers can restore a state without triggering their own handler. The labels come
 * from two XML attributes or later from setText.
 */
package com.solrenor.tong.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrenor.tong.assistant.R;

public class SwitchButton extends FrameLayout implements View.OnClickListener {

	private String mLeftText;
	private String mRightText;
	private TextView mTvLeft;
	private TextView mTvRight;
	private OnItemSelectListener mListener;

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.mListener = listener;
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		// Read by position in the SwitchButton styleable: index 0 is the left label and index 1
		// the right.
		mLeftText = typedArray.getString(0);
		mRightText = typedArray.getString(1);
		typedArray.recycle();
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context) {
		this(context, null);
	}

	protected void init() {
		inflate(getContext(), R.layout.common_switch_button, this);
		mTvLeft = findViewById(R.id.common_switch_left);
		mTvRight = findViewById(R.id.common_switch_right);
		mTvLeft.setText(mLeftText);
		mTvRight.setText(mRightText);
		// The left starts selected, while the right keeps whatever state the layout gives it until
		// a tap or setSelection.
		mTvLeft.setSelected(true);
		mTvLeft.setOnClickListener(this);
		mTvRight.setOnClickListener(this);
	}
	
	public void setSelection(Type type){
		// Any value other than LEFT, null included, selects the right side.
		boolean flag = type==Type.LEFT;
		mTvLeft.setSelected(flag);
		mTvRight.setSelected(!flag);
	}

	@Override
	public void onClick(View v) {
		// A tap on the already-selected side selects it again and still notifies the listener.
		switch (v.getId()) {
		case R.id.common_switch_left:
			mTvLeft.setSelected(true);
			mTvRight.setSelected(false);
			if (mListener != null)
				mListener.onItemSelect(Type.LEFT);
			break;
		case R.id.common_switch_right:
			mTvLeft.setSelected(false);
			mTvRight.setSelected(true);
			if (mListener != null)
				mListener.onItemSelect(Type.RIGHT);
			break;
		}
	}

	public enum Type {
		LEFT, RIGHT
	}

	public interface OnItemSelectListener {
		void onItemSelect(Type type);
	}

	public void setText(String leftText, String rightText) {
		mTvLeft.setText(leftText);
		mTvRight.setText(rightText);
	}
}
