/*
 * Loads the registered events for the stored phone_mark and shows them in a list. Picking an event
 * fetches that event's players into the SelectView, and the start button then opens ScoreActivity
 * in event mode with the chosen players. mId and member hold the picked event and are shared by
 * the player request, the add callback and the start check. The event list is requested once from
 * initData, and the player list is requested again on every pick.
 */
package com.solrenor.tong.assistant.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.solrenor.tong.assistant.activity.ModifyPlayerActivity;
import com.solrenor.tong.assistant.activity.ScoreActivity;
import com.solrenor.tong.assistant.adapter.EventListAdapter;
import com.solrenor.tong.assistant.bean.EventListData;
import com.solrenor.tong.assistant.bean.EventPlayerData;
import com.solrenor.tong.assistant.http.HttpProtocol;
import com.solrenor.tong.assistant.utils.LogUtils;
import com.solrenor.tong.assistant.view.SelectView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事选手Fragment
 */
public class EventFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SelectView.OnAddItemListener {

	/**
	 * Fragment for choosing a registered event and its players, then starting an event card.
	 */
	private ListView mLvName;
	private Button mBtnStart;
	private SelectView mSv;
	/**
	 * Id of the picked event; it is null until a row is clicked and is then sent as
	 * course_match_id.
	 */
	private String mId;
	/**
	 * The picked event's member_limit as a string; null or "0" means any number of players, and
	 * any other value must match the selection size exactly.
	 */
	private String member;
	private ProgressBar mPb;
	private TextView mTvNoMatch;
	private LinearLayout mLLRoot;

	public EventFragment() {
		super();
	}

	public EventFragment(BaseActivity activity) {
		super(activity);
	}

	@Override
	public View getRootView() {
		return View.inflate(mActivity, R.layout.fragment_event, null);
	}

	@Override
	public void initView() {
		mLvName = findViewById(R.id.event_lv_name);
		mBtnStart = findViewById(R.id.event_btn_start);
		mSv = findViewById(R.id.event_sv);
		mPb = findViewById(R.id.event_pb);
		mTvNoMatch = findViewById(R.id.event_tv_no_match);
		mLLRoot = findViewById(R.id.event_ll_root);
	}

	@Override
	public void initEvent() {
		mBtnStart.setOnClickListener(this);
		mLvName.setOnItemClickListener(this);
		mSv.setOnAddItemListener(this);
	}

	@Override
	public void initData() {
		getEventList();
	}

	/*
	 * 获取已注册赛事
	 */
	private void getEventList() {
		HttpProtocol http = new HttpProtocol();
		http.getEventList(mActivity.getString("phone_mark", ""),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d("获取赛事列表:" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");
							// Code "1" means success; any other code is treated as a timed-out
							// login, which clears phone_mark and moves to LoginActivity.
							if (code.equals("1")) {
								parseEventData(result);
							} else {
								mActivity.showToast("登录已超时");
								mActivity.remove("phone_mark");
								mActivity.startActivity(LoginActivity.class);
								mActivity.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mLLRoot.setVisibility(View.GONE);
							mTvNoMatch.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mLLRoot.setVisibility(View.GONE);
						mTvNoMatch.setVisibility(View.VISIBLE);
						mTvNoMatch.setText("您的网络状态不好哟");
					}
				});
	}

	/*
	 * 解析已注册赛事列表
	 */
	private void parseEventData(String result) {
		System.out.print("=====================");
		System.out.print("*******" + result);
		System.out.print("=====================");
		Gson gson = new Gson();
		EventListData eventData = gson.fromJson(result, EventListData.class);
		List<Bundle> data = new ArrayList<Bundle>();
		// A response with no rows shows the no-match text instead of the list; an empty rows array
		// still builds an empty adapter.
		if (eventData.rows == null) {
			mLLRoot.setVisibility(View.GONE);
			mTvNoMatch.setVisibility(View.VISIBLE);
		} else {
			for (EventListData.Rows rows : eventData.rows) {
				Bundle b = new Bundle();
				b.putString("id", rows.id);
				b.putString("name", rows.name);
				// Each event becomes a Bundle whose id, name and member keys are read back in
				// onItemClick.
				b.putString("member", rows.member_limit);
				data.add(b);
			}
			EventListAdapter adapter = new EventListAdapter(mActivity, data);
			mLvName.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mActivity, ScoreActivity.class);
		/*
		 * 将选择的选手保存到集合中
		 */
		ArrayList<Bundle> playerList = (ArrayList<Bundle>) mSv.getPlayerList();
		if (playerList.size() == 0) {
			mActivity.showToast("请选择玩家");
		} else {
			LogUtils.d("size:" + playerList.size() + "----member:" + member);
			// For example, member "4" with 3 players picked gives "4" != "3" and shows a toast,
			// while member "0" or null skips the count check.
			if (member != null && !member.equals("0")
					&& !member.equals(String.valueOf(playerList.size()))) {
				mActivity.showToast("该模式只能选择" + member + "个玩家");
			} else {// 人数不限或玩家个数正确才能进入
				if (member != null) {
					// The limit is stored under the key member only when an event has been picked.
					mActivity.setString("member", member);
				}
				intent.putParcelableArrayListExtra("players", playerList);
				intent.putExtra("type", ScoreActivity.TYPE_EVENT);
				intent.putExtra("course_match_id", mId);
				startActivity(intent);
				// The host activity is finished right after launching, so going back from the
				// score screen does not return here.
				mActivity.finish();
			}
		}
	}

	/*
	 * 选择注册赛事
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is read at the list's checked position, and any previously selected players are
		// cleared before the new event's roster is requested.
		Bundle b = (Bundle) parent.getAdapter()
				.getItem(mLvName.getCheckedItemPosition());
		member = b.getString("member");
		mId = b.getString("id");
		mSv.removePlayer();
		getEventPlayerList();
	}

	/*
	 * 获取赛事选手列表
	 */
	private void getEventPlayerList() {
		// The progress bar stays visible until one of the two callbacks hides it.
		mPb.setVisibility(View.VISIBLE);
		HttpProtocol http = new HttpProtocol();
		http.getEventPlayerList(mActivity.getString("phone_mark", ""), mId,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d("赛事选手数据：" + result);
						mPb.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");
							if (code.equals("1")) {
								parsePlayerData(result);
							} else {
								// A non-"1" code here only shows the server's msg, and unlike the
								// event list it does not log the user out.
								mActivity.showToast(jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mActivity.showToast("获取选手列表失败，请检查网络");
						mPb.setVisibility(View.GONE);
					}
				});
	}

	/*
	 * 解析赛事选手列表
	 */
	private void parsePlayerData(String result) {
		Gson gson = new Gson();
		EventPlayerData playerData = gson.fromJson(result,
				EventPlayerData.class);
		List<Bundle> names = new ArrayList<Bundle>();

		// Null rows still hand an empty list to the SelectView and make it visible.
		if (playerData.rows == null) {

			mSv.setData(names);
			mSv.setVisibility(View.VISIBLE);
			mPb.setVisibility(View.GONE);
		} else {
			for (EventPlayerData.Rows rows : playerData.rows) {
				Bundle b = new Bundle();
				b.putString("id", rows.id);
				b.putString("name", rows.nickname);
				names.add(b);
			}
			mSv.setData(names);
			mPb.setVisibility(View.GONE);
			mSv.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 选手添加回调
	 */
	@Override
	public void onAdd() {
		Intent intent = new Intent(mActivity, ModifyPlayerActivity.class);
		intent.putExtra("course_match_id", mId);
		intent.putExtra("action", ModifyPlayerActivity.ACTION_SELECT_ADD);
		// Opens ModifyPlayerActivity in select-add mode for the current event, with request code
		// 0.
		startActivityForResult(intent, 0);
	}

	/*
	 * 添加选手到SelectView
	 */
	public void addPlayer(ArrayList<Bundle> playerList) {
		// Passes players chosen elsewhere into the SelectView, which holds the selection that
		// onClick reads.
		mSv.addPlayer(playerList);
	}
}
