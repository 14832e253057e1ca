/*
 * Runs the golf scorecard screen: it creates a single-group or event card on the server, or
 * rebuilds one from files and preferences that an earlier session saved. After creation, it
 * fetches the course's hole data and lays it out as rows of strings for ScoreCardView. Each score
 * the view reports is uploaded at once; a failed upload is stored in ScoreDao and retried after
 * the next successful upload and on a 60-second Handler loop. Player edits return from other
 * activities through onActivityResult, and the finish button uploads the whole card before the
 * screen closes.
 */
package com.solrenor.tong.assistant.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.solrenor.tong.assistant.BaseActivity;
import com.solrenor.tong.assistant.R;
import com.solrenor.tong.assistant.bean.CreateEventCardData;
import com.solrenor.tong.assistant.bean.CreateEventCardJson;
import com.solrenor.tong.assistant.bean.CreateSingleCardData;
import com.solrenor.tong.assistant.bean.CreateSingleCardJson;
import com.solrenor.tong.assistant.bean.HoleData;
import com.solrenor.tong.assistant.bean.HoleJson;
import com.solrenor.tong.assistant.bean.ModifyPlayerNameJson;
import com.solrenor.tong.assistant.bean.ScoreJson;
import com.solrenor.tong.assistant.database.ScoreDao;
import com.solrenor.tong.assistant.dialog.ListDialog;
import com.solrenor.tong.assistant.http.HttpProtocol;
import com.solrenor.tong.assistant.utils.FileUtils;
import com.solrenor.tong.assistant.utils.LogUtils;
import com.solrenor.tong.assistant.view.HeaderLayout;
import com.solrenor.tong.assistant.view.scorecard.ScoreCardView;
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
 * The interfaces are the callbacks the activity registers in initEvent: score edits and row taps
 * from the card view, back and right buttons from the header, and option taps from the player
 * menu.
 */
public class ScoreActivity extends BaseActivity implements
		ScoreCardView.OnScoreChangeListener,
		HeaderLayout.OnBackClickListener,
		HeaderLayout.OnRightClickListener, ScoreCardView.OnItemClickListener,
		ListDialog.OnItemClickListener {

	/**
	 * The four type values come in through the "type" extra. The two restore values are turned
	 * into TYPE_SINGLE or TYPE_EVENT in initData, so later code only tests for those two.
	 */
	public static final int TYPE_SINGLE = 1;

	public static final int TYPE_EVENT = 2;

	public static final int TYPE_RESTORE_TO_SINGLE = 3;

	public static final int TYPE_RESTORE_TO_EVENT = 4;

	private HeaderLayout mHeader;

	private ScoreCardView mScv;

	/**
	 * Read in initView with TYPE_EVENT as the default when the intent has no "type" extra.
	 */
	private int mType;

	/**
	 * Set from each create or add-player response, and read back from preferences on restore.
	 * Every score, removal and rename request is sent with it.
	 */
	private String score_card_id;

	/**
	 * Row i of mScv.getPlayerList() is taken to belong to mPlayerIds.get(i). upLoadAllScore,
	 * modifyPlayer and addPlayer all index the two lists in step, so any change to one list must
	 * be made to the other in the same order.
	 */
	private List<String> mPlayerIds;

	/**
	 * The ids from the players Bundles submitted to createEventScoreCard, in submission order.
	 * They are used in the event card's add-player flow and are removed from when a player is
	 * deleted from an event card.
	 */
	private List<String> mMatchNumberIds;

	private String course_match_id;

	/**
	 * Read from preferences with "0" as the default. "0" gives a three-option player menu that
	 * includes removal; any other value gives two options, and onItemClick maps the menu positions
	 * to match.
	 */
	private String mMember;

	private ScoreDao mScoreDao;

	private ListDialog mDialog;

	/**
	 * This field and the next two hold the row the user last tapped in the card view. The menu
	 * actions run after the dialog closes and read them from here.
	 */
	private int mPosition;

	private String mName;

	private String mId;

	/**
	 * Players from the most recent event-card response. getData builds the event player rows from
	 * these, not from playersList.
	 */
	private List<CreateEventCardData.Player> mEventPlayerScore;

	/**
	 * Player names used to build single-card rows in getData. For event cards they are filled from
	 * the intent in getHoleData.
	 */
	private String[] playersList;

	/** 通知的时间 **/
	public static final long SEND_MESSAGE_TIME = 60 * 1000;

	/**
	 * Flushes cached scores on a fixed period. Each message re-posts itself, so the loop runs
	 * until saveData or onDestroy removes what-0 messages. initData posts the first one.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// These are rows that uploadScore stored after a failed request. Nothing is sent when
			// the cache is empty.
			List<ScoreJson.Player> unLoadPlayers = mScoreDao.getScore();
			LogUtils.d("Handler 提交缓存数据：" + unLoadPlayers.size());
			if (unLoadPlayers.size() > 0) {
				uploadCacheScore(unLoadPlayers, false);
			}
			// Re-posts on every tick, whether or not an upload was started. This is what keeps the
			// loop running.
			mHandler.sendEmptyMessageDelayed(0, SEND_MESSAGE_TIME);
		};
	};

	/**
	 * 修改选手姓名的请求码
	 */
	public static final int MODIFY_PLAYER = 1;

	/**
	 * 单组计分卡添加选手的请求码
	 */
	public static final int SINGLE_ADD_PLAYER = 2;

	/**
	 * 赛事计分卡添加选手的请求码
	 */
	public static final int EVENT_ADD_PLAYER = 3;
	

	@Override
	public void initView() {
		// Runs before setContentView and before the menu is built, so later setup can rely on
		// mType already being set.
		mType = getIntent().getIntExtra("type", TYPE_EVENT);
		setContentView(R.layout.activity_socre);
		mHeader = findView(R.id.score_header);
		mHeader.init(HeaderLayout.HeaderStyle.SCORECARD);
		mHeader.setTitle("计分卡");
		mScv = findView(R.id.score_scv);
		mMember = getString("member", "0");
		String[] ss = null;
		// The option order here must match the positions onItemClick handles. With member "0",
		// position 1 is removal and position 2 is group management; otherwise position 1 is group
		// management.
		if (mMember.equals("0")) {
			ss = new String[] { "修改选手姓名", "从计分卡中移出", "管理本组成员" };
		} else {
			ss = new String[] { "修改选手姓名", "管理本组成员" };
		}
		mDialog = new ListDialog(this, ss);
		mPlayerIds = new ArrayList<String>();
		// mPlayerIds starts empty and non-null here. The parse methods call clear() on it before
		// refilling it.
		mScoreDao = new ScoreDao(this);
	}

	@Override
	public void initEvent() {
		mHeader.setOnBackClickListener(this);
		mHeader.setOnRightClickListener(this);
		mScv.setOnScoreChangeListener(this);
		mScv.setOnItemClickListener(this);
		mDialog.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		// 定时提交缓存成绩的任务
		mHandler.sendEmptyMessageDelayed(0, SEND_MESSAGE_TIME);
		// The restore branches read the same cache files that saveData writes. The new-card
		// branches go to the server instead.
		if (mType == TYPE_RESTORE_TO_EVENT) {
			mType = TYPE_EVENT;
			// 恢复赛事计分卡
			List<List<String>> data = (List<List<String>>) FileUtils.readObjectFromFile(getCacheDir()
					.getPath() + "/data.object");
			// A missing or empty grid, or a header row shorter than 20 cells, counts as no usable
			// saved card. The recording flag is cleared and the user goes back to event selection.
			if (data == null || data.size() == 0
					|| data.get(0).size() < 20) {
				setBoolean("isRecording", false);
				startActivity(SelectEventActivity.class);
				finish();
				return;
			}
			// Restored grids skip getData completely, because the saved rows already hold labels,
			// names and scores.
			mScv.setData(data);
			mMatchNumberIds = (List<String>) FileUtils
					.readObjectFromFile(getCacheDir().getPath()
							+ "/numberid.object");
			mPlayerIds = (List<String>) FileUtils
					.readObjectFromFile(getCacheDir().getPath()
							+ "/playerid.object");
			course_match_id = getString("course_match_id", null);
			score_card_id = getString("score_card_id", null);
			// The saved card id is removed as soon as it is read. saveData writes it again on the
			// next exit.
			remove("score_card_id");
			mScv.setPlayerIds(mPlayerIds);
		} else if (mType == TYPE_RESTORE_TO_SINGLE) {
			mType = TYPE_SINGLE;
			// 恢复单组计分卡
			List<List<String>> data = (List<List<String>>) FileUtils.readObjectFromFile(getCacheDir()
					.getPath() + "/data.object");
			if (data == null || data.size() == 0
					|| data.get(0).size() < 20) {
				setBoolean("isRecording", false);
				startActivity(SelectEventActivity.class);
				finish();
				return;
			}
			mScv.setData(data);
			mPlayerIds = (List<String>) FileUtils
					.readObjectFromFile(getCacheDir().getPath()
							+ "/playerid.object");
			mScv.setPlayerIds(mPlayerIds);
			score_card_id = getString("score_card_id", null);
			remove("score_card_id");
			LogUtils.d("恢复的数据:" + data.toString());

		} else if (mType == TYPE_SINGLE) {
			// createSingleScoreCard sends no request when this extra is null.
			playersList = getIntent().getStringArrayExtra("players");
			createSingleScoreCard(playersList);
		} else {
			// 创建赛事计分卡
			List<Bundle> players = getIntent()
					.getParcelableArrayListExtra("players");
			createEventScoreCard(players, true);
		}
	}

	/**
	 * 创建赛事计分卡
	 * 
	 * @param players
	 */
	private void createEventScoreCard(List<Bundle> players, final boolean isCreate) {
		// Rebuilt on each call. For an add-player call, the list then holds the ids returned from
		// EventAddPlayerActivity, which receives the card's current ids as input.
		mMatchNumberIds = new ArrayList<String>();
		CreateEventCardJson cardJson = new CreateEventCardJson();
		// The intent value takes priority. The value that saveData stored in preferences is only a
		// fallback, for the case where this activity was started without one.
		course_match_id = getIntent().getStringExtra("course_match_id");
		if (course_match_id == null) {
			course_match_id = getString("course_match_id", null);
		}
		cardJson.course_match_id = course_match_id;
		List<CreateEventCardJson.Player> player = new ArrayList<CreateEventCardJson.Player>();
		for (int i = 0; i < players.size(); i++) {
			Bundle b = players.get(i);
			String id = b.getString("id");
			CreateEventCardJson.Player p = new CreateEventCardJson().new Player();
			// Event groups are numbered from 1. For example, the third Bundle is sent with group
			// "3". Single cards number from 0.
			p.group = (i + 1) + "";
			p.id = id;
			player.add(p);
			mMatchNumberIds.add(id);
		}
		cardJson.player = player;
		Gson gson = new Gson();
		String json = gson.toJson(cardJson);
		LogUtils.d((isCreate ? "创建赛事计分卡提交的json:" : "添加赛事选手提交的json") + json);
		HttpProtocol http = new HttpProtocol();
		http.createEventScoreCard(getString("phone_mark", ""), json,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d((isCreate ? "创建赛事计分卡时返回的数据：" : "添加赛事选手返回的数据：")
								+ result);
						JSONObject object;
						try {
							object = new JSONObject(result);
							// A response counts as successful only when its code field is the
							// string "1". Any other code shows the server's msg. A body that
							// cannot be parsed is only logged.
							if (object.getString("code").equals("1")) {
								parseEventScoreData(result, isCreate);
							} else {
								showToast(object.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast(isCreate ? "网络状态不好，创建计分卡失败" : "网络状态不好，添加选手失败");
						// Only a failed creation leaves the screen, since no card exists yet. A
						// failed add-player keeps the current card.
						if (isCreate) {
							startActivity(SelectEventActivity.class);
							finish();
						}
					}
				});
	}

	/**
	 * 解析创建计分卡成功后，返回的数据
	 * 
	 * @param result
	 * @param isCreate
	 */
	private void parseEventScoreData(String result, boolean isCreate) {
		// The response lists all of the card's players, so the ids are replaced in response order
		// and not appended.
		mPlayerIds.clear();
		Gson gson = new Gson();
		CreateEventCardData data = gson.fromJson(result,
				CreateEventCardData.class);
		score_card_id = data.rows.score_card_id;
		for (CreateEventCardData.Player player : data.rows.player) {
			mPlayerIds.add(player.id);
			LogUtils.d(player.nickname + ":" + player.id);
		}
		LogUtils.d("playerID:" + mPlayerIds.toString());
		mEventPlayerScore = data.rows.player;
		// A new card still needs its hole data before anything can be drawn. An add only appends
		// rows to a grid that already exists.
		if (isCreate) {
			getHoleData();
		} else {
			mScv.addEventPlayer(data.rows.player);
			mScv.setPlayerIds(mPlayerIds);
		}
	}

	/**
	 * 创建单组计分卡
	 * 
	 * @param playNames
	 */
	private void createSingleScoreCard(String[] playNames) {
		HttpProtocol http = new HttpProtocol();
		CreateSingleCardJson cardJson = new CreateSingleCardJson();
		List<CreateSingleCardJson.HoleGroup> holeGroup = new ArrayList<CreateSingleCardJson.HoleGroup>();
		Intent intent = getIntent();
		ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) intent
				.getSerializableExtra("park_list");
		// Each park entry becomes one hole group with a single sort value. getHoleData builds the
		// same course and sort pairs for its request.
		for (HashMap<String, String> map : data) {
			String course_id = map.get("id");
			String sort = map.get("sort");
			CreateSingleCardJson.HoleGroup hole_group = new CreateSingleCardJson().new HoleGroup();
			hole_group.course_id = course_id;
			List<String> list = new ArrayList<String>();
			list.add(sort);
			hole_group.hole_group = list;
			holeGroup.add(hole_group);
		}
		cardJson.hole_group = holeGroup;
		// When playNames is null, the hole groups are built but no request is sent and no card is
		// created.
		if (playNames != null) {
			List<CreateSingleCardJson.Player> players = new ArrayList<CreateSingleCardJson.Player>();
			for (int i = 0; i < playNames.length; i++) {
				CreateSingleCardJson.Player player = new CreateSingleCardJson().new Player();
				player.nickname = playNames[i];
				// Groups here start at 0. For example, the first name gets group "0".
				player.group = i + "";
				player.phone = "";
				players.add(player);
			}
			cardJson.player = players;
			Gson gson = new Gson();
			String json = gson.toJson(cardJson);
			LogUtils.d("创建单组计分卡提交的json:" + json);
			http.createSingleScoreCard(json,
					getString("phone_mark", ""), new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							showToast("创建计分卡失败");
							LogUtils.e("创建计分卡失败：" + msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							LogUtils.d("创建个人计分卡时返回的数据：" + result);
							JSONObject object;
							try {
								object = new JSONObject(result);
								if (object.getString("code").equals("1")) {
									parseSingleScoreData(result, false);
								} else {
									showToast(object.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}
	}

	/**
	 * 添加单组计分卡选手
	 * 
	 * @param players
	 */
	private void addSingleEventPlayer(List<Bundle> players) {
		HttpProtocol http = new HttpProtocol();
		CreateSingleCardJson cardJson = new CreateSingleCardJson();
		// Passing the existing card id makes this request, sent through the same create endpoint,
		// add players to that card rather than create a new one.
		cardJson.score_card_id = score_card_id;
		List<String> playerNames = new ArrayList<String>();
		List<CreateSingleCardJson.Player> player = new ArrayList<CreateSingleCardJson.Player>();
		for (int i = 0; i < players.size(); i++) {
			Bundle b = players.get(i);
			CreateSingleCardJson.Player p = new CreateSingleCardJson().new Player();
			p.nickname = b.getString("name");
			p.player_id = b.getString("id");
			// Groups are numbered by position in the returned list, from 0.
			p.group = i + "";
			p.phone = "";
			player.add(p);
			playerNames.add(p.nickname);
		}
		cardJson.player = player;
		Gson gson = new Gson();
		String json = gson.toJson(cardJson);
		LogUtils.d("添加单组计分卡选手提交的json:" + json);
		http.createSingleScoreCard(json,
				getString("phone_mark", ""), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("添加单组计分卡选手");
						LogUtils.e("添加单组计分卡选手：" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d("添加单组计分卡选手时返回的数据：" + result);
						JSONObject object;
						try {
							object = new JSONObject(result);
							if (object.getString("code").equals("1")) {
								parseSingleScoreData(result, true);
							} else {
								showToast(object.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 解析单组计分卡添加选手成功后返回的数据
	 * 
	 * @param result
	 * @param isAdd
	 */
	private void parseSingleScoreData(String result, boolean isAdd) {
		Gson gson = new Gson();
		CreateSingleCardData data = gson.fromJson(result,
				CreateSingleCardData.class);
		// Reading score_card_id from data.data and the players from data.player follows the
		// response shape that CreateSingleCardData maps.
		score_card_id = data.data.score_card_id;
		// The server returns the card's full player list, which replaces every player row when
		// players are added, so the ids are rebuilt in the same order.
		mPlayerIds.clear();
		for (CreateSingleCardData.Player player : data.player) {
			mPlayerIds.add(player.id);
		}
		if (isAdd) {
			mScv.setPlayerIds(mPlayerIds);
			mScv.addSinglePlayer(data.player);
		} else {
			getHoleData();
		}
	}

	/**
	 * Builds the hole-data request for the current card type and passes the JSON response to
	 * parseData. Single cards reuse a response cached in preferences; event cards always go to the
	 * network.
	 */
	private void getHoleData() {
		Gson gson = new Gson();
		HoleJson json = new HoleJson();
		if (mType == TYPE_SINGLE) {
			Intent intent = getIntent();
			ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) intent
					.getSerializableExtra("park_list");
			List<HoleJson.Mark> marks = new ArrayList<HoleJson.Mark>();
			for (HashMap<String, String> map : data) {
				String course_id = map.get("id");
				String sort = map.get("sort");
				HoleJson.Mark mark = new HoleJson().new Mark();
				mark.course_id = course_id;
				List<String> list = new ArrayList<String>();
				list.add(sort);
				mark.sort_mark = list;
				marks.add(mark);
			}
			json.mark = marks;
			final String params = gson.toJson(json);
			// The request JSON itself is the preference key. The same park selection therefore
			// reuses the stored response without a network call.
			String result = getString(params, null);
			if (result != null) {
				parseData(result);
			} else {
				HttpProtocol http = new HttpProtocol();
				http.getSingleHole(params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.e("获取的球洞码数数据：" + result);
						JSONObject object;
						try {
							object = new JSONObject(result);
							if (object.getString("code").equals("1")) {
								// Only responses with code "1" are cached. Error responses are
								// fetched again next time.
								setString(params, result);
								parseData(result);
							} else {
								showToast(object.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("网络状态错误，请检查" + msg);
					}
				});

			}
		} else if (mType == TYPE_EVENT) {
			Intent intent = getIntent();
			ArrayList<Bundle> player = intent
					.getParcelableArrayListExtra("players");
			// Event rows are built from mEventPlayerScore, but the names are still copied here
			// from the intent's "players" Bundles.
			playersList = new String[player.size()];
			for (int i = 0; i < player.size(); i++) {
				Bundle b = player.get(i);
				String nickname = b.getString("name");
				playersList[i] = nickname;
			}
			// This reads only the intent and has no fallback to preferences, unlike
			// createEventScoreCard.
			course_match_id = intent.getStringExtra("course_match_id");
			HttpProtocol http = new HttpProtocol();
			http.getEventHole(getString("phone_mark", ""), course_match_id,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							JSONObject object;
							try {
								object = new JSONObject(result);
								if (object.getString("code").equals("1")) {
									parseData(result);
								} else {
									showToast(object.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							showToast("获取赛事球洞列表失败，请检查网络");
						}
					});
		}
	}

	@Override
	public void parseData(String json) {
		// When getData returns null, for example when there are too few holes or the event scores
		// are incomplete, the view is left unchanged.
		List<List<String>> columns = getData(json, playersList);
		if (columns != null) {
			mScv.setData(columns);
			mScv.setPlayerIds(mPlayerIds);
		}
	}

	/**
	 * Returns the full grid. The first row holds the column labels, the tee and PAR rows follow in
	 * response order, and the player rows come last. It returns null when the first row has fewer
	 * than 21 values, or when an event player's scores are too short.
	 */
	private List<List<String>> getData(String result, String[] players) {
		Gson gson = new Gson();
		HoleData holeData = gson.fromJson(result, HoleData.class);
		List<List<String>> colunms = new ArrayList<List<String>>();
		// Only the first row's length is checked, and hole_count is taken from it. The other rows
		// are assumed to have the same width.
		if (holeData.rows != null && holeData.rows.size() > 0) {
			if (holeData.rows.get(0).data != null
					&& holeData.rows.get(0).data.size() >= 21) {
				int hole_count = holeData.rows.get(0).data.size();
				List<String> holeList = new ArrayList<String>();
				holeList.add("HOLE");
				// Turns value positions into labels. For 21 values: positions 0-8 become "1".."9",
				// position 9 becomes "OUT", 10-18 become "10".."18", 19 becomes "IN" and 20
				// becomes "Total". Any extra position p becomes p-2, so 21 becomes "19".
				for (int i = 0; i < hole_count; i++) {
					if (i < 9) {
						holeList.add((i + 1) + "");
					} else if (i == 9) {
						holeList.add("OUT");
					} else if (i > 9 && i < 19) {
						holeList.add(i + "");
					} else if (i == 19) {
						holeList.add("IN");
					} else if (i == 20) {
						holeList.add("Total");
					} else {
						holeList.add((i - 2) + "");
					}
				}
				colunms.add(holeList);
				for (int i = 0; i < holeData.rows.size(); i++) {
					HoleData.Rows rows = holeData.rows.get(i);
					// Each kept row is the response list itself with its label inserted at index
					// 0, so the parsed HoleData is changed in place. Rows with any other hole
					// value are dropped.
					if (rows.hole.equals("BLACK")) {
						List<String> data = rows.data;
						// BLACK and GOLD rows whose first value is "0" are left out. BLUE, WHITE,
						// RED and PAR rows are always kept.
						if (!data.get(0).equals("0")) {
							data.add(0, "BLACK");
							colunms.add(data);
						}
					} else if (rows.hole.equals("GOLD")) {
						List<String> data = rows.data;
						if (!data.get(0).equals("0")) {
							data.add(0, "GOLD");
							colunms.add(data);
						}
					} else if (rows.hole.equals("BLUE")) {
						List<String> data = rows.data;
						data.add(0, "BLUE");
						colunms.add(data);
					} else if (rows.hole.equals("WHITE")) {
						List<String> data = rows.data;
						data.add(0, "WHITE");
						colunms.add(data);
					} else if (rows.hole.equals("RED")) {
						List<String> data = rows.data;
						data.add(0, "RED");
						colunms.add(data);
					} else if (rows.hole.equals("PAR")) {
						List<String> data = rows.data;
						data.add(0, "PAR");
						colunms.add(data);
					}
				}
				// An event grid is built only when the first player has at least 18 score entries.
				// If not, the whole grid is discarded and null is returned.
				if (mType == TYPE_EVENT) {
					if (mEventPlayerScore.get(0).score == null
							|| mEventPlayerScore.get(0).score.size() < 18) {
						return null;
					}
					for (CreateEventCardData.Player pScore : mEventPlayerScore) {
						List<String> playerList = new ArrayList<String>();
						// Each player row has 22 cells: index 0 holds the name, 1-9 holes 1-9, 10
						// "OUT", 11-19 holes 10-18, 20 "IN" and 21 "TOTAL". Adding 21 blanks and
						// then inserting the name at index 0 creates this layout.
						for (int i = 0; i < 21; i++) {
							playerList.add("");
						}
						playerList.add(0, pScore.nickname);
						playerList.set(10, "OUT");
						playerList.set(20, "IN");
						playerList.set(21, "TOTAL");
						for (int i = 0; i < pScore.score.size(); i++) {
							CreateEventCardData.Score s = pScore.score.get(i);
							if (TextUtils.isEmpty(s.user_par)) {
								continue;
							}
							// Holes 1-9 go into the cell with the same index. Later holes move one
							// cell to the right to step over "OUT", so hole 10 goes to cell 11 and
							// hole 18 to cell 19. Entries with an empty user_par leave the blank
							// in place.
							int hole_no = Integer.parseInt(s.hole_no);
							String user_par = s.user_par;
							if (hole_no < 10) {
								playerList.set(hole_no, user_par);
							} else {
								playerList.set(hole_no + 1, user_par);
							}
						}
						colunms.add(playerList);
					}
				} else if (mType == TYPE_SINGLE) {
					// Single-card player rows use the same 22-cell layout but start with no
					// scores.
					for (String playername : players) {
						List<String> playerList = new ArrayList<String>();
						for (int i = 0; i < 21; i++) {
							playerList.add("");
						}
						playerList.add(0, playername);
						playerList.set(10, "OUT");
						playerList.set(20, "IN");
						playerList.set(21, "TOTAL");
						colunms.add(playerList);
					}
				}
				return colunms;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public void onScoreChange(String playerId, String hole_no, String score) {
		LogUtils.d("提交成绩:" + playerId);
		// Every edit is sent on its own, right away. Failed edits are kept for the cache flush in
		// uploadScore.
		uploadScore(playerId, hole_no, score);
	}

	/**
	 * 上传球成绩
	 * 
	 * @param player_id
	 * @param hole_no
	 * @param score
	 */
	private void uploadScore(final String player_id, final String hole_no,
			final String score) {
		// Wraps one hole's score in the same card, player and scores shape that the batch uploads
		// use, so cached and live scores reach the same endpoint.
		ScoreJson data = new ScoreJson();
		data.score_card_id = score_card_id;
		List<ScoreJson.Player> players = new ArrayList<ScoreJson.Player>();
		ScoreJson.Player player = new ScoreJson().new Player();
		player.player_id = player_id;
		List<ScoreJson.Score> scores = new ArrayList<ScoreJson.Score>();
		ScoreJson.Score s = new ScoreJson().new Score();
		s.hole_no = hole_no;
		s.user_par = score;
		scores.add(s);
		player.score = scores;
		players.add(player);
		data.player = players;
		Gson gson = new Gson();
		String json = gson.toJson(data);
		LogUtils.d("提交成绩的Json:" + json);
		HttpProtocol http = new HttpProtocol();
		http.uploadScore(getString("phone_mark", ""), json,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d("提交成绩后的返回数据:" + responseInfo.result);
						try {
							JSONObject object = new JSONObject(result);
							if (object.getString("code").equals("1")) {
								// A successful upload shows the network is reachable, so any
								// scores cached earlier are sent in the same pass.
								List<ScoreJson.Player> unLoadPlayers = mScoreDao
										.getScore();
								if (unLoadPlayers.size() > 0) {
									uploadCacheScore(unLoadPlayers, false);
								}
							} else {
								String msg = object.getString("msg");
								showToast(msg);
							}
						} catch (Exception e) {

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("提交成绩失败");
						// The failed edit is stored locally. The Handler loop or the next
						// successful upload sends it later.
						mScoreDao.insertScore(player_id, hole_no, score);
					}
				});
	}

	/**
	 * 上传缓存数据到 服务器
	 */
	private void uploadCacheScore(List<ScoreJson.Player> unLoadPlayers,
			final boolean isFinish) {
		// Sends a batch of player scores. When isFinish is false, the local cache is cleared on
		// success. When isFinish is true, the recording state is also cleared and the screen
		// closes, but only after the server accepts the upload.
		ScoreJson data = new ScoreJson();
		data.score_card_id = score_card_id;
		data.player = unLoadPlayers;
		Gson gson = new Gson();
		String json = gson.toJson(data);
		LogUtils.d("提交cache成绩的Json:" + json + "========isFinish:" + isFinish);
		HttpProtocol http = new HttpProtocol();
		http.uploadScore(getString("phone_mark", ""), json,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d("提交cache成绩后的返回数据:" + responseInfo.result);
						try {
							JSONObject object = new JSONObject(result);
							if (object.getString("code").equals("1")) {
								// A failed finish leaves the cache, the recording flag and the
								// screen as they were, so the user can try again.
								if (isFinish) {
									mScoreDao.deleteAllScore();
									setBoolean("isRecording", false);
									remove("member");
									finish();
								} else {
									mScoreDao.deleteAllScore();
								}
							} else {
								String msg = object.getString("msg");
								showToast(msg);
							}
						} catch (Exception e) {

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("提交cache成绩失败");
						if (isFinish)
							showToast("网络状态不好，提交失败");
						else
							showToast("提交成绩失败，请检查网络");
					}
				});
	}

	@Override
	public void onRightClick() {
		// Needs confirmation because finishing uploads the whole card and then clears the saved
		// session.
		new AlertDialog.Builder(this)
				.setTitle("确定完成本次计分？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								upLoadAllScore();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	/**
	 * 上传所有的数据
	 */
	private void upLoadAllScore() {
		// Rebuilds every player's scores from the grid instead of from the cache. Row i is sent
		// with mPlayerIds.get(i).
		List<ScoreJson.Player> players = new ArrayList<ScoreJson.Player>();
		List<List<String>> playerData = mScv.getPlayerList();
		for (int i = 0; i < playerData.size(); i++) {
			ScoreJson.Player player = new ScoreJson().new Player();
			player.player_id = mPlayerIds.get(i);
			List<ScoreJson.Score> scores = new ArrayList<ScoreJson.Score>();
			for (int j = 0; j < playerData.get(i).size(); j++) {
				ScoreJson.Score score;
				// Cells 0, 10, 20 and 21 hold the name and the OUT, IN and TOTAL labels or sums,
				// not hole scores.
				if (j == 0 || j == 10 || j == 20 || j == 21) {
					continue;
				} else {
					score = new ScoreJson().new Score();
					// This reverses the mapping in getData: cell j up to 9 is hole j, and cell 11
					// becomes hole 10.
					if (j < 10) {
						score.hole_no = j + "";
						score.user_par = playerData.get(i).get(j);
						scores.add(score);
					} else {
						// One is subtracted to remove the step over the OUT cell, so cell 19
						// becomes hole 18. Blank cells are still sent, with an empty user_par.
						score.hole_no = (j - 1) + "";
						score.user_par = playerData.get(i).get(j);
						scores.add(score);
					}
				}
			}
			player.score = scores;
			players.add(player);
		}
		uploadCacheScore(players, true);
	}

	@Override
	public void onBack() {
		// Leaving through the header keeps the session restorable, in the same way as the system
		// back button.
		saveData();
		finish();
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes the score input panel. A later press saves and leaves.
		if (mScv.getInputVisibility() == View.VISIBLE) {
			mScv.setInputVisiblity(View.GONE);
		} else {
			saveData();
			super.onBackPressed();
		}
	}

	/**
	 * 保存计分卡数据
	 */
	public void saveData() {
		// With this flag and the "type" string set, the next launch can reopen the card in restore
		// mode. uploadCacheScore clears the flag only after a successful finish.
		setBoolean("isRecording", true);
		setString("type", ((mType == TYPE_SINGLE) ? "single" : "event"));
		// The grid and both id lists go to fixed files in the cache directory. The restore
		// branches in initData read them back from the same paths.
		List<List<String>> data = mScv.getData();
		FileUtils.writeObjectToFile(data, getCacheDir().getPath()
				+ "/data.object");
		FileUtils.writeObjectToFile(mPlayerIds, getCacheDir().getPath()
				+ "/playerid.object");
		FileUtils.writeObjectToFile(mMatchNumberIds, getCacheDir().getPath()
				+ "/numberid.object");
		if (mType == TYPE_EVENT) {
			setString("course_match_id", course_match_id);
		}
		setString("score_card_id", score_card_id);
		// The periodic flush stops whenever the card is saved for later.
		mHandler.removeMessages(0);
	}

	@Override
	public void onItemClick(int position, String playerId, String name) {
		// The tapped row is stored here because the chosen menu action runs after the dialog
		// callback, not during this call.
		mPosition = position;
		mName = name;
		mId = playerId;
		mDialog.show();
		LogUtils.d("被点击的ID为:" + mId);
	}

	@Override
	public void onItemClick(View view, int position) {
		// Position 1 means removal only when the menu was built with member "0". Otherwise it is
		// the same group-management action as position 2.
		if (position == 0) {
			// 修改选手姓名
			modifyPlayer();
		} else if (position == 1) {
			// 从计分卡中移除 或者 管理小组选手
			if (mMember.equals("0")) {
				// 移除选手
				delPlayer();
			} else {
				// 管理小组选手
				addPlayer();
			}
		} else if (position == 2) {
			// 管理小组选手
			addPlayer();
		}
		mDialog.dismiss();
	}

	/**
	 * 添加选手
	 */
	private void addPlayer() {
		if (mType == TYPE_SINGLE) {
			// A single card can have at most four rows. The current names and ids are sent so the
			// editor can show the group as it stands.
			if (mScv.getPlayerList().size() < 4) {
				Intent intent = new Intent(this, ModifyPlayerActivity.class);
				List<List<String>> playerList = mScv.getPlayerList();
				ArrayList<Bundle> players = new ArrayList<Bundle>();
				for (int i = 0; i < playerList.size(); i++) {
					List<String> list = playerList.get(i);
					Bundle b = new Bundle();
					b.putString("name", list.get(0));
					// The server player ids here come from mPlayerIds by row index, while the
					// event branch below sends the ids kept in mMatchNumberIds.
					b.putString("id", mPlayerIds.get(i));
					players.add(b);
				}
				intent.putExtra("action", ModifyPlayerActivity.ACTION_ADD);
				intent.putParcelableArrayListExtra("players", players);
				startActivityForResult(intent, SINGLE_ADD_PLAYER);
			} else {
				showToast("最多只能四个选手");
			}
		} else if (mType == TYPE_EVENT) {
			Intent intent = new Intent(this, EventAddPlayerActivity.class);
			List<List<String>> playerList = mScv.getPlayerList();
			ArrayList<Bundle> players = new ArrayList<Bundle>();
			for (int i = 0; i < playerList.size(); i++) {
				List<String> list = playerList.get(i);
				Bundle b = new Bundle();
				b.putString("id", mMatchNumberIds.get(i));
				b.putString("name", list.get(0));
				players.add(b);
			}
			intent.putParcelableArrayListExtra("players", players);
			intent.putExtra("course_match_id", course_match_id);
			startActivityForResult(intent, EVENT_ADD_PLAYER);
		}
	}

	/**
	 * 修改选手姓名
	 */
	private void modifyPlayer() {
		Intent intent = new Intent(this, ModifyPlayerActivity.class);
		List<List<String>> playerList = mScv.getPlayerList();
		ArrayList<Bundle> players = new ArrayList<Bundle>();
		for (int i = 0; i < playerList.size(); i++) {
			List<String> list = playerList.get(i);
			Bundle b = new Bundle();
			b.putString("id", mPlayerIds.get(i));
			b.putString("name", list.get(0));
			players.add(b);
		}
		intent.putExtra("action", ModifyPlayerActivity.ACTION_MODIFY);
		intent.putParcelableArrayListExtra("players", players);
		startActivityForResult(intent, MODIFY_PLAYER);
	}

	/**
	 * 删除选手
	 */
	private void delPlayer() {
		// Removal is blocked when only one id is left, so the card never has zero players.
		if (mPlayerIds.size() == 1) {
			showToast("最少需要一个选手");
		} else {
			new AlertDialog.Builder(this)
					.setTitle("确认")
					.setMessage("你确定将'" + mName + "'移除计分卡吗")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									HttpProtocol http = new HttpProtocol();
									LogUtils.d("删除计分卡的玩家id:" + mId
											+ "---score_card_id:" + score_card_id);
									http.removeFromScore(getString(
											"phone_mark", ""), mId,
											score_card_id,
											new RequestCallBack<String>() {

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													String result = responseInfo.result;
													LogUtils.d("删除一个玩家返回的信息："
															+ result);
													JSONObject object;
													try {
														object = new JSONObject(
																result);
														if (object.getString(
																"code").equals(
																"1")) {
															// The view row and the id are removed only after the
															// server confirms the removal.
															mScv.removePlayer(mPosition);
															// remove(Object) removes the first entry equal to
															// mId, not the entry at mPosition.
															mPlayerIds
																	.remove(mId);
															// Event cards also drop the matching entry from
															// mMatchNumberIds, at the index returned by
															// getPlayerPosition.
															if (mType == TYPE_EVENT) {
																mMatchNumberIds
																		.remove(mScv
																				.getPlayerPosition(mPosition));
															}
														} else {
															showToast(object
																	.getString("msg"));
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onFailure(
														HttpException error,
														String msg) {
													showToast("删除失败，请检查网络");
												}
											});
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are used only when they come back RESULT_OK. A cancelled editor leaves the card
		// unchanged.
		if (requestCode == MODIFY_PLAYER && resultCode == RESULT_OK) {
			ArrayList<Bundle> players = data
					.getParcelableArrayListExtra("players");
			// The editor's full list of players goes to the server. The view is renamed only after
			// the server confirms.
			modifyPlayerName(players);
		} else if (requestCode == EVENT_ADD_PLAYER && resultCode == RESULT_OK) {
			ArrayList<Bundle> players = data
					.getParcelableArrayListExtra("players");
			createEventScoreCard(players, false);
		} else if (requestCode == SINGLE_ADD_PLAYER && resultCode == RESULT_OK) {
			ArrayList<Bundle> players = data
					.getParcelableArrayListExtra("players");
			addSingleEventPlayer(players);
		}
	}

	/**
	 * 修改选手姓名
	 * 
	 * @param players
	 */
	private void modifyPlayerName(ArrayList<Bundle> players) {
		ModifyPlayerNameJson data = new ModifyPlayerNameJson();
		data.score_card_id = score_card_id;
		List<ModifyPlayerNameJson.Player> player = new ArrayList<ModifyPlayerNameJson.Player>();
		// The names are kept in Bundle order so setPlayers can apply them to rows in that order
		// after success.
		final List<String> playerList = new ArrayList<String>();
		for (Bundle b : players) {
			ModifyPlayerNameJson.Player p = new ModifyPlayerNameJson().new Player();
			p.nickname = b.getString("name");
			p.player_id = b.getString("id");
			playerList.add(b.getString("name"));
			player.add(p);
		}
		data.player = player;
		Gson gson = new Gson();
		String json = gson.toJson(data);
		LogUtils.d("修改选手姓名提交的json串:" + json);
		HttpProtocol http = new HttpProtocol();
		http.modifyPlayerName(getString("phone_mark", ""), json,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d("修改选手名称返回的信息:" + result);
						JSONObject object;
						try {
							object = new JSONObject(result);
							if (object.getString("code").equals("1")) {
								showToast("修改成功");
								// Names change in the view only after the server accepts them. On
								// failure the old names stay on screen.
								mScv.setPlayers(playerList);
							} else {
								showToast(object.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("修改失败,请检查网络");
					}
				});
	}

	@Override
	protected void onDestroy() {
		LogUtils.d("ondestry");
		// Stops the periodic flush so no delayed message runs after the activity is destroyed.
		mHandler.removeMessages(0);
		super.onDestroy();
	}
}
