/*
 * Keypad view that edits another EditText: digit keys append their own button label and the delete
 * key removes the last character. Until setTargetEditText is called, taps do nothing.
 */
package com.solrenor.tong.assistant.view.scorecard;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solrenor.tong.assistant.R;

/**
 * 计分数字键盘：数字键追加到目标输入框，删除键删掉最后一位
 */
public class InputNumberView extends FrameLayout implements View.OnClickListener {

	/**
	 * All eleven keys share this view as listener; onClick picks out delete by id and appends the
	 * label of any other key.
	 */
	private static final int[] KEYS = { R.id.bt_0, R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5, R.id.bt_6,
			R.id.bt_7, R.id.bt_8, R.id.bt_9, R.id.bt_delete };
	private EditText mTarget;

	public InputNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.include_input_number, this);
		for (int id : KEYS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public void setTargetEditText(EditText et) {
		mTarget = et;
	}

	@Override
	public void onClick(View v) {
		if (mTarget == null) {
			return;
		}
		Editable text = mTarget.getText();
		if (v.getId() == R.id.bt_delete) {
			// Guards an empty field, where deleting from index -1 would throw.
			if (text.length() > 0) {
				text.delete(text.length() - 1, text.length());
			}
		} else {
			text.append(((Button) v).getText());
		}
	}
}
