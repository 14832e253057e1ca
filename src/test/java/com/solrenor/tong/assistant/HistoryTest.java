/*
 * Robolectric tests of the score-history screens against the course server that AppTest starts.
 * Cards are made by posting straight to the server with ask; the app then opens history from home,
 * and the tests read the summary rows through their adapters and the detail grid cell by cell. One
 * test builds a nine-hole detail from JSON alone, and one plants an invalid login mark.
 */
package com.solrenor.tong.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.tong.assistant.activity.HistoryScoreActivity;
import com.solrenor.tong.assistant.activity.HistoryScoreDetailActivity;
import com.solrenor.tong.assistant.activity.LoginActivity;
import com.solrenor.tong.assistant.activity.MainActivity;
import com.solrenor.tong.assistant.bean.HistoryScoreCardData;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Job 16 and the history's expired login. */
public class HistoryTest extends AppTest {

	private HistoryScoreActivity history(MainActivity home) {
		click(view(home, R.id.main_btn_history));
		HistoryScoreActivity history = next(home, HistoryScoreActivity.class);
		// The assertions only run once history_pb is GONE.
		waitUntil(() -> view(history, R.id.history_pb).getVisibility() == View.GONE);
		return history;
	}

	/**
	 * Reads the adapter rather than child views, so cells that are not laid out still count.
	 */
	private static List<String> cells(GridView grid) {
		List<String> cells = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			cells.add((String) grid.getAdapter().getItem(i));
		}
		return cells;
	}

	@Test
	public void pastCardsAreListedAndShownWhole() {
		MainActivity home = home();
		// Direct server calls need the phone_mark that login saved.
		String mark = "&phone_mark=" + prefs().getString("phone_mark", "");
		// Makes a card over groups A and B of course 11 with two players; the reply's
		// data.score_card_id names it.
		String id = ask("score.php?c=card&i=newpersonalcard" + mark, "{\"hole_group\":[{\"course_id\":\"11\",\"hole_group\":[\"A\"]},"
				+ "{\"course_id\":\"11\",\"hole_group\":[\"B\"]}],\"player\":[{\"nickname\":\"甲\",\"group\":\"0\"},"
				+ "{\"nickname\":\"乙\",\"group\":\"1\"}]}").getAsJsonObject("data").get("score_card_id").getAsString();
		// The player id is not in that reply, so it is read from the caddie's newest card.
		String player = myCards().get(0).getAsJsonObject()
				.getAsJsonArray("player").get(0).getAsJsonObject().get("id").getAsString();
		// Scores only the first player: 5 on hole 1, 4 on hole 8, 6 on hole 12.
		ask("score.php?c=card&i=setuserpar" + mark, "{\"score_card_id\":\"" + id + "\",\"player\":[{\"player_id\":\"" + player
				+ "\",\"score\":[{\"hole_no\":\"1\",\"user_par\":\"5\"},{\"hole_no\":\"8\",\"user_par\":\"4\"},"
				+ "{\"hole_no\":\"12\",\"user_par\":\"6\"}]}]}");
		// create_time is in seconds, hence the multiplication by 1000 before formatting.
		long created = Long.parseLong(myCards().get(0)
				.getAsJsonObject().get("create_time").getAsString());

		HistoryScoreActivity history = history(home);
		LinearLayout content = view(history, R.id.history_content);
		assertEquals(1, content.getChildCount());
		View summary = content.getChildAt(0);
		assertEquals("湖景A场+湖景B场", ((TextView) summary.findViewById(R.id.history_item_title)).getText().toString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd  hh:mm").format(created * 1000),
				((TextView) summary.findViewById(R.id.history_item_time)).getText().toString());
		assertEquals(List.of("HOLE", "甲", "乙"), cells(summary.findViewById(R.id.history_item_left_gv)));
		// Eight cells from index 8: hole 1's 5 first, hole 8's 4 last, unscored holes between
		// shown as 0.
		assertEquals(List.of("5", "0", "0", "0", "0", "0", "0", "4"),
				cells(summary.findViewById(R.id.history_item_right_gv)).subList(8, 16));

		click(summary);
		HistoryScoreDetailActivity detail = next(history, HistoryScoreDetailActivity.class);
		GridView grid = view(detail, R.id.include_score_main_gv);
		// 66 children are three rows of 22 cells, a header row and one row for each player.
		waitUntil(() -> grid.getChildCount() == 66);
		assertEquals("OUT", ((TextView) grid.getChildAt(10)).getText().toString());
		// In a row, index 10 is the front-nine total (5+4 = 9), 20 the back-nine total (6), 21 the
		// overall total (15), and 13 is hole 12.
		assertEquals("9", ((TextView) grid.getChildAt(22 + 10)).getText().toString());
		assertEquals("6", ((TextView) grid.getChildAt(22 + 20)).getText().toString());
		assertEquals("15", ((TextView) grid.getChildAt(22 + 21)).getText().toString());
		TextView cell = grid.getChildAt(22 + 13).findViewById(R.id.include_card_et);
		assertEquals("6", cell.getText().toString());
		assertFalse(cell.isFocusable());
	}

	@Test
	public void nineHoleCardIsShownWhole() {
		// A 5 and then eight 4s make a front-nine total of 37.
		StringBuilder scores = new StringBuilder("{\"user_par\":\"5\"}");
		for (int i = 1; i < 9; i++) {
			scores.append(",{\"user_par\":\"4\"}");
		}
		// Parses one player's nine scores into HistoryScoreCardData and passes the row in the
		// intent, without asking the server.
		HistoryScoreCardData.Rows row = new Gson().fromJson("{\"rows\":[{\"player\":[{\"nickname\":\"甲\",\"score\":["
				+ scores + "]}]}]}", HistoryScoreCardData.class).rows.get(0);
		HistoryScoreDetailActivity detail = Robolectric.buildActivity(HistoryScoreDetailActivity.class,
				new Intent().putExtra("row", row)).setup().get();
		GridView grid = view(detail, R.id.include_score_main_gv);
		// 44 children are two rows of 22; with no holes past nine, the back-nine total at index 20
		// is 0.
		waitUntil(() -> grid.getChildCount() == 44);
		assertEquals("37", ((TextView) grid.getChildAt(22 + 10)).getText().toString());
		assertEquals("0", ((TextView) grid.getChildAt(22 + 20)).getText().toString());
	}

	@Test
	public void noCardsShowsTheText() {
		HistoryScoreActivity history = history(home());
		assertEquals(View.VISIBLE, view(history, R.id.history_tv_no_score).getVisibility());
		assertEquals(View.GONE, view(history, R.id.history_content).getVisibility());
	}

	@Test
	public void expiredLoginGoesBackToLogin() {
		MainActivity home = home();
		// A mark the server rejects makes the history request fail as an expired login.
		prefs().edit().putString("phone_mark", "expired").commit();
		click(view(home, R.id.main_btn_history));
		HistoryScoreActivity history = next(home, HistoryScoreActivity.class);
		assertEquals("登录已超时", toast());
		assertNull(prefs().getString("phone_mark", null));
		next(history, LoginActivity.class);
	}
}
