/*
 * Single-field editor opened for a result. The caller passes a "title" and the current "text" as
 * extras, and the field is prefilled with that text. The header's right button, labelled 保存,
 * returns the trimmed entry under "text" with RESULT_OK. The header back button and the system
 * back key both finish with RESULT_CANCELED, so callers read "text" only on RESULT_OK.
 */
package com.solrenor.tong.assistant.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.view.HeaderLayout;

/**
 * 编辑资料界面：用于更改姓名、手机等
 */
public class EditActivity extends BaseActivity implements HeaderLayout.OnBackClickListener, HeaderLayout.OnRightButtonClickListener{

    private HeaderLayout mHeader;
    private String mTitle;
    private String mText;
    private EditText mEt;

    @Override
    public void initView() {
        setContentView(R.layout.activity_edit);
        mTitle = getIntent().getStringExtra("title");
        mText = getIntent().getStringExtra("text");
        mHeader = findView(R.id.edit_header);
        mHeader.setTitle(mTitle);
        mEt = findView(R.id.edit_ev);
        mHeader.init(HeaderLayout.HeaderStyle.RIGHTTEXT);
        mHeader.setRightText("保存");
        // A hint is set only when no text was passed and the title is exactly 姓名 or 电话; any other
        // title gets no hint.
        if(TextUtils.isEmpty(mText)){
            if(mTitle.equals("姓名")){
                mEt.setHint("请输入姓名");
            }else if(mTitle.equals("电话")){
                mEt.setHint("输入手机号码");
            }
        }
        mEt.setText(mText);
        // Puts the cursor after the prefilled text; an empty or missing text gives position 0.
        mEt.setSelection(mEt.getText().length());
    }

    @Override
    public void initEvent() {
        mHeader.setmOnRightButtonClickListener(this);
        mHeader.setOnBackClickListener(this);
    }

    @Override
    public void onBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick() {
        // Trimming means input of only spaces counts as empty and is refused, with the title named
        // in the toast.
        String text = mEt.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast(mTitle + "不能为空");
        } else {
            if (mTitle.equals("姓名")) {
            } else if (mTitle.equals("手机")) {

            }
            Intent intent = new Intent();
            intent.putExtra("text", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
