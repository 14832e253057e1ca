/*
 * Lets the user change their password by entering the old and the new one. initView binds the
 * header, both fields and the OK button, and initEvent then attaches listeners to them. onClick
 * checks that neither field is empty and sends the phone_mark value with both passwords through
 * HttpProtocol.resetPassword. Any reply that parses as JSON closes the screen, whatever its code,
 * while a parse error or a network failure only shows a toast and keeps it open.
 */
package com.solrenor.tong.assistant.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.http.HttpProtocol;
import com.solrenor.tong.assistant.utils.LogUtils;
import com.solrenor.tong.assistant.view.EditView;
import com.solrenor.tong.assistant.view.HeaderLayout;
import com.solrenor.tong.assistant.view.HeaderLayout.OnBackClickListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码 需要原密码和新密码
 */
public class ModifyPwdActivity extends BaseActivity implements
		OnBackClickListener, OnClickListener {

	// 此类属于 修改密码模块
	private HeaderLayout mHeader;
	// 旧密码
	private EditView mEvOldPwd;
	// 新密码
	private EditView mEvNewPwd;
	// 确定按钮
	private Button mBtnOk;

	/**
	 * initEvent uses these fields, so this must run first or the listeners would be set on null
	 * references.
	 */
	@Override
	public void initView() {

		setContentView(R.layout.activity_modify_pwd);
		// 头部布局
		mHeader = findView(R.id.modify_pwd_header);
		// 旧密码输入框
		mEvOldPwd = findView(R.id.modify_pwd_old_ev);
		// 新密码输入框
		mEvNewPwd = findView(R.id.modify_pwd_new_ev);
		mBtnOk = findView(R.id.modify_pwd_btn_ok);
		mHeader.setTitle("修改密码");

	}

	@Override
	public void initEvent() {

		mHeader.setOnBackClickListener(this);
		// 按钮的点击响应事件
		mBtnOk.setOnClickListener(this);

	}

	@Override
	public void onBack() {

		// Header back just closes the screen and sends no request.
		finish();

	}

	/**
	 * Only the OK button is registered with this listener, so the clicked view is not checked.
	 */
	@Override
	public void onClick(View v) {

		// 按下确认按钮获取编辑框中的内容
		String oldPwd = mEvOldPwd.getText();
		String newPwd = mEvNewPwd.getText();
		// 判断是否为空
		if (TextUtils.isEmpty(oldPwd)) {
			showToast("请输入旧密码");
		} else if (TextUtils.isEmpty(newPwd)) {
			showToast("请输入新密码");
		} else {
			// A new HttpProtocol is made per click; the first argument is whatever getString
			// returns for phone_mark, with an empty string as the default.
			HttpProtocol mHttpProtocol = new HttpProtocol();
			// 调用发送重置密码的方法
			mHttpProtocol.resetPassword(getString("phone_mark", ""), oldPwd,
					newPwd, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 服务器解析数据正常的处理过程
							String result = responseInfo.result;
							LogUtils.d("设置密码数据：" + result);
							try {
								JSONObject mJSONObject = new JSONObject(result);
								String code = mJSONObject.getString("code");
								// The literal is on the left, so a null code cannot throw here; a
								// missing code key already threw JSONException on the line above
								// and goes to the catch.
								if ("1".equals(code)) {
									showToast("修改成功");
									finish();
								} else {
									showToast("修改失败");
									finish();
								}
							} catch (JSONException e) {
								// Unlike a rejected change, an unreadable reply leaves the screen
								// open, so the user can press OK again.
								showToast("修改失败");
							}
						}

						// A network failure also keeps the screen open, and nothing clears the
						// typed passwords.
						@Override
						public void onFailure(HttpException error, String msg) {
							// 请求失败的处理
							showToast("重设密码失败，请检查网络");
						}
					});
		}

	}

}
