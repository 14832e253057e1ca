/*
 * Builds score cards through RoundTest's selection helpers and drives ScoreActivity's grid as a
 * user would. A cell is found as row times column count plus column, digits come from the
 * on-screen number pad, and moving focus away leaves the cell. Rows follow the left labels: the
 * hole row, one row per tee, PAR, then one row per player. From column 1 the columns hold holes 1
 * to 9, OUT, holes 10 to 18, a back-nine subtotal and Total. Tests compare the grid with the
 * server's copy of the card and with the scores ScoreDao keeps after failed uploads, and they
 * finish, leave and resume cards.
 */
package com.solrenor.tong.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.solrenor.tong.assistant.activity.MainActivity;
import com.solrenor.tong.assistant.activity.ScoreActivity;
import com.solrenor.tong.assistant.activity.SelectEventActivity;
import com.solrenor.tong.assistant.bean.ScoreJson;
import com.solrenor.tong.assistant.database.ScoreDao;
import com.solrenor.tong.assistant.view.EditView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 12, 14 and 15: score card, finish a round, leave and resume. */
public class ScoreTest extends AppTest {

	/**
	 * front is picked first, so it supplies holes 1 to 9; the names fill the name fields starting
	 * with the first.
	 */
	static ScoreActivity singleCard(MainActivity home, int front, int back, String... names) {
		SelectEventActivity select = RoundTest.singleTab(RoundTest.select(home));
		ListView parks = RoundTest.parks(select);
		RoundTest.pick(parks, front);
		RoundTest.pick(parks, back);
		int[] fields = { R.id.single_event_ev_player1, R.id.single_event_ev_player2, R.id.single_event_ev_player3,
				R.id.single_event_ev_player4 };
		for (int i = 0; i < names.length; i++) {
			((EditView) view(select, fields[i])).setText(names[i]);
		}
		click(view(select, R.id.single_event_btn_start));
		return card(next(select, ScoreActivity.class));
	}

	static ScoreActivity card(ScoreActivity score) {
		GridView grid = view(score, R.id.include_score_main_gv);
		// Every item must have its child view, since cell and text index the grid's children
		// directly.
		waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		return score;
	}

	static EditText cell(ScoreActivity score, int row, int column) {
		GridView grid = view(score, R.id.include_score_main_gv);
		return (EditText) grid.getChildAt(row * grid.getNumColumns() + column).findViewById(R.id.include_card_et);
	}

	/** Taps the cell, types the digits on the number pad, and leaves the cell. */
	static void enter(ScoreActivity score, int row, int column, String digits) {
		EditText et = cell(score, row, column);
		// Focus must land on the cell and bring up the number pad whose keys are pressed below.
		assertTrue(et.requestFocus());
		assertEquals(View.VISIBLE, view(score, R.id.include_score_input).getVisibility());
		int[] keys = { R.id.bt_0, R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5, R.id.bt_6, R.id.bt_7,
				R.id.bt_8, R.id.bt_9 };
		for (char c : digits.toCharArray()) {
			// c - '0' picks the digit's key and x presses delete, so "34x" leaves 3 in the cell.
			click(view(score, c == 'x' ? R.id.bt_delete : keys[c - '0']));
		}
		// Focusing the left grid leaves the cell, and the idle lets the card finish handling that.
		view(score, R.id.include_score_left_gv).requestFocus();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static List<String> labels(ScoreActivity score) {
		GridView left = view(score, R.id.include_score_left_gv);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < left.getAdapter().getCount(); i++) {
			labels.add((String) left.getAdapter().getItem(i));
		}
		return labels;
	}

	static String text(ScoreActivity score, int row, int column) {
		GridView grid = view(score, R.id.include_score_main_gv);
		return ((TextView) grid.getChildAt(row * grid.getNumColumns() + column)).getText().toString();
	}

	@Test
	public void singleCardKeepsAndUploadsScores() {
		ScoreActivity score = singleCard(home(), 0, 1, "甲", "乙");
		// Courses A and B have all five tees, so PAR is row 6 and the players start at row 7.
		assertEquals(List.of("HOLE", "BLACK", "GOLD", "BLUE", "WHITE", "RED", "PAR", "甲", "乙"), labels(score));
		// Column 10 is the front-nine subtotal, column 19 is hole 18 and column 21 is the total.
		assertEquals("OUT", text(score, 0, 10));
		assertEquals("18", text(score, 0, 19));
		assertEquals("Total", text(score, 0, 21));
		assertEquals("3", text(score, 6, 2));
		assertEquals("36", text(score, 6, 10));
		GridView grid = view(score, R.id.include_score_main_gv);
		assertTrue("holes overlap", grid.getChildAt(2).getLeft() >= grid.getChildAt(1).getRight());
		assertTrue(prefs().getAll().keySet().stream().anyMatch(k -> k.contains("\"sort_mark\":[\"B\"]")));

		enter(score, 7, 1, "5");
		enter(score, 7, 2, "2");
		enter(score, 7, 11, "34x");
		enter(score, 8, 19, "3");
		// 甲 has 5 + 2 = 7 out and 3 on hole 10, so 10 in all; 乙 has only hole 18, so 3.
		assertEquals("7", text(score, 7, 10));
		assertEquals("3", text(score, 7, 20));
		assertEquals("10", text(score, 7, 21));
		assertEquals("3", text(score, 8, 21));
		// one under par (par 3 on hole 2 of A, par 4 on hole 18 of B)
		View two = (View) cell(score, 7, 2).getParent();
		assertEquals(View.VISIBLE, two.findViewById(R.id.include_card_par_one).getVisibility());
		assertEquals("-1", ((TextView) two.findViewById(R.id.include_card_tv)).getText().toString());
		// serverCard gives each player 18 entries with hole 1 at index 0, so hole 18 is index 17.
		waitUntil(() -> serverCard().get("乙").get(17).equals("3"));
		Map<String, List<String>> card = serverCard();
		assertEquals("5", card.get("甲").get(0));
		assertEquals("2", card.get("甲").get(1));
		assertEquals("3", card.get("甲").get(9));
		assertEquals("", card.get("甲").get(2));
	}

	@Test
	public void courseWithoutBlackAndGoldTees() {
		// Courses C and D lack the BLACK and GOLD tees, so PAR is row 4 and the one player is row
		// 5.
		ScoreActivity score = singleCard(home(), 2, 3, "甲");
		assertEquals(List.of("HOLE", "BLUE", "WHITE", "RED", "PAR", "甲"), labels(score));
		enter(score, 5, 2, "3");
		View cell = (View) cell(score, 5, 2).getParent();
		assertEquals(View.VISIBLE, cell.findViewById(R.id.include_card_par_double).getVisibility());
	}

	/**
	 * A chosen player leaves the list, so picking 0 twice takes the first two players.
	 */
	static ScoreActivity eventCard(MainActivity home, int event, int... players) {
		SelectEventActivity select = RoundTest.select(home);
		RoundTest.pick(RoundTest.events(select), event);
		ListView list = RoundTest.players(select);
		for (int p : players) {
			RoundTest.pick(list, p);
		}
		click(view(select, R.id.event_btn_start));
		return card(next(select, ScoreActivity.class));
	}

	static List<ScoreJson.Player> cached() {
		return new ScoreDao(RuntimeEnvironment.getApplication()).getScore();
	}

	@Test
	public void eventCardTakesTheEventsCourse() {
		ScoreActivity score = eventCard(home(), 1, 0, 0);
		assertEquals(List.of("HOLE", "BLUE", "WHITE", "RED", "PAR", "陈晨", "刘洋"), labels(score));
		// An answer with code 1 and no rows leaves the card's rows in place.
		score.parseData("{\"code\":\"1\",\"rows\":[]}");
		assertEquals(7, labels(score).size());
		// Row 6 is 刘洋, and column 12 is hole 11, which is index 10 on the server.
		enter(score, 6, 12, "4");
		waitUntil(() -> "4".equals(serverCard().get("刘洋").get(10)));
		assertEquals("周末友谊赛", myCards().get(0).getAsJsonObject().get("card_name").getAsString());
	}

	@Test
	public void failedUploadIsCachedAndSentAgain() throws Exception {
		ScoreActivity score = singleCard(home(), 0, 1, "甲");
		int port = server.port();
		server.stop();
		enter(score, 7, 1, "5");
		waitUntil(() -> cached().size() == 1);
		assertEquals("1", cached().get(0).score.get(0).hole_no);
		server.start(port);
		// Sixty-one seconds of main-looper time let the app's timed resend run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitUntil(() -> cached().isEmpty());
		assertEquals("5", serverCard().get("甲").get(0));

		// a cached score also goes with the next upload that works
		server.stop();
		// A second failed score is cached and goes out with the next upload that works, with no
		// time advanced, which gives 5, 4, 6.
		enter(score, 7, 2, "4");
		waitUntil(() -> cached().size() == 1);
		server.start(port);
		enter(score, 7, 3, "6");
		waitUntil(() -> cached().isEmpty());
		assertEquals(List.of("5", "4", "6"), serverCard().get("甲").subList(0, 3));
	}

	@Test
	public void finishUploadsEveryScoreAndCloses() throws Exception {
		MainActivity home = home();
		ScoreActivity score = singleCard(home, 0, 1, "甲");
		enter(score, 7, 1, "5");
		// Back leaves the card, and record then reopens it instead of the selection screen.
		score.onBackPressed();
		click(view(home, R.id.main_btn_record));
		score = card(next(home, ScoreActivity.class));
		enter(score, 7, 2, "3");
		int port = server.port();
		server.stop();
		click(view(score, R.id.header_ib_right));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定完成本次计分？", shadowOf(dialog).getTitle().toString());
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// With the server down, finishing fails with a toast and the card stays open.
		assertEquals("网络状态不好，提交失败", toast());
		assertFalse(score.isFinishing());

		// The lambda below needs an effectively final reference, and score is reassigned above.
		ScoreActivity open = score;
		server.start(port);
		click(view(score, R.id.header_ib_right));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil(open::isFinishing);
		// Finishing sends both scores, empties the cache and clears isRecording, so record opens
		// the selection screen again.
		assertEquals(List.of("5", "3"), serverCard().get("甲").subList(0, 2));
		assertTrue(cached().isEmpty());
		assertFalse(prefs().getBoolean("isRecording", true));
		click(view(home, R.id.main_btn_record));
		next(home, SelectEventActivity.class);
	}

	@Test
	public void leftCardsResumeAsTheyWere() {
		MainActivity home = home();
		// One single-group pass and one event pass, each finished at its end so the next pass
		// starts from the selection screen.
		for (boolean event : new boolean[] { false, true }) {
			ScoreActivity score = event ? eventCard(home, 0, 0, 0) : singleCard(home, 0, 1, "甲", "乙");
			enter(score, 8, 1, "4");
			EditText et = cell(score, 8, 2);
			// With a cell focused, the first back only hides the pad and the second leaves the
			// card.
			et.requestFocus();
			score.onBackPressed();
			assertEquals(View.GONE, view(score, R.id.include_score_input).getVisibility());
			assertFalse(score.isFinishing());
			score.onBackPressed();
			assertTrue(score.isFinishing());

			click(view(home, R.id.main_btn_record));
			ScoreActivity resumed = card(next(home, ScoreActivity.class));
			assertEquals(labels(score), labels(resumed));
			// Column 10 keeps hole 1's 4 as the front-nine subtotal.
			assertEquals("4", text(resumed, 8, 10));
			enter(resumed, 8, 2, "5");
			// Row 8 is 乙 on the single card, and 李娜, event 0's second pick, on the event card.
			String second = event ? "李娜" : "乙";
			waitUntil(() -> "5".equals(serverCard().get(second).get(1)));
			assertEquals("4", serverCard().get(second).get(0));
			resumed.onBackPressed();
			click(view(home, R.id.main_btn_record));
			ScoreActivity again = card(next(home, ScoreActivity.class));
			click(view(again, R.id.header_ib_right));
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
			waitUntil(again::isFinishing);
		}
		assertEquals(2, myCards().size());
	}

	@Test
	public void savedCardThatCannotBeRestoredGoesBackToSelection() {
		MainActivity home = home();
		// The flags say a single card is being recorded, but the cache file data.object is
		// deleted, so the card cannot be restored.
		prefs().edit().putBoolean("isRecording", true).putString("type", "single").commit();
		new java.io.File(home.getCacheDir(), "data.object").delete();
		click(view(home, R.id.main_btn_record));
		ScoreActivity score = next(home, ScoreActivity.class);
		assertTrue(score.isFinishing());
		next(score, SelectEventActivity.class);
		assertFalse(prefs().getBoolean("isRecording", true));
	}
}
