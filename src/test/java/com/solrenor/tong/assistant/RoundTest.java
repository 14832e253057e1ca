/*
 * Drives the selection screen that the home screen's record button opens. It starts on the event
 * tab, and its left switch shows the single-group tab with course rows and name fields. ScoreTest
 * reuses the static helpers here to build score cards. The list helpers wait until the server's
 * rows are laid out. pick idles the main looper after each click, so toasts, checked rows and
 * started intents can be read at once.
 */
package com.solrenor.tong.assistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.tong.assistant.activity.LoginActivity;
import com.solrenor.tong.assistant.activity.MainActivity;
import com.solrenor.tong.assistant.activity.ModifyPlayerActivity;
import com.solrenor.tong.assistant.activity.ScoreActivity;
import com.solrenor.tong.assistant.activity.SelectEventActivity;
import com.solrenor.tong.assistant.view.EditView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Jobs 10, 11 and 17: single-group round, event round, expired login. */
public class RoundTest extends AppTest {

	/**
	 * Returns the SelectEventActivity that the record tap starts; with no round being recorded
	 * this is the selection screen, not a resumed card.
	 */
	static SelectEventActivity select(MainActivity home) {
		click(view(home, R.id.main_btn_record));
		return next(home, SelectEventActivity.class);
	}

	/** The rows a list shows, through its adapter, by the given key. */
	static List<String> rows(ListView list, String key) {
		// Reads the adapter's items, which must be Bundles; a null item or one without the key
		// gives a null entry, as the add-player row that ends the players list does.
		List<String> rows = new ArrayList<>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Bundle b = (Bundle) adapter.getItem(i);
			rows.add(b == null ? null : b.getString(key));
		}
		return rows;
	}

	static void pick(ListView list, int position) {
		// getChildAt counts from the first visible row, so position matches a child only while the
		// list is scrolled to its top.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static SelectEventActivity singleTab(SelectEventActivity select) {
		click(view(select, R.id.common_switch_left));
		return select;
	}

	static ListView parks(SelectEventActivity select) {
		ListView parks = view(select, R.id.single_event_lv_park);
		// The children must be laid out as well, since pick clicks a child view.
		waitUntil(() -> parks.getAdapter() != null && parks.getChildCount() > 0);
		return parks;
	}

	static ListView events(SelectEventActivity select) {
		ListView events = view(select, R.id.event_lv_name);
		waitUntil(() -> events.getAdapter() != null && events.getChildCount() > 0);
		return events;
	}

	static ListView players(SelectEventActivity select) {
		ListView players = view(select, R.id.include_select_left_lv);
		// More than one item is needed, so a list holding only its add-player row is not taken as
		// loaded.
		waitUntil(() -> players.getAdapter() != null && players.getAdapter().getCount() > 1);
		return players;
	}

	@Test
	public void singleGroupRoundStartsWithTwoNinesAndNames() {
		SelectEventActivity select = select(home());
		assertTrue(view(select, R.id.event_lv_name) != null);
		ListView parks = parks(singleTab(select));
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < parks.getChildCount(); i++) {
			labels.add(((TextView) parks.getChildAt(i)).getText().toString());
		}
		assertEquals(List.of("湖景A场", "湖景B场", "山景C场", "山景D场"), labels);
		((EditView) view(select, R.id.single_event_ev_player1)).setText("甲");
		((EditView) view(select, R.id.single_event_ev_player3)).setText("丙");
		// B is picked first and park_list keeps pick order, so B leads and A, with id 11, follows.
		pick(parks, 1);
		pick(parks, 0);
		click(view(select, R.id.single_event_btn_start));
		Intent intent = shadowOf(select).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("type", 0));
		// Only filled fields are sent, in field order: fields 1 and 3 are filled and field 2 is
		// empty, which gives 甲 then 丙.
		assertArrayEquals(new String[] { "甲", "丙" }, intent.getStringArrayExtra("players"));
		@SuppressWarnings("unchecked")
		List<HashMap<String, String>> nines = (List<HashMap<String, String>>) intent.getSerializableExtra("park_list");
		assertEquals("B", nines.get(0).get("sort"));
		assertEquals("A", nines.get(1).get("sort"));
		assertEquals("11", nines.get(1).get("id"));
		assertTrue(select.isFinishing());
	}

	@Test
	public void singleGroupRoundRules() {
		SelectEventActivity select = singleTab(select(home()));
		ListView parks = parks(select);
		// The course count is checked before the names, so this toast asks for two courses.
		pick(parks, 0);
		click(view(select, R.id.single_event_btn_start));
		assertEquals("请选择2个球场", toast());
		pick(parks, 2);
		// A third course is refused and left unchecked, so at most two stay checked.
		pick(parks, 3);
		assertEquals("只能选2个球场", toast());
		assertFalse(parks.isItemChecked(3));
		click(view(select, R.id.single_event_btn_start));
		assertEquals("请输入玩家姓名", toast());
		// Tapping a checked course unchecks it, leaving one, so the course toast comes back.
		pick(parks, 0);
		click(view(select, R.id.single_event_btn_start));
		assertEquals("请选择2个球场", toast());
		assertNull(shadowOf(select).getNextStartedActivity());

		// With the server stopped, the single-group tab of a fresh home screen cannot load its
		// courses and shows its network-error view.
		server.stop();
		select = singleTab(select(Robolectric.buildActivity(MainActivity.class).setup().get()));
		View error = view(select, R.id.single_event_tv_net_error);
		waitUntil(() -> error.getVisibility() == View.VISIBLE);
	}

	@Test
	public void eventRoundStartsWithTheChosenPlayers() {
		SelectEventActivity select = select(home());
		ListView events = events(select);
		assertEquals(List.of("会员月例赛", "周末友谊赛"), rows(events, "name"));
		pick(events, 0);
		ListView players = players(select);
		assertEquals(java.util.Arrays.asList("王强", "李娜", "赵磊", null), rows(players, "name"));
		click(view(select, R.id.event_btn_start));
		assertEquals("请选择玩家", toast());
		// One player is refused as well, because this event takes two.
		pick(players, 1);
		click(view(select, R.id.event_btn_start));
		assertEquals("该模式只能选择2个玩家", toast());

		// "+ 添加参赛球员" registers new players with the event
		pick(players, rows(players, "name").size() - 1);
		ShadowActivity.IntentForResult add = shadowOf(select).getNextStartedActivityForResult();
		// The add-player screen is built from the captured intent, and its result is handed back
		// by hand below.
		ModifyPlayerActivity modify = Robolectric.buildActivity(ModifyPlayerActivity.class, add.intent).setup().get();
		((EditView) view(modify, R.id.modify_player_player1)).setText("新人");
		click(view(modify, R.id.modify_player_btn_ok));
		waitUntil(modify::isFinishing);
		shadowOf(select).receiveResult(add.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		// The new player comes first, and 李娜, picked above, stays out of the list while chosen.
		assertEquals(java.util.Arrays.asList("新人", "王强", "赵磊", null), rows(players, "name"));
		// The server now lists four members for event 21, including the new one.
		assertEquals(4, ask("course.php?c=match&i=member&course_match_id=21&phone_mark=" + prefs().getString("phone_mark", ""), "")
				.getAsJsonArray("rows").size());

		pick(players, 0);
		assertEquals(2, ((LinearLayout) view(select, R.id.include_select_right_ll)).getChildCount());
		click(view(select, R.id.event_btn_start));
		Intent intent = shadowOf(select).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("type", 0));
		assertEquals("21", intent.getStringExtra("course_match_id"));
		ArrayList<Bundle> chosen = intent.getParcelableArrayListExtra("players");
		assertEquals("李娜", chosen.get(0).getString("name"));
		assertEquals("新人", chosen.get(1).getString("name"));
		assertEquals("2", prefs().getString("member", null));
	}

	@Test
	public void eventTabIsRebuiltAfterRecreation() {
		// The selection screen is then built directly and recreated once, so its event list must
		// load again.
		home();
		SelectEventActivity select = Robolectric.buildActivity(SelectEventActivity.class).setup().recreate().get();
		assertEquals(List.of("会员月例赛", "周末友谊赛"), rows(events(select), "name"));
	}

	@Test
	public void eventPlayersAreCappedAtFourAndGoBack() {
		SelectEventActivity select = select(home());
		pick(events(select), 1);
		ListView players = players(select);
		// Each pick moves row 0 into the chosen panel and out of the list, so four picks take four
		// different players.
		for (int i = 0; i < 4; i++) {
			pick(players, 0);
		}
		pick(players, 0);
		assertEquals("最多选择4个选手", toast());
		LinearLayout chosen = view(select, R.id.include_select_right_ll);
		assertEquals(4, chosen.getChildCount());
		// Deleting the first chosen player, 陈晨, puts that player back in the list ahead of 周杰.
		click(chosen.getChildAt(0).findViewById(R.id.include_select_item_ib_del));
		assertEquals(3, chosen.getChildCount());
		assertEquals(java.util.Arrays.asList("陈晨", "周杰", null), rows(players, "name"));
		click(view(select, R.id.event_btn_start));
		assertEquals(3, shadowOf(select).getNextStartedActivity().<Bundle>getParcelableArrayListExtra("players").size());
	}

	@Test
	public void expiredLoginGoesBackToLogin() throws Exception {
		MainActivity home = home();
		// The server answers this phone_mark as an expired login.
		prefs().edit().putString("phone_mark", "expired").commit();
		Activity select = select(home);
		assertEquals("登录已超时", toast());
		assertNull(prefs().getString("phone_mark", null));
		next(select, LoginActivity.class);

		// the course list: the event list finds no server, then the course list an expired login
		prefs().edit().putString("phone_mark", "expired").commit();
		int port = server.port();
		server.stop();
		select = Robolectric.buildActivity(SelectEventActivity.class).setup().get();
		View noMatch = view(select, R.id.event_tv_no_match);
		waitUntil(() -> noMatch.getVisibility() == View.VISIBLE);
		server.start(port);
		// Switching tabs after the restart loads the course list, which meets the expired login
		// just as the event list did.
		singleTab((SelectEventActivity) select);
		assertEquals("登录已超时", toast());
		assertNull(prefs().getString("phone_mark", null));
		next(select, LoginActivity.class);
	}
}
