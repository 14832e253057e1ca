/*
 * Loads the user's past score cards from the server and lists each one as a clickable summary
 * card. initData shows the progress bar and sends the request. A code of "1" leads to parseData,
 * which builds one ScoreCardItemView per row and hides the bar, while code "1001" clears
 * phone_mark and opens LoginActivity. Each card view carries its row as its tag, and a click
 * passes that row as a Serializable under "row" to HistoryScoreDetailActivity for the full card.
 */
package com.solrenor.tong.assistant.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.bean.HistoryScoreCardData;
import com.solrenor.tong.assistant.http.HttpProtocol;
import com.solrenor.tong.assistant.utils.LogUtils;
import com.solrenor.tong.assistant.view.HeaderLayout;
import com.solrenor.tong.assistant.view.ScoreCardItemView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史记分卡界面
 */
public class HistoryScoreActivity extends BaseActivity implements View.OnClickListener, HeaderLayout.OnBackClickListener {
	
	private HeaderLayout mHeader;
	private ProgressBar mPb;
	private TextView mTvNoScore;
	private LinearLayout mLLContent;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_history_score);
		mHeader = findView(R.id.history_header);
		mLLContent = findView(R.id.history_content);
		mHeader.setTitle("历史计分卡");
		mTvNoScore = findView(R.id.history_tv_no_score);
		mPb = findView(R.id.history_pb);
	}
	
	@Override
	public void initEvent() {
		mHeader.setOnBackClickListener(this);
	}
	
	@Override
	public void initData() {
		mPb.setVisibility(View.VISIBLE);
		HttpProtocol http = new HttpProtocol();
		http.getHistoryScoreCard(getString("phone_mark", ""),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject o = new JSONObject(json);
							String code = o.getString("code");
							LogUtils.d("获取历史计分卡数据:" + json);
							if (code.equals("1")) {
								parseData(json);

							} else if (code.equals("1001")) {
								showToast("登录已超时");
								remove("phone_mark");
								startActivity(LoginActivity.class);
							}
						} catch (JSONException e) {
							// Parse errors only print a stack trace, and codes other than 1 and
							// 1001 are ignored; in both cases no message is shown.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("数据加载失败，请检查网络");
						mPb.setVisibility(View.GONE);
					}
				});
	}
	
	@Override
	public void parseData(String json) {
		Gson gson = new Gson();
		HistoryScoreCardData data = gson.fromJson(json,
				HistoryScoreCardData.class);
		// With no rows, the empty-state text replaces the content area. The bar is hidden here as
		// well as at the end, because this return skips the final hide.
		if (data.rows == null || data.rows.size() == 0) {
			mTvNoScore.setVisibility(View.VISIBLE);
			mLLContent.setVisibility(View.GONE);
			mPb.setVisibility(View.GONE);
			return;
		}

		for (HistoryScoreCardData.Rows r : data.rows) {
			// Each card gets one flat list: "HOLE" and labels 1 to 8, then for each player the
			// nickname followed by at most eight scores. Two players with 18 scores each give 9 +
			// 9 + 9 = 27 entries.
			List<String> data_par = new ArrayList<String>();
			data_par.add("HOLE");
			for (int i = 0; i < 8; i++) {
				data_par.add(String.valueOf(i + 1));
			}
			String card_name = r.card_name;

			int count = 0;

			if (r.player == null) {
				r.player = new ArrayList<HistoryScoreCardData.Player>();
			}
			for (HistoryScoreCardData.Player p : r.player) {
				// count is 1-based, so count < 5 keeps the first four players and leaves later
				// ones off the summary.
				count++;
				// 最多只取四个球员的信息
				if (count < 5) {
					data_par.add(p.nickname);

					for (int j = 0; j < p.score.size(); j++) {
						HistoryScoreCardData.Score s = p.score.get(j);

						// 只取前8洞的成绩
						if (j < 8) {
							String user_par = s.user_par;
							// Missing or empty scores show as 0. A player with fewer than eight
							// scores adds fewer entries, because the list is not padded.
							user_par = TextUtils.isEmpty(user_par) ? "0" : user_par;
							data_par.add(user_par);
						}

					}

				}
			}

			ScoreCardItemView view = new ScoreCardItemView(HistoryScoreActivity.this);
			if (!TextUtils.isEmpty(card_name)) {
				view.setTitle(card_name);
			}
			// create_time must be numeric text, in seconds; otherwise Long.parseLong throws and
			// stops building the remaining cards.
			long time = Long.parseLong(r.create_time);
			Calendar create_time = Calendar.getInstance();
			// create_time is in seconds, hence the factor of 1000; for example, 90 becomes 90000
			// ms.
			create_time.setTimeInMillis(time * 1000);

			// hh gives the hour on a 12-hour clock, and two spaces separate the date from the
			// time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  hh:mm");
			String str = sdf.format(create_time.getTime());

			view.setTime(str);
			// The bottom gap is 25 scaled by getDp().
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, (int) (getDp() * 25));
			view.setData(data_par);
			// The row is kept as the tag so onClick can hand it to the detail screen without
			// another request.
			view.setTag(r);
			view.setOnClickListener(this);
			mLLContent.addView(view, params);

		}
		mPb.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Only the card views built in parseData get this listener, so the tag here is always a
		// Rows instance.
		HistoryScoreCardData.Rows r = (HistoryScoreCardData.Rows) v.getTag();
		Bundle bundle = new Bundle();
		bundle.putSerializable("row", r);
		startActivity(HistoryScoreDetailActivity.class, bundle);
	}

	@Override
	public void onBack() {
		finish();
	}

}
