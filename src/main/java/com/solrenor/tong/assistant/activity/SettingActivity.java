/*
 * Shows the account's stored tongnum, nickname and phone, and sends each row or button to another
 * screen. Tapping the name or phone row opens EditActivity for a result, passing a title and the
 * current text. The returned text goes to the server through HttpProtocol.modifyNameAndPhone,
 * along with the other field's currently shown value. The inner CallBack stores the new value
 * locally and displays it only when the server replies with code "1". The exit button removes
 * phone_mark, clears isRecording, broadcasts EXIT_ACTION and opens LoginActivity.
 */
package com.solrenor.tong.assistant.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.http.HttpProtocol;
import com.solrenor.tong.assistant.view.HeaderLayout;
import com.solrenor.tong.assistant.view.HeaderLayout.OnBackClickListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity implements OnClickListener,
		OnBackClickListener {

	private HeaderLayout mHeaderLayout;
	// 请求码
	public static final int CODE_NAME = 1;
	public static final int CODE_PHONE = 2;
	// LinearLayout名字布局
	private LinearLayout mLLName;
	// LinearLayout电话布局
	private LinearLayout mLLPhone;
	// TextView号码显示
	private TextView mTvNumber;
	// TextView名字显示
	private TextView mTvName;
	// TextView手机号显示
	private TextView mTvPhone;
	// Button更改密码
	private Button mBtnModifyPwd;
	// Button退出按钮
	private Button mBtnExit;

	@Override
	public void initView() {

		setContentView(R.layout.activity_setting);
		// 表头
		mHeaderLayout = findView(R.id.setting_header);
		mHeaderLayout.setTitle("设置");
		// LinearLayout名字布局
		mLLName = findView(R.id.setting_ll_name);
		// LinearLayout手机布局
		mLLPhone = findView(R.id.setting_ll_phone);
		// 号码显示
		mTvNumber = findView(R.id.setting_tv_number);
		// 姓名显示
		mTvName = findView(R.id.setting_tv_name);
		// 手机号显示
		mTvPhone = findView(R.id.setting_tv_phone);
		// 修改密码按钮
		mBtnModifyPwd = findView(R.id.setting_btn_modify_pwd);
		// 退出按钮
		mBtnExit = findView(R.id.setting_btn_exit);

	}

	@Override
	public void initEvent() {
		// 名字布局Linear的点击响应事件
		mLLName.setOnClickListener(this);
		// 修改电话Linear的点击响应事件
		mLLPhone.setOnClickListener(this);
		// 更改密码的Button响应事件
		mBtnModifyPwd.setOnClickListener(this);
		// 退出按钮的响应事件
		mBtnExit.setOnClickListener(this);
		mHeaderLayout.setOnBackClickListener(this);
	}

	/**
	 * An empty value only gets a hint, so the TextView's text stays empty and onClick later passes
	 * an empty string to EditActivity, not the hint.
	 */
	@Override
	public void initData() {
		// 设置界面显示各种账号信息
		mTvNumber.setText(getString("tongnum", ""));
		String nickname = getString("nickname", "");
		String phone = getString("phone", "");
		// 判断名字是否为空
		if (TextUtils.isEmpty(nickname)) {

			mTvName.setHint("请输入选手姓名");
		} else {

			mTvName.setText(nickname);
		}
		// 判断电话是否为空
		if (TextUtils.isEmpty(phone)) {

			mTvPhone.setHint("输入电话号码");
		} else {

			mTvPhone.setText(phone);
		}

	}

	/**
	 * The Intent is built on every click, but only the name and phone rows use it.
	 */
	@Override
	public void onClick(View v) {
		// 跳转到修改信息的页面EditActivity
		Intent intent = new Intent(this, EditActivity.class);
		// 根据不同的id执行不同的操作
		switch (v.getId()) {
		// 设置名字
		case R.id.setting_ll_name:
			// 将标题和原本的内容传递过去
			intent.putExtra("title", "姓名");
			// The displayed text, trimmed, becomes EditActivity's starting text; the title tells
			// that screen which field it is editing.
			intent.putExtra("text", mTvName.getText().toString().trim());
			startActivityForResult(intent, CODE_NAME);
			break;
		// 设置电话
		case R.id.setting_ll_phone:
			intent.putExtra("title", "电话");
			intent.putExtra("text", mTvPhone.getText().toString().trim());
			startActivityForResult(intent, CODE_PHONE);
			break;
		// 修改密码
		case R.id.setting_btn_modify_pwd:
			// 修改密码的模块
			startActivity(ModifyPwdActivity.class);
			break;
		// 退出登陆
		case R.id.setting_btn_exit:
			// 退出登陆的模块
			// 删除相关的数据
			remove("phone_mark");
			setBoolean("isRecording", false);
			// 发送退出广播
			Intent i = new Intent();
			i.setAction(EXIT_ACTION);
			this.sendBroadcast(i);
			startActivity(LoginActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBack() {
		finish();

	}

	/**
	 * The two checks are separate ifs; a RESULT_OK result with any other request code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 结果码是否为RESULT_OK
		if (resultCode == RESULT_OK) {
			// 获得EditActivity中传递过来的值
			String text = data.getStringExtra("text");
			// 根据请求码的不同调用不同方法
			if (requestCode == CODE_NAME) {
				updateName(text);
			}
			if (requestCode == CODE_PHONE) {
				updatePhone(text);
			}
		}
	}

	// 上传名字
	private void updateName(String text) {

		// The server takes the name and the phone together, so the unchanged phone is read back
		// from its TextView. For example, renaming to "Li" sends "Li" with the phone currently
		// shown.
		HttpProtocol mHttp = new HttpProtocol();
		// 将昵称和电话传到服务器去
		mHttp.modifyNameAndPhone(getString("phone_mark", ""), text, mTvPhone
				.getText().toString().trim(), new CallBack(text, mTvName));

	}

	// 上传电话
	private void updatePhone(String text) {

		// This mirrors updateName: the current name comes from the TextView and the new phone from
		// EditActivity.
		HttpProtocol mHttp = new HttpProtocol();
		mHttp.modifyNameAndPhone(getString("phone_mark", ""), mTvName.getText()
				.toString().trim(), text, new CallBack(text, mTvPhone));

	}

	// 修改信息的回调
	class CallBack extends RequestCallBack<String> {

		/**
		 * The sent text and the TextView it belongs to; comparing the view by identity decides
		 * which local key gets written.
		 */
		private String mText;
		private TextView mTv;

		public CallBack(String text, TextView tv) {
			mText = text;
			mTv = tv;
		}

		// 请求失败
		@Override
		public void onFailure(HttpException error, String msg) {
			showToast("修改失败");
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			LogUtils.d("修改信息返回：" + result);
			try {
				JSONObject object = new JSONObject(result);
				// Any code other than "1" shows the server's msg field, and nothing is saved or
				// displayed.
				if (object.getString("code").equals("1")) {
					showToast("修改成功");
					// 服务器接受后才保存到本地
					setString(mTv == mTvName ? "nickname" : "phone", mText);
					mTv.setText(mText);
				} else {
					showToast(object.getString("msg"));
				}

			} catch (JSONException e) {
				// An unreadable reply only prints the stack trace, with no toast, and the old text
				// stays on screen.
				e.printStackTrace();
			}
		}

	}

}
