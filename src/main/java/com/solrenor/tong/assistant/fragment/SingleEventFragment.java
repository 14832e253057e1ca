/*
 * Builds a single-group scoring setup by loading the park list for the stored phone_mark and
 * expanding each park into one row per hole_sort entry. The user checks two rows and types up to
 * four player names. The start button packs the checked rows' id and sort plus the non-empty names
 * into an intent for ScoreActivity in single mode. onItemClick keeps selectParks in step with the
 * list's checked positions and caps it at two. A non-"1" response code is handled as an expired
 * login.
 */
package com.solrenor.tong.assistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.activity.LoginActivity;
import com.solrenor.tong.assistant.activity.ScoreActivity;
import com.solrenor.tong.assistant.adapter.SingleParkAdapter;
import com.solrenor.tong.assistant.bean.SingleEventParkData;
import com.solrenor.tong.assistant.http.HttpProtocol;
import com.solrenor.tong.assistant.utils.LogUtils;
import com.solrenor.tong.assistant.view.EditView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单场计分Fragment
 */

public class SingleEventFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private EditView mEvPlayer1;
	private EditView mEvPlayer2;
	private EditView mEvPlayer3;
	private EditView mEvPlayer4;
	private ListView mLvPark;
	private Button mBtnStart;
	/**
	 * Adapter positions of the checked rows, in the order they were checked; initDataAndEnterScore
	 * reads them back through the adapter.
	 */
	private List<Integer> selectParks;
	private ProgressBar mPb;
	private TextView mTvNetError;
	private LinearLayout mLLContent;

	public SingleEventFragment() {
		super();
	}

	public SingleEventFragment(BaseActivity activity) {
		super(activity);
	}

	@Override
	public View getRootView() {
		return View.inflate(mActivity, R.layout.fragment_single_event, null);
	}

	@Override
	public void initView() {
		mEvPlayer1 = findViewById(R.id.single_event_ev_player1);
		mEvPlayer2 = findViewById(R.id.single_event_ev_player2);
		mEvPlayer3 = findViewById(R.id.single_event_ev_player3);
		mEvPlayer4 = findViewById(R.id.single_event_ev_player4);
		mBtnStart = findViewById(R.id.single_event_btn_start);
		mLvPark = findViewById(R.id.single_event_lv_park);
		mTvNetError = findViewById(R.id.single_event_tv_net_error);
		mPb = findViewById(R.id.single_event_pb);
		mLLContent = findViewById(R.id.single_event_ll_content);
		selectParks = new ArrayList<Integer>();
	}

	@Override
	public void initEvent() {
		mLvPark.setOnItemClickListener(this);
		mBtnStart.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mPb.setVisibility(View.VISIBLE);
		HttpProtocol http = new HttpProtocol();
		http.getParkList(mActivity.getString("phone_mark", ""),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d("单组计分球场列表数据：" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");
							if (code.equals("1")) {
								parseData(result);
							} else {
								mActivity.showToast("登录已超时");
								mActivity.remove("phone_mark");
								mActivity.startActivity(LoginActivity.class);
								mActivity.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The finally block hides the progress bar on success, on a logout and
							// on bad JSON alike.
							mPb.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPb.setVisibility(View.GONE);
						mLLContent.setVisibility(View.GONE);
						mTvNetError.setVisibility(View.VISIBLE);
					}
				});
	}

	private void parseData(String result) {
		Gson gson = new Gson();
		SingleEventParkData mSinParkData = gson.fromJson(result,
				SingleEventParkData.class);
		List<Bundle> parkName = new ArrayList<Bundle>();
		LogUtils.d("解析之后的数据:" + mSinParkData.toString());
		for (SingleEventParkData.Rows rows : mSinParkData.rows) {
			// hole_sort is a comma-separated list; for example, a park with "A,B" yields two rows
			// that share its id and name with sort A and sort B, so one park can fill both
			// selections.
			String[] sorts = rows.hole_sort.split(",");
			for (String string : sorts) {
				Bundle b = new Bundle();
				b.putString("id", rows.id);
				b.putString("name", rows.name);
				b.putString("sort", string);
				parkName.add(b);
			}
		}
		SingleParkAdapter adapter = new SingleParkAdapter(mActivity, parkName);
		mLvPark.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		initDataAndEnterScore();
	}

	// 进入计分界面，并初始化数据
	private void initDataAndEnterScore() {
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (Integer position : selectParks) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Positions index the current adapter, so they are valid only while the list keeps the
			// adapter set in parseData.
			Bundle b = (Bundle) mLvPark.getAdapter().getItem(position);
			map.put("id", b.getString("id"));
			map.put("sort", b.getString("sort"));
			data.add(map);
		}
		// A single-group card needs exactly two selected parks.
		if (data.size() != 2) {
			mActivity.showToast("请选择2个球场");
		} else {
			String[] players = getPlayerList();
			// A null return means no names were entered, and getPlayerList has already shown the
			// toast, so nothing more happens here.
			if (players != null) {
				Intent intent = new Intent(mActivity, ScoreActivity.class);
				intent.putExtra("players", players);
				// The ArrayList of HashMaps goes in as a Serializable extra, in the order the rows
				// were checked.
				intent.putExtra("park_list", data);
				intent.putExtra("type", ScoreActivity.TYPE_SINGLE);
				startActivity(intent);
				mActivity.finish();
			}
		}
	}

	/**
	 * 获取选手名称集合
	 * 
	 * @return 选手名称数组，未输入任何玩家时为null
	 */
	private String[] getPlayerList() {
		String name1 = mEvPlayer1.getText().toString().trim();
		String name2 = mEvPlayer2.getText().toString().trim();
		String name3 = mEvPlayer3.getText().toString().trim();
		String name4 = mEvPlayer4.getText().toString().trim();
		List<String> playerList = new ArrayList<String>();
		// Blank fields are skipped rather than kept as gaps, so if only names 1 and 3 are filled
		// the result is a two-element array in field order.
		if (!TextUtils.isEmpty(name1)) {
			playerList.add(name1);
		}
		if (!TextUtils.isEmpty(name2)) {
			playerList.add(name2);
		}
		if (!TextUtils.isEmpty(name3)) {
			playerList.add(name3);
		}
		if (!TextUtils.isEmpty(name4)) {
			playerList.add(name4);
		}
		if (playerList.size() == 0) {
			mActivity.showToast("请输入玩家姓名");
			return null;
		} else {
			return playerList.toArray(new String[playerList.size()]);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// isItemChecked reflects the row's state after this tap, so true here means the row was
		// just checked.
		if (mLvPark.isItemChecked(position)) {
			if (selectParks.size() < 2) {
				selectParks.add(position);
			} else {
				mActivity.showToast("只能选2个球场");
				// A third pick is refused by unchecking the row again, which keeps selectParks and
				// the checked rows in step.
				mLvPark.setItemChecked(position, false);
			}

		} else {
			// The cast to Integer selects remove(Object), so it removes the value rather than the
			// element at index position.
			selectParks.remove((Integer) position);
		}
	}
}
