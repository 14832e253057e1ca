package com.solrenor.tong.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrenor.tong.assistant.utils.LogUtils;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends FragmentActivity {

	// Preference
	private SharedPreferences mPref;
	public static Toast mToast = null;
	// View
	private View mRootView;
	// screen info
	protected int mScreenHeight;
	protected int mScreenWidth;
	protected float mDensity;

	public static final String EXIT_ACTION = "com.solrenor.tong.exit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建SharePrefernce
		mPref = getSharedPreferences("GolfTong", Context.MODE_PRIVATE);
		// get window's width and height
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		LogUtils.d("density:" + this.getResources().getDisplayMetrics().density);
		mScreenHeight = outMetrics.heightPixels;
		mScreenWidth = outMetrics.widthPixels;
		mDensity = outMetrics.density;
		LogUtils.d("width:" + mScreenWidth + "---heigh:" + mScreenHeight + "---dp:" + getDp() + "---mDensity:"
			+mDensity);
		// init
		mRootView = findViewById(android.R.id.content);
		IntentFilter roleFilter = new IntentFilter();
		LogUtils.d("注册：" + this.getClass().getName());
		roleFilter.addAction(EXIT_ACTION);
		// Registered before the init hooks so subclasses may rely on it, and unregistered only in
		// onDestroy; each instance holds its own registration.
		registerReceiver(mExitReceiver, roleFilter);
		// Subclass hooks run in this order, after screen metrics and the root view are set, so
		// they may use both.
		initView();
		initEvent();
		initData();
		
	}

	BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each activity registers its own receiver, so it finishes the activity that holds it
			// (a host may hand in another context); any broadcast of EXIT_ACTION finishes every
			// live BaseActivity.
			BaseActivity.this.finish();
		}
	};

	public abstract void initEvent();

	public abstract void initView();

	public void initData() {

	}

	public void parseData(String jsonData) {

	}

	/**
	 * View Find View By Id
	 */
	@SuppressWarnings("unchecked")
	public <T> T findView(int id) {
		// Returns null when the id is absent; the cast is unchecked, so a wrong target type fails
		// at the caller.
		return (T) mRootView.findViewById(id);
	}

	/**
	 * Set String
	 */
	public void setString(String key, String value) {
		// The remove is a separate commit, so another reader can briefly see the key missing
		// before the new value lands.
		remove(key);
		mPref.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return mPref.getString(key, defValue);
	}

	/**
	 * Set Boolean
	 */
	public void setBoolean(String key, boolean b) {
		mPref.edit().putBoolean(key, b).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}

	/**
	 * Remove key
	 */
	public void remove(String key) {
		mPref.edit().remove(key).commit();
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public float getDp() {
		return mDensity;
	}

	
	/**
	 * 吐司方法
	 */
	public void showToast(String content){
		// A fresh view is inflated on every call, but the static toast is shared and created once;
		// both use the application context, so no activity outlives its screen through them.
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.include_toast, null);
		if (mToast == null) {
			mToast = new Toast(getApplicationContext());
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		TextView tv = v.findViewById(R.id.tv_toast);
		tv.setText(content);
		mToast.setView(v);
		mToast.show();
	}
	
	/**
	 * 跳转到另外一个Activity
	 */
	public void startActivity(Class<?> clazz){
		startActivity(clazz,null);
	}
	
	public void startActivity(Class<?> clazz,Bundle extras){
		Intent intent = new Intent(this,clazz);
		if(extras!=null){
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mExitReceiver);
		LogUtils.d("取消注册：" + this.getClass().getName());
		super.onDestroy();
	}
}
