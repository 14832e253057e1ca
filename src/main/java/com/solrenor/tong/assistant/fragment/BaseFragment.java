package com.solrenor.tong.assistant.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrenor.tong.assistant.BaseActivity;

/**
 * 所有fr的父类
 */

public abstract class BaseFragment extends Fragment {
	/**
	 * Set by the one-argument constructor, and again from the attached activity when the view is
	 * created, so a fragment the system recreates has it too.
	 */
	protected BaseActivity mActivity;
	protected View mRootView;

	public BaseFragment() {
		super();
	}

	public BaseFragment(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mActivity = (BaseActivity) getActivity();
		// 获取跟视图
		mRootView = getRootView();
		// Order matters: views must be found before events are bound, and data loading may use
		// both.
		initView();
		initEvent();
		initData();
		return mRootView;
	}

	public <T> T findViewById(int id) {

		// Unchecked cast to whatever type the caller assigns; a wrong target type fails with
		// ClassCastException at that assignment.
		return (T) mRootView.findViewById(id);
	}

	// 获取跟视图,子类必须实现
	public abstract View getRootView();

	// 初始化视图
	public abstract void initView();

	// 初始化事件
	public abstract void initEvent();

	// 初始化数据
	public abstract void initData();

}
