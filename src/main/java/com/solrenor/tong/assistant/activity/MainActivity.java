/*
 * Shows the home screen for the chosen club and sends the user to settings, score history or match
 * recording. Each time the screen comes back into view, it reloads the club logo, background image
 * and name from the values saved when the club was picked. The record button either resumes a
 * saved match in ScoreActivity, with a restore type taken from the saved "type", or starts a new
 * one through SelectEventActivity.
 */
package com.solrenor.tong.assistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.http.BitmapHelper;
import com.lidroid.xutils.BitmapUtils;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mIbSetting;
    private ImageView mIvLogo;
    private TextView mTv;
    private RelativeLayout mRlBottom;
    private Button mBtnRecord;
    private Button mBtnHistory;
    private BitmapUtils utils;

    @Override
    public void initView() {
        setContentView(R.layout.activity_main);
        mIbSetting = findView(R.id.main_ib_setting);
        mIvLogo = findView(R.id.main_iv_logo);
        mTv = findView(R.id.main_tv_park_name);
        mRlBottom = findView(R.id.main_rl_bottom);
        mBtnRecord = findView(R.id.main_btn_record);
        mBtnHistory = findView(R.id.main_btn_history);
        // The bitmap loader comes from BitmapHelper and is used in onResume to load the saved
        // image addresses into the logo and the bottom layout.
        utils = BitmapHelper.getInstance();
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onResume() {
        // These are read in onResume and not in initView, so a club picked again elsewhere shows
        // up when the user returns here.
        utils.display(mIvLogo, getString("logo", ""));
        utils.display(mRlBottom, getString("bgimage", ""));
        mTv.setText(getString("name", ""));
        super.onResume();
    }

    @Override
    public void initEvent() {
        mBtnRecord.setOnClickListener(this);
        mBtnHistory.setOnClickListener(this);
        mIbSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_ib_setting:
                startActivity(SettingActivity.class);
                break;
            case R.id.main_btn_history:
                startActivity(HistoryScoreActivity.class);
                break;
            case R.id.main_btn_record:
                // 已经保存了比赛信息，要直接进入比赛界面
                boolean isRecording = getBoolean("isRecording", false);
                if (isRecording) {
                    Intent it = new Intent(this, ScoreActivity.class);
                    String string = getString("type", null);
                    // Only the exact value "single" gives the single restore mode; any other saved
                    // value gives the event restore mode.
                    int type = string.equals("single") ? ScoreActivity.TYPE_RESTORE_TO_SINGLE : ScoreActivity.TYPE_RESTORE_TO_EVENT;
                    it.putExtra("type", type);
                    startActivity(it);
                } else {
                    startActivity(SelectEventActivity.class);
                }
                break;
        }

    }

}
