/*
 * Hosts two fragments in R.id.select_event_content and swaps them when the header's switch button
 * changes side. LEFT shows index 0, a SingleEventFragment, and RIGHT shows index 1, an
 * EventFragment, which is also the one shown first. getFragment builds each fragment lazily and
 * caches it in a SparseArray, so switching back and forth replaces the container with the same two
 * instances. A RESULT_OK result carrying a players list is passed to the cached EventFragment.
 */
package com.solrenor.tong.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.fragment.BaseFragment;
import com.solrenor.tong.assistant.fragment.EventFragment;
import com.solrenor.tong.assistant.fragment.SingleEventFragment;
import com.solrenor.tong.assistant.view.HeaderLayout;
import com.solrenor.tong.assistant.view.HeaderLayout.HeaderStyle;
import com.solrenor.tong.assistant.view.HeaderLayout.OnBackClickListener;
import com.solrenor.tong.assistant.view.HeaderLayout.OnItemSelectListener;
import com.solrenor.tong.assistant.view.SwitchButton.Type;

import java.util.ArrayList;

/**
 * 选择赛事
 */
public class SelectEventActivity extends BaseActivity implements
		OnItemSelectListener, OnBackClickListener {

	private HeaderLayout mHeader;
	/**
	 * Cache keyed by 0 or 1 and written only by getFragment, so there are never more than two
	 * entries.
	 */
	private SparseArray<BaseFragment> fragments;
	// FragmentManager
	private FragmentManager mFragmentManager;
	// 事务
	private FragmentTransaction mTransaction;

	@Override
	public void initView() {

		setContentView(R.layout.activity_select_event);
		mHeader = findView(R.id.select_enevt_header);

		// The cache has to exist before getFragment(1) is called a few lines below.
		fragments = new SparseArray<BaseFragment>();
		// HeaderLayout表头
		mHeader.init(HeaderStyle.SWITCHBUTTON);
		// FragmentManager
		mFragmentManager = getSupportFragmentManager();
		// 开启事务
		mTransaction = mFragmentManager.beginTransaction();
		// 编辑事务
		mTransaction.replace(R.id.select_event_content, getFragment(1));
		// 提交事务
		mTransaction.commit();
		// Sets the switch to RIGHT so it matches the EventFragment that was just committed.
		mHeader.setSwitchType(Type.RIGHT);

	}

	@Override
	public void initEvent() {
		// 定义的接口
		mHeader.setOnItemSelectListener(this);
		mHeader.setOnBackClickListener(this);

	}

	/**
	 * Hides the soft keyboard before swapping, so a field in the outgoing fragment does not leave
	 * it open over the new one.
	 */
	@Override
	public void onItemSelect(Type type) {

		// 隐藏键盘
		View view = getCurrentFocus();
		// getCurrentFocus is null when no view has focus, and then there is no window token to
		// pass.
		if (view != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		switch (type) {
		case LEFT:
			// A FragmentTransaction can be committed only once, so each switch begins a new one
			// and overwrites the mTransaction field.
			mTransaction = mFragmentManager.beginTransaction();
			mTransaction.replace(R.id.select_event_content, getFragment(0));
			mTransaction.commit();
			break;

		case RIGHT:
			// 开启事务
			mTransaction = mFragmentManager.beginTransaction();
			// 编辑事务
			mTransaction.replace(R.id.select_event_content, getFragment(1));
			// 提交事务
			mTransaction.commit();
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
	 * Any index other than 0 or 1 throws. The first getFragment(1) creates an EventFragment and
	 * stores it at key 1; every later call returns that same object.
	 */
	private BaseFragment getFragment(int index) {
		if (index != 0 && index != 1) {
			throw new IllegalArgumentException("index mush be 0 or 1");
		}
		BaseFragment fragment = fragments.get(index);
		if (fragment == null) {
			if( index == 0){
				fragment = new SingleEventFragment(this);
			}else if(index ==1){
				fragment = new EventFragment(this);
			}
			if(fragment != null){
				fragments.put(index,fragment);
			}
		}
		return fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code; the players extra is read as a
		// list of Bundles.
		if (resultCode == RESULT_OK) {
			// 获取返回的数据
			ArrayList<Bundle> playerList = data
					.getParcelableArrayListExtra("players");
			// The cast holds because key 1 is only ever filled with an EventFragment; if RIGHT was
			// never shown, getFragment creates it here.
			EventFragment fragment = (EventFragment) getFragment(1);
			fragment.addPlayer(playerList);
		}
	}

}
