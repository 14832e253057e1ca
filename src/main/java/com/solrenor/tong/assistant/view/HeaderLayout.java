/*
 * Builds a title bar from one inflated layout that holds a back button, a title, a right image
 * button, a two-way switch and a right text button, and init(HeaderStyle) picks which of them
 * show. onClick routes clicks on the three buttons by view id to separately settable listeners,
 * and selections on the switch are passed on unchanged to the item-select listener. The
 * constructor applies the DEFAULT style, so a caller that needs another arrangement calls
 * init(style) afterwards. A listener left unset turns its event into a no-op.
 */
package com.solrenor.tong.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.tong.assistant.R;

public class HeaderLayout extends LinearLayout implements View.OnClickListener, SwitchButton.OnItemSelectListener {

	private OnBackClickListener mOnBackClickListener;
	private OnRightClickListener mOnRightClickListener;
	private OnItemSelectListener mOnItemSelectListener;

	private ImageButton mIbBack;
	private TextView mTvTitle;
	private ImageButton mIbRight;
	private SwitchButton mSwitchButton;
	private Button mBtnRight;
	private View mHeaderView;
	private OnRightButtonClickListener mOnRightButtonClickListener;

	public void setmOnRightButtonClickListener(OnRightButtonClickListener mOnRightButtonClickListener) {
		this.mOnRightButtonClickListener = mOnRightButtonClickListener;
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.mOnItemSelectListener = listener;
	}

	public HeaderLayout(Context context) {
		this(context, null);
	}

	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header is inflated without a parent, so the root's layout attributes from XML are
		// dropped and addView gives it this LinearLayout's default parameters.
		mHeaderView = inflate(context, R.layout.include_header, null);
		addView(mHeaderView);
		init();
	}

	public void setOnBackClickListener(OnBackClickListener listener) {
		this.mOnBackClickListener = listener;
	}

	public void setOnRightClickListener(OnRightClickListener listener) {
		this.mOnRightClickListener = listener;
	}

	private void init() {
		mIbBack = mHeaderView.findViewById(R.id.header_ib_back);
		mTvTitle = mHeaderView.findViewById(R.id.header_tv_title);
		mIbRight = mHeaderView.findViewById(R.id.header_ib_right);
		mSwitchButton = mHeaderView.findViewById(R.id.header_sb);
		mBtnRight = mHeaderView.findViewById(R.id.header_btn_right);
		// The header listens to its own switch so that it can relay selections to
		// mOnItemSelectListener.
		mSwitchButton.setOnItemSelectListener(this);

		mIbBack.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		mIbRight.setOnClickListener(this);
		init(HeaderStyle.DEFAULT);
	}

	@Override
	public void onClick(View v) {
		// One handler serves all three buttons: the view id tells them apart, and a null listener
		// drops the click.
		switch (v.getId()) {
		case R.id.header_ib_back:
			if (mOnBackClickListener != null)
				mOnBackClickListener.onBack();
			break;
		case R.id.header_ib_right:
			if (mOnRightClickListener != null)
				mOnRightClickListener.onRightClick();
			break;
		case R.id.header_btn_right:
			if (mOnRightButtonClickListener != null)
				mOnRightButtonClickListener.onClick();
			break;
		default:
			break;
		}
	}

	public void setTitle(String text) {
		mTvTitle.setText(text);
	}

	public enum HeaderStyle {
		DEFAULT, SCORECARD, SWITCHBUTTON, RIGHTTEXT
	}

	/**
	 * Each style sets the visibility of every child explicitly, so switching styles later never
	 * leaves a child from the previous style showing, and all four styles keep the back button.
	 * For example, SWITCHBUTTON hides the title and shows only the back button and the switch.
	 */
	public void init(HeaderStyle style) {
		// The title is reset to visible first; only the SWITCHBUTTON branch hides it again.
		mTvTitle.setVisibility(View.VISIBLE);
		switch (style) {
		case DEFAULT:
			mIbBack.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.VISIBLE);
			mIbRight.setVisibility(View.GONE);
			mSwitchButton.setVisibility(View.GONE);
			mBtnRight.setVisibility(View.GONE);
			break;
		case SCORECARD:
			mIbBack.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.VISIBLE);
			mIbRight.setVisibility(View.VISIBLE);
			mSwitchButton.setVisibility(View.GONE);
			mBtnRight.setVisibility(View.GONE);
			break;
		case SWITCHBUTTON:
			mIbBack.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.GONE);
			mIbRight.setVisibility(View.GONE);
			mSwitchButton.setVisibility(View.VISIBLE);
			mBtnRight.setVisibility(View.GONE);
			break;
		case RIGHTTEXT:
			mIbBack.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.VISIBLE);
			mIbRight.setVisibility(View.GONE);
			mSwitchButton.setVisibility(View.GONE);
			mBtnRight.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setRightText(String text) {
		mBtnRight.setText(text);
	}

	@Override
	public void onItemSelect(SwitchButton.Type type) {
		if (mOnItemSelectListener != null)
			mOnItemSelectListener.onItemSelect(type);
	}

	public void setSwitchType(SwitchButton.Type type) {
		// Changes which side looks selected without firing onItemSelect.
		mSwitchButton.setSelection(type);
	}

	public interface OnItemSelectListener {
		public void onItemSelect(SwitchButton.Type type);
	}

	public interface OnBackClickListener {
		public void onBack();
	}

	public interface OnRightButtonClickListener {
		public void onClick();
	}

	public interface OnRightClickListener {
		public void onRightClick();
	}

}
