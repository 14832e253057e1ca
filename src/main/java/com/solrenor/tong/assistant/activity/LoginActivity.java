/*
 * Runs the sign-in screen: it fills a right-hand drawer with club names, lets the user pick a
 * club, then sends the club's mid, the caddie number and the password to HttpProtocol.login. The
 * club list comes from the JSON string saved under "club", or from HttpProtocol.getAllClub when
 * nothing is saved yet or when the user pulls to refresh. A successful fetch saves the raw
 * response before parseData turns it through Gson into mCulbData and a LoginParkAdapter. Picking a
 * drawer item saves that club's fields, which login and later screens read back. Five quick taps
 * on the debug button open a dialog that saves "http_url".
 */
package com.solrenor.tong.assistant.activity;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.adapter.LoginParkAdapter;
import com.solrenor.tong.assistant.bean.ClubData;
import com.solrenor.tong.assistant.http.HttpProtocol;
import com.solrenor.tong.assistant.utils.LogUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录的activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        LoginParkAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    // 调试
    long[] mHits = new long[5];

    private Button mBtnLogin;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private TextView mTvParkName;
    private LoginParkAdapter mLoginParkAdapter;
    private LinearLayout mSelectPark;// 点击条目选择球场
    private EditText mEtNumber;
    private EditText mEtPassword;
    private ProgressBar mPb;
    /**
     * The parsed club list; onItemClick reads rows from it by adapter position, which works
     * because parseData builds the adapter's name list from these rows in the same order.
     */
    private ClubData mCulbData;
    private SwipeRefreshLayout mRefreshLayout;
    private Button mBtnDebug;// 设置服务器

    @Override
    public void initView() {

        // The layout has to be set before any findView call below, or those lookups have no views
        // to find.
        setContentView(R.layout.activity_login);
        // 下拉刷新
        mRefreshLayout = findView(R.id.login_srl_layout);
        mRefreshLayout.setColorSchemeResources(R.color.blue);
        mRefreshLayout.setBackgroundResource(R.color.translate);

        // 滑动选择球场的抽屉布局
        mDrawerLayout = findView(R.id.login_drawer_layout);
        // Locking closed stops the user from swiping the drawer open, so it only opens through
        // openDrawer when the club row is clicked in onClick.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // 登录按钮
        mBtnLogin = findView(R.id.login_btn_login);
        // 抽屉布局中显示球会的recyclerView
        mRecyclerView = findView(R.id.login_rv_select_park);
        // 显示已选球场名
        mTvParkName = findView(R.id.login_tv_park_name);
        // 抽屉布局里的recycler
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // 球场
        mSelectPark = findView(R.id.login_ll_select_park);
        // 球童号
        mEtNumber = findView(R.id.login_et_tong_number);
        // 密码
        mEtPassword = findView(R.id.login_et_tong_password);
        // 进度条
        mPb = findView(R.id.login_pb_loading);
        // debug按钮
        mBtnDebug = findView(R.id.main_btn_debug);
    }

    @Override
    public void initEvent() {
        mBtnLogin.setOnClickListener(this);
        mSelectPark.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mBtnDebug.setOnClickListener(this);

        // 设置以前选择的球会
        mTvParkName.setText(getString("name", "选择球场"));
        // Fills in the number that login saved after the last successful sign-in; the next line
        // puts the cursor at the end of that text.
        mEtNumber.setText(getString("tongnum", ""));
        // 设置光标
        mEtNumber.setSelection(mEtNumber.getText().toString().trim().length());
    }

    @Override
    public void initData() {
        // The first load may use the saved club JSON, so a club list fetched once is shown again
        // without a network call.
        getClubData(true);
    }

    /**
     * With isLoading true, the saved "club" string is parsed if it exists, and the network is used
     * only when it is missing; with false, the network is always used. Both network callbacks work
     * the same way: code "1" saves and parses the response, any other code shows the server's
     * "msg", and a malformed body is only printed.
     */
    private void getClubData(boolean isLoading) {
        if (isLoading) {
            // The null default is how a missing entry is told apart from a saved one; an entry
            // that exists is parsed even if it is stale.
            final String data = getString("club", null);
            if (data == null) {
                HttpProtocol http = new HttpProtocol();
                http.getAllClub(new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtils.d("获取球会数据：" + result);
                        // The refresh spinner is turned off before parsing, so it stops even when
                        // the body is not valid JSON.
                        mRefreshLayout.setRefreshing(false);
                        try {
                            JSONObject json = new JSONObject(result);
                            String code = json.getString("code");
                            if (code.equals("1")) {
                                // The response is saved before parsing, so from then on initData
                                // takes the cached branch and only a pull-to-refresh replaces it.
                                setString("club", result);
                                parseData(result);
                            } else {
                                String cause = json.getString("msg");
                                showToast(cause);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        showToast("获取球会失败，请检查网络");
                        LogUtils.d("失败原因" + msg);
                        mRefreshLayout.setRefreshing(false);
                    }
                });
            } else {
                parseData(data);
            }

        } else {
            // Refresh path: it skips the cache on purpose, and a successful result overwrites the
            // saved "club" entry.
            HttpProtocol http = new HttpProtocol();
            http.getAllClub(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    LogUtils.d("获取球会数据：" + result);
                    mRefreshLayout.setRefreshing(false);
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.getString("code");
                        if (code.equals("1")) {
                            setString("club", result);
                            parseData(result);
                        } else {
                            String cause = json.getString("msg");
                            showToast(cause);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    showToast("获取球会失败，请检查网络");
                    LogUtils.d("失败原因" + msg);
                    mRefreshLayout.setRefreshing(false);
                }
            });

        }
    }

    @Override
    public void parseData(String result) {
        Gson gson = new Gson();
        // If the JSON has no rows, the adapter is not replaced and the drawer keeps whatever list
        // it showed before. For example, rows [A, B] become names ["A", "B"], and tapping position
        // 1 later maps back to row B.
        mCulbData = gson.fromJson(result, ClubData.class);

        // 设置所有球会数据
        List<String> list = new ArrayList<String>();
        if (mCulbData.rows != null) {
            for (ClubData.Rows r : mCulbData.rows) {
                list.add(r.name);
            }

            mLoginParkAdapter = new LoginParkAdapter(this, list);
            mRecyclerView.setAdapter(mLoginParkAdapter);
            mLoginParkAdapter.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_ll_select_park:
                // 选择球场
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.login_btn_login:
                // 登录
                login();
                break;
            case R.id.main_btn_debug:
                // mHits keeps the times of the last five taps: each tap shifts the array left by
                // one and puts the current uptime in the last slot. The dialog opens only when the
                // oldest of the five is no more than 1000 ms old. For example, taps at 5000, 5200,
                // 5400, 5600 and 5800 give mHits[0] = 5000, which is at least 5800 - 1000, so the
                // dialog shows.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - 1000)) {
                    // 设置服务器地址的dialog
                    showDebugDialog();
                }
                break;
        }

    }

    private void showDebugDialog() {
        View view = View.inflate(this, R.layout.dialog_debug, null);
        final EditText mEtUrl = view.findViewById(R.id.dialog_debug_url);
        mEtUrl.setText("http://api.teeserver.example");
        Button mBtnOk = view.findViewById(R.id.dialog_debug_btn_ok);
        final Dialog dialog = new Dialog(this, R.style.ButtonDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = mEtUrl.getText().toString().trim();
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http://")) {
                        setString("http_url", url);
                    } else {
                        showToast("格式错误");
                    }
                } else {
                    showToast("不能为空");
                }
                dialog.dismiss();
            }
        });

    }

    private void login() {
        // The progress bar is shown first, so every branch below has to hide it again: the two
        // early checks hide it at once, and the two callbacks hide it when the request ends.
        mPb.setVisibility(View.VISIBLE);

        // The label still shows the same placeholder that initEvent uses as its default, which
        // means no club has been picked and saved yet.
        if (mTvParkName.getText().toString().trim().equals("选择球场")) {
            // 没选择球会要提示
            mPb.setVisibility(View.GONE);
            showToast("请选择球场");
        } else {
            // 球童号
            final String num = mEtNumber.getText().toString().trim();
            // 密码
            final String password = mEtPassword.getText().toString().trim();
            if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(password)) {
                HttpProtocol http = new HttpProtocol();
                // mid is the one saved by onItemClick; it is sent as an empty string if no club
                // was ever picked.
                http.login(getString("mid", ""), num, password, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtils.d("登录验证数据：" + result);
                        try {
                            // 获取前面几个判断是否登录成功的字段
                            JSONObject json = new JSONObject(result);
                            String code = json.getString("code");
                            if (code.equals("1")) {
                                // All four fields are read before anything is saved, so if one is
                                // missing the JSONException skips every setString and the screen
                                // change, and the user stays on this screen.
                                JSONObject rows = json.getJSONObject("rows");
                                String phone_mark = rows.getString("phone_mark");
                                // 是否是首次登录，如果=1代表首次登录
                                String isLoginFirst = rows.getString("isLoginFirst");
                                String nickname = rows.getString("nickname");
                                String phone = rows.getString("phone");
                                setString("nickname", nickname);
                                setString("tongnum", num);
                                setString("phone", phone);
                                setString("phone_mark", phone_mark);
                                // 没设置过密码，要显示设置界面
                                if (isLoginFirst.equals("1")) {
                                    enterResetPassword();
                                }
                                else {
                                    // 进入主界面
                                    enterMainActivity();
                                }
                            } else {
                                String cause = json.getString("msg");
                                showToast(cause);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block hides the progress bar on every path of the
                            // success callback, including a parse failure.
                            mPb.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mPb.setVisibility(View.GONE);
                        LogUtils.d(msg);
                        showToast("登录失败");
                    }
                });

            } else {
                mPb.setVisibility(View.GONE);
                showToast("球童号和密码不能为空");
            }
        }
    }

    /**
     * 进入设置密码界面
     */
    private void enterResetPassword() {
        // Finishing this activity means pressing back on the next screen does not return to the
        // login form.
        startActivity(ResetPwdActivity.class);
        finish();
    }

    /**
     * 进入主界面
     */
    private void enterMainActivity() {
        startActivity(MainActivity.class);
        finish();
    }

    @Override
    public void onItemClick(View v, int position, String data) {
        mTvParkName.setText(data);
        // position indexes mCulbData.rows directly, in the same order parseData used for the
        // adapter.
        ClubData.Rows rows = mCulbData.rows.get(position);
        // 保存球会名字和mid，登录的时候要用
        setString("mid", rows.mid);
        setString("name", rows.name);
        setString("logo", rows.logo);
        setString("bgimage", rows.bgimage);
        // 关闭抽屉布局
        mDrawerLayout.closeDrawer(Gravity.RIGHT);

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second press leaves the screen.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always goes to the network and replaces the cached club list.
        getClubData(false);
    }

}
