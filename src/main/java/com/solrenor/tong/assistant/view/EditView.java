/*
 * Wraps a label and an input field inflated from a layout and configures them once from XML
 * attributes at construction; getText and setText then read and write the field.
 */
package com.solrenor.tong.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrenor.tong.assistant.R;

public class EditView extends FrameLayout {

	private String mName;
	private String mHint;
	private boolean mEditable;
	private int mInputType;
	private TextView mTvName;
	private EditText mEtHint;

	public EditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.EditView);
		// Attributes are read by position, so these indexes must follow the order of the EditView
		// styleable; a missing name or hint comes back null.
		mName = typedArray.getString(0);
		mHint = typedArray.getString(1);
		mEditable = typedArray.getBoolean(2, true);
		mInputType = typedArray.getInt(3, 0);
		typedArray.recycle();
		init();
	}

	public EditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditView(Context context) {
		this(context, null);
	}

	private void init() {

		inflate(getContext(), R.layout.include_edit, this);
		mTvName = findViewById(R.id.include_edit_tv);
		mEtHint = findViewById(R.id.include_edit_et);
		mTvName.setText(mName);
		mEtHint.setHint(mHint);
		// Turning off both kinds of focus keeps the field from ever taking keyboard input while it
		// still shows its text.
		mEtHint.setFocusable(mEditable);
		mEtHint.setFocusableInTouchMode(mEditable);
		// Only code 1 (number) and code 2 (phone) change the input type; 0 or any other value
		// keeps the layout's own.
		if (mInputType == 1)
			mEtHint.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (mInputType == 2)
			mEtHint.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	public String getText() {
		// The text is trimmed, so a field holding only spaces reads as empty.
		return mEtHint.getText().toString().trim();
	}

	public void setText(String text) {
		mEtHint.setText(text);
	}
}
