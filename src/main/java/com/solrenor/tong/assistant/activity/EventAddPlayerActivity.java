/*
 * Lets the user pick the players for one match and returns them to the caller. The incoming
 * "players" extra holds Bundles with "id" and "name" that were already chosen, and they are
 * preselected on the first focus change. The server list fetched in initData is shown only for ids
 * not already among them. Players created through ModifyPlayerActivity are passed to the
 * SelectView when it returns RESULT_OK. Confirming returns the SelectView's full list under
 * "players" with RESULT_OK, and the header back button and the system back key report
 * RESULT_CANCELED.
 */
package com.solrenor.tong.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.bean.EventPlayerData;
import com.solrenor.tong.assistant.http.HttpProtocol;
import com.solrenor.tong.assistant.utils.LogUtils;
import com.solrenor.tong.assistant.view.HeaderLayout;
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
 * 赛事添加球员界面
 */
public class EventAddPlayerActivity extends BaseActivity implements
        View.OnClickListener, HeaderLayout.OnBackClickListener, SelectView.OnAddItemListener {

    private HeaderLayout mHeader;
    private Button mBtnOk;
    private SelectView mSv;
    // 该比赛之前选择的球员列表
    private ArrayList<Bundle> players;
    private Intent intent;
    /**
     * Stays true until the first focus change has preselected the incoming players, then is
     * flipped once.
     */
    private boolean isFirstFocus = true;
    /**
     * Match id from the intent, passed on to ModifyPlayerActivity in onAdd.
     */
    private String course_match_id;

    @Override
    public void initView() {
        setContentView(R.layout.activity_event_add_player);
        intent = getIntent();
        mSv = findView(R.id.event_add_player_sv);
        mHeader = findView(R.id.event_add_player_header);
        mBtnOk = findView(R.id.event_add_player_btn_ok);

        mHeader.setTitle("添加参赛球员");
        players = intent.getParcelableArrayListExtra("players");
        course_match_id = intent.getStringExtra("course_match_id");
    }

    @Override
    public void initEvent() {
        mBtnOk.setOnClickListener(this);
        mHeader.setOnBackClickListener(this);
        mSv.setOnAddItemListener(this);

    }

    @Override
    public void initData() {
        getEventPlayerList();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 第一次进来选手已经被选择，所以设为已选项；再次进来即选择新的选手时，之前选择的选手应该去掉。
        // 所以只在第一次中设置
        if (isFirstFocus) {
            // Focus is gained again on every return, for example from ModifyPlayerActivity, so
            // isFirstFocus limits the preselect to the first time. Later returns keep whatever the
            // user changed in the meantime.
            mSv.setPlayer(players);
            isFirstFocus = !isFirstFocus;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        ArrayList<Bundle> completePlayerList = (ArrayList<Bundle>) mSv
                .getPlayerList();
        // An empty selection is refused before the player count rule is checked.
        if (completePlayerList.size() == 0) {
            showToast("至少要选择一个选手");
        } else {

            // 读取预设值
            String member = getString("member", "0");

            // 0：表示不设置人数
            if (!member.equals("0")) {
                // The rule compares text, so the count is turned into a string. With member "4"
                // and three players selected, "3" differs from "4", the toast reads 该模式只能4个玩家 and
                // the screen stays open.
                if (!String.valueOf(completePlayerList.size()).equals(member)) {
                    showToast("该模式只能" + member + "个玩家");
                    return;
                }
            }

            Intent intent = new Intent();
            // The returned list is whatever the SelectView holds, including preselected players
            // and those added from ModifyPlayerActivity.
            intent.putParcelableArrayListExtra("players",
                    completePlayerList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Players created in ModifyPlayerActivity come back under the same "players" key and
            // go to mSv.addPlayer; a cancelled result leaves the view unchanged.
            ArrayList<Bundle> players = data
                    .getParcelableArrayListExtra("players");
            mSv.addPlayer(players);

        }
    }

    @Override
    public void onAdd() {
        Intent intent = new Intent(this, ModifyPlayerActivity.class);
        intent.putExtra("course_match_id", course_match_id);
        // ModifyPlayerActivity receives the match id and ACTION_SELECT_ADD. Request code 0 is not
        // checked when the result comes back.
        intent.putExtra("action", ModifyPlayerActivity.ACTION_SELECT_ADD);
        startActivityForResult(intent, 0);
    }

    /**
     * 获取所有参赛选手列表
     */
    private void getEventPlayerList() {

        // Reads the same intent extra as the course_match_id field; the local name hides the
        // field.
        String course_match_id = getIntent().getStringExtra("course_match_id");

        HttpProtocol http = new HttpProtocol();
        // The stored phone_mark value, or an empty string when missing, is sent with the match id.
        // The callback reads the top-level code: "1" means the body is parsed, and any other code
        // shows the server's msg.
        http.getEventPlayerList(getString("phone_mark", ""),
                course_match_id, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        LogUtils.d("赛事选手数据：" + json);
                        try {
                            JSONObject o = new JSONObject(json);
                            String code = o.getString("code");
                            if (code.equals("1")) {
                                parsePlayerData(json);
                            } else {
                                showToast(o.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing code field only prints the stack
                            // trace, so setData is never called and no message is shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        showToast("获取选手列表失败，请检查网络");
                    }
                });

    }

    /**
     * 解析数据
     */
    private void parsePlayerData(String json) {
        Gson gson = new Gson();
        EventPlayerData data = gson.fromJson(json, EventPlayerData.class);
        List<Bundle> players = new ArrayList<Bundle>();
        Bundle b;
        // Each server row becomes a Bundle with the same "id" and "name" keys as the incoming
        // players, so server rows and preselected players share one shape.
        for (EventPlayerData.Rows r : data.rows) {
            b = new Bundle();
            b.putString("id", r.id);
            b.putString("name", r.nickname);

            // 如果数据集合中不包含
            if (!isPlayerExists(b)) {
                // Rows whose id is already among the preselected players are skipped, so no player
                // is offered twice. For example, incoming ids 3 and 7 with server ids 3, 5 and 7
                // leave only 5.
                players.add(b);
            }
        }

        mSv.setData(players);
    }

    /**
     * 集合中是否包含这个对象，通过id判断
     */
    public boolean isPlayerExists(Bundle b) {
        // Linear scan of the incoming players list. It stops at the first matching id and gives
        // false when the list is empty; equals is called on the stored id, so each stored Bundle
        // needs an "id".
        boolean isExists = false;
        for (Bundle i : players) {
            String id = i.getString("id");
            if (id.equals(b.getString("id"))) {
                isExists = true;
                break;
            }
        }
        return isExists;
    }
}
