/*
 * Shows one past score card read-only in a ScoreCardView, built from the Rows that
 * HistoryScoreActivity passes under "row". initData first builds a header row of HOLE, holes 1 to
 * 9, OUT, holes 10 to 18, IN and Total. It then adds one row per player with the nickname and that
 * player's scores lined up under those columns. The rows go to the view with editing turned off.
 */
package com.solrenor.tong.assistant.activity;

import android.text.TextUtils;
import android.view.View;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.bean.HistoryScoreCardData;
import com.solrenor.tong.assistant.view.HeaderLayout;
import com.solrenor.tong.assistant.view.scorecard.ScoreCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史计分卡详情
 */
public class HistoryScoreDetailActivity extends BaseActivity implements HeaderLayout.OnBackClickListener {
	
	private HeaderLayout mHeader;
	private ScoreCardView mScv;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_history_detail);
		mHeader = findView(R.id.history_detail_header);
		mHeader.setTitle("历史计分卡");
		mScv = findView(R.id.history_detail_scv);
		mScv.setTipsVisible(View.GONE);
	}
	
	@Override
	public void initEvent() {
		mHeader.setOnBackClickListener(this);
	}
	
	@Override
	public void onBack() {
		finish();
	}
	
	@Override
	public void initData() {
		HistoryScoreCardData.Rows r = (HistoryScoreCardData.Rows) getIntent().getExtras().getSerializable("row");
		List<List<String>> data = new ArrayList<List<String>>();

		List<String> data_par = new ArrayList<String>();
		data_par.add("HOLE");
		// i from 0 to 8 gives labels 1 to 9. i from 10 to 18 gives labels 10 to 18 directly,
		// because the OUT slot at i = 9 already shifts them by one.
		for (int i = 0; i < 21; i++) {
			if (i < 9)
				data_par.add(String.valueOf(i + 1));
			else if (i == 9) {
				data_par.add("OUT");
			} else if (i > 9 && i < 19) {
				data_par.add(String.valueOf(i));
			} else if (i == 19) {
				data_par.add("IN");
			} else if (i == 20) {
				data_par.add("Total");
			} else {
				data_par.add(String.valueOf(i - 2));
			}
		}
		data.add(data_par);

		for (HistoryScoreCardData.Player p : r.player) {
			data_par = new ArrayList<String>();
			
			data_par.add(p.nickname);
			
			// j runs from 0 to 20, matching the 21 header labels; holes without a score, as on a
			// nine-hole card, show 0.
			for (int j = 0; j < 21; j++) {
				
				// OUT、IN、Total 列填0
				if (j == 20 || j == 9 || j == 19) {
					data_par.add("0");
					continue;
				}
				
				// 后九洞的数据跳过OUT列，做j-1处理
				if (j > 9 && j < 19) {
					// Skipping the OUT column means column j holds score j - 1: j = 10 reads score
					// index 9, the tenth hole. Indexes past the end of the score list give 0.
					String user_par = j - 1 < p.score.size() ? p.score.get(j - 1).user_par : null;
					user_par = TextUtils.isEmpty(user_par) ? "0" : user_par;
					data_par.add(user_par);
				} else if (j < 9) {
					String user_par = j < p.score.size() ? p.score.get(j).user_par : null;
					user_par = TextUtils.isEmpty(user_par) ? "0" : user_par;
					data_par.add(user_par);
				}
			}
			data.add(data_par);
		}
		
		mScv.setEditable(false);
		mScv.setData(data);
	}
	
}
