/*
 * Edits up to four player names in one of three modes, chosen by the "action" extra. In add and
 * modify mode it changes the Bundle list passed in as "players" and returns it as the result,
 * without any network call. In select-add mode it sends the typed names to the server for the
 * match given by "course_match_id", then returns the id and name Bundles from the server's reply.
 * Back and the header's back button both return RESULT_CANCELED.
 */
package com.solrenor.tong.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.bean.AddPlayerJson;
import com.solrenor.tong.assistant.bean.EventPlayerData;
import com.solrenor.tong.assistant.http.HttpProtocol;
import com.solrenor.tong.assistant.utils.LogUtils;
import com.solrenor.tong.assistant.view.EditView;
import com.solrenor.tong.assistant.view.HeaderLayout;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改和添加选手的界面
 */
public class ModifyPlayerActivity extends BaseActivity implements HeaderLayout.OnBackClickListener,
        View.OnClickListener {

    /**
     * The three action values are compared with the "action" extra; a caller that sends no extra
     * gets ACTION_ADD.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_MODIFY = 2;
    public static final int ACTION_SELECT_ADD = 3;
    /**
     * 是添加还是修改 1为添加，2为修改，3为从选择赛事添加
     */
    private int mAction;
    // 标题栏
    private HeaderLayout mHeader;
    // 4个人名编辑框
    private EditView mEvPlayer1;
    private EditView mEvPlayer2;
    private EditView mEvPlayer3;
    private EditView mEvPlayer4;
    // 确定修改（添加）按钮
    private Button mBtnOk;
    // 所有的选手名字
    private ArrayList<Bundle> mPlayers;
    // 加载
    private ProgressBar mPb;

    @Override
    public void initView() {
        mAction = getIntent().getIntExtra("action", ACTION_ADD);

        setContentView(R.layout.activity_modify_player);

        // 标题栏
        mHeader = findView(R.id.modify_player_header);
        // 名字编辑框
        mEvPlayer1 = findView(R.id.modify_player_player1);
        mEvPlayer2 = findView(R.id.modify_player_player2);
        mEvPlayer3 = findView(R.id.modify_player_player3);
        mEvPlayer4 = findView(R.id.modify_player_player4);
        // 确定按钮
        mBtnOk = findView(R.id.modify_player_btn_ok);
        // 加载状态
        mPb = findView(R.id.modify_player_pb);
        // 添加和修改的判断
        // 从添加按钮进去
        if (mAction == ACTION_ADD) {
            // Add mode uses the add labels; initEvent makes all four fields visible.
            mHeader.setTitle("添加参赛球员");
            mBtnOk.setText("添加球员");
        }
        // 从选手名字进去
        else if (mAction == ACTION_MODIFY) {
            // Modify mode only makes visible the fields that have an existing player (see
            // initEvent).
            mHeader.setTitle("修改选手姓名");
            mBtnOk.setText("确定修改");
        }
        // 从选择赛事进去
        else if (mAction == ACTION_SELECT_ADD) {
            mHeader.setTitle("添加参赛球员");
            mBtnOk.setText("添加球员");
            // Select-add mode starts with all four fields shown and empty, because no existing
            // players are loaded in this mode.
            setEditVisable();
        }
    }

    @Override
    public void initEvent() {
        mHeader.setOnBackClickListener(this);
        mBtnOk.setOnClickListener(this);
        // 接收所有参赛选手的姓名，包括id和name
        mPlayers = getIntent().getParcelableArrayListExtra("players");
        if (mAction == ACTION_MODIFY) {
            // Entry i fills field i + 1, so only the first four players are shown; any later
            // entries stay in the list unchanged and are returned as they are.
            for (int i = 0; i < mPlayers.size(); i++) {
                if (i == 0) {
                    mEvPlayer1.setText(mPlayers.get(i).getString("name"));
                    mEvPlayer1.setVisibility(View.VISIBLE);
                }
                if (i == 1) {
                    mEvPlayer2.setText(mPlayers.get(i).getString("name"));
                    mEvPlayer2.setVisibility(View.VISIBLE);
                }
                if (i == 2) {
                    mEvPlayer3.setText(mPlayers.get(i).getString("name"));
                    mEvPlayer3.setVisibility(View.VISIBLE);
                }
                if (i == 3) {
                    mEvPlayer4.setText(mPlayers.get(i).getString("name"));
                    mEvPlayer4.setVisibility(View.VISIBLE);
                }
            }
        } else if (mAction == ACTION_ADD) {
            // Add mode shows all four fields and fills in the existing names, so the empty fields
            // are the ones left for new players.
            setEditVisable();
            for (int i = 0; i < mPlayers.size(); i++) {
                if (i == 0) {
                    mEvPlayer1.setText(mPlayers.get(i).getString("name"));
                }
                if (i == 1) {
                    mEvPlayer2.setText(mPlayers.get(i).getString("name"));
                }
                if (i == 2) {
                    mEvPlayer3.setText(mPlayers.get(i).getString("name"));
                }
                if (i == 3) {
                    mEvPlayer4.setText(mPlayers.get(i).getString("name"));
                }
            }
        }
    }

    @Override
    public void onBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // 需要保存的所有球员姓名
        ArrayList<String> players = new ArrayList<String>();
        String player1 = mEvPlayer1.getText();

        String player2 = mEvPlayer2.getText();

        String player3 = mEvPlayer3.getText();

        String player4 = mEvPlayer4.getText();

        // 收集填写的球员姓名
        if (!TextUtils.isEmpty(mEvPlayer1.getText())) {
            if (mAction == ACTION_SELECT_ADD) {
                players.add(player1);
            } else {
                if (mPlayers.size() > 0) {
                    mPlayers.get(0).putString("name", player1);
                } else {
                    Bundle b = new Bundle();
                    b.putString("name", player1);
                    mPlayers.add(b);
                }

            }
        }

        if (!TextUtils.isEmpty(mEvPlayer2.getText())) {
            if (mAction == ACTION_SELECT_ADD) {
                players.add(player2);
            } else {
                if (mPlayers.size() > 1) {
                    mPlayers.get(1).putString("name", player2);
                } else {
                    Bundle b = new Bundle();
                    b.putString("name", player2);
                    mPlayers.add(b);
                }
            }
        }

        if (!TextUtils.isEmpty(mEvPlayer3.getText())) {
            if (mAction == ACTION_SELECT_ADD) {
                players.add(player3);
            } else {
                if (mPlayers.size() > 2) {
                    mPlayers.get(2).putString("name", player3);
                } else {
                    Bundle b = new Bundle();
                    b.putString("name", player3);
                    mPlayers.add(b);
                }
            }

        }
        if (!TextUtils.isEmpty(mEvPlayer4.getText())) {
            if (mAction == ACTION_SELECT_ADD) {
                players.add(player4);
            } else {
                if (mPlayers.size() > 3) {
                    mPlayers.get(3).putString("name", player4);
                } else {
                    Bundle b = new Bundle();
                    b.putString("name", player4);
                    mPlayers.add(b);
                }
            }
        }

        // 添加到服务器
        if (mAction == ACTION_SELECT_ADD) {
            addPlayerToServer(players);
        }
        // 添加或修改到本地
        else {
            // Add and modify return the same thing: the updated list under "players" with
            // RESULT_OK.
            if (mAction == ACTION_ADD) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("players", mPlayers);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("players", mPlayers);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Builds one AddPlayerJson with the match id and one Player per name. Player is an inner
     * class, so each one is made from a throwaway AddPlayerJson instance. The Gson JSON is posted
     * with the saved "phone_mark", and an empty name list posts an empty player list.
     */
    private void addPlayerToServer(List<String> player) {
        AddPlayerJson data = new AddPlayerJson();
        // 这里要用course_match_id
        data.course_match_id = getIntent().getStringExtra("course_match_id");
        List<AddPlayerJson.Player> players = new ArrayList<>();
        for (String s : player) {
            AddPlayerJson json = new AddPlayerJson();
            AddPlayerJson.Player p = json.new Player();
            p.nickname = s;
            players.add(p);
        }
        data.player = players;

        Gson gson = new Gson();
        String result = gson.toJson(data);
        HttpProtocol http = new HttpProtocol();
        LogUtils.d("添加玩家json串:" + result);
        mPb.setVisibility(View.VISIBLE);
        http.addEventPlayer(getString("phone_mark", null), result, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.d("添加玩家返回的数据:" + result);
                // On success parseData finishes the activity, so hiding the bar afterwards only
                // touches a closing screen.
                parseData(result);
                mPb.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mPb.setVisibility(View.GONE);
                showToast("添加玩家失败，请检查网络");
            }
        });
    }

    @Override
    public void parseData(String result) {
        // 添加到选择赛事界面
        if (mAction == ACTION_SELECT_ADD) {
            // 返回的是player和id
            Gson gson = new Gson();
            EventPlayerData data = gson.fromJson(result, EventPlayerData.class);
            ArrayList<Bundle> names = new ArrayList<Bundle>();
            if (data == null || data.rows == null) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                for (EventPlayerData.Rows r : data.rows) {
                    Bundle b = new Bundle();
                    b.putString("id", r.id);
                    b.putString("name", r.nickname);
                    names.add(b);
                }

                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("players", names);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, so the caller gets RESULT_CANCELED when
        // the activity closes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    // 显示所有人员输入框
    private void setEditVisable() {
        // Shows all four name fields, so up to four names can be entered.
        mEvPlayer1.setVisibility(View.VISIBLE);
        mEvPlayer2.setVisibility(View.VISIBLE);
        mEvPlayer3.setVisibility(View.VISIBLE);
        mEvPlayer4.setVisibility(View.VISIBLE);
    }
}
