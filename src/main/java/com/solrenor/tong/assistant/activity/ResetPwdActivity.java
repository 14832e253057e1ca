/*
 * Sets a new password without asking for the old one: onClick sends null as the old password and
 * the typed text as the new one through HttpProtocol.resetPassword, together with the phone_mark
 * value. The header back button, the system back key and any reply that parses as JSON all open
 * MainActivity and finish this screen. Only an empty field, an unreadable reply or a network
 * failure keep the user here, each with a toast.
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
 * 设置新密码。 需要HeaderLayout、输入框EditView和确定按钮Button
 */
public class ResetPwdActivity extends BaseActivity implements
		OnBackClickListener, OnClickListener {
	private HeaderLayout mHeader;
	private EditView mEv;
	private Button mBtnOk;

	@Override
	public void initView() {
		setContentView(R.layout.activity_reset_password);
		// HeaderLayout头部
		mHeader = findView(R.id.reset_header);
		// EditView输入框
		mEv = findView(R.id.reset_ev);
		// 确认按钮Button
		mBtnOk = findView(R.id.reset_btn_ok);
		// header设置标题
		mHeader.setTitle("设置密码");

	}

	@Override
	public void initEvent() {
		// 返回键 和 确认按钮的点击响应事件
		mHeader.setOnBackClickListener(this);
		mBtnOk.setOnClickListener(this);

	}

	/**
	 * Header back does not return to the previous screen; it routes to MainActivity like a
	 * finished request does.
	 */
	@Override
	public void onBack() {
		// 点击返回跳转到首页
		startActivity(MainActivity.class);
		finish();

	}

	/**
	 * Overridden so the hardware back key takes the same MainActivity route as onBack instead of
	 * just popping this activity.
	 */
	@Override
	public void onBackPressed() {
		// 点击返回跳转到首页
		startActivity(MainActivity.class);
		finish();
	}

	@Override
	public void onClick(View v) {
		// 获取输入框中输入的密码
		String password = mEv.getText();
		// 判断是否为空
		if (TextUtils.isEmpty(password)) {
			showToast("密码不能为空");
		} else {
			HttpProtocol mHttp = new HttpProtocol();
			// Passing null as the old password is what sets this call apart from the one in
			// ModifyPwdActivity, which sends both passwords.
			mHttp.resetPassword(getString("phone_mark", ""), null, password,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							// 服务器解析数据正常的处理过程
							String result = responseInfo.result;
							LogUtils.d("设置密码数据：" + result);
							try {
								JSONObject mJSONObject = new JSONObject(result);
								String code = mJSONObject.getString("code");
								// Code "1" means the server accepted the password; any other
								// parsed code still leaves for MainActivity, just with a failure
								// toast.
								if ("1".equals(code)) {
									showToast("修改成功");
									// 跳转到首页并结束当前页面
									startActivity(MainActivity.class);
									finish();
								} else {
									showToast("修改失败");
									// 跳转到首页并结束当前页面
									startActivity(MainActivity.class);
									finish();
								}
							} catch (JSONException e) {
								// An unreadable body stays on this screen, unlike both parsed
								// outcomes, which navigate away.
								showToast("修改失败");
							}

						}

						// On a network failure nothing navigates, so the user can retry with the
						// same input.
						@Override
						public void onFailure(HttpException error, String msg) {
							// 请求失败的处理
							showToast("重设密码失败，请检查网络");

						}
					});
		}
	}

}
