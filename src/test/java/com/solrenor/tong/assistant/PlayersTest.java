/*
 * Robolectric tests of changing a card's players from the score screen, using ScoreTest's helpers
 * to make cards and enter scores. Tapping a name in the left grid opens a menu dialog whose
 * entries, by index, choose the action; the same index can mean different things on single and
 * event cards. opened builds the screen the card started for a result, and answer returns its
 * result. After each change the tests check the labels on screen, then read serverCard to confirm
 * that names and per-hole scores reached the right players.
 */
package com.solrenor.tong.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.solrenor.tong.assistant.ScoreTest.card;
import static com.solrenor.tong.assistant.ScoreTest.enter;
import static com.solrenor.tong.assistant.ScoreTest.eventCard;
import static com.solrenor.tong.assistant.ScoreTest.labels;
import static com.solrenor.tong.assistant.ScoreTest.singleCard;
import static com.solrenor.tong.assistant.ScoreTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;

import com.solrenor.tong.assistant.activity.EventAddPlayerActivity;
import com.solrenor.tong.assistant.activity.MainActivity;
import com.solrenor.tong.assistant.activity.ModifyPlayerActivity;
import com.solrenor.tong.assistant.activity.ScoreActivity;
import com.solrenor.tong.assistant.view.EditView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 13: players on a card (rename, remove, manage the group). */
public class PlayersTest extends AppTest {

	/** Taps the player's name on the card and the menu entry. */
	static void menu(ScoreActivity score, int row, int entry) {
		// Player rows start at 7 in the left grid, as labels(score).subList(7, 9) shows.
		GridView left = view(score, R.id.include_score_left_gv);
		left.performItemClick(left.getChildAt(row), row, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView items = dialog.findViewById(R.id.dialog_lv);
		// Picks the entry by position with a null view, then idles the looper so its action runs.
		items.performItemClick(null, entry, entry);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Finishes the screen that the card started for a result, and hands the result back. */
	static void answer(ScoreActivity score, Activity screen) {
		// The screen must finish first; the card's recorded request then routes its code and data
		// back.
		waitUntil(screen::isFinishing);
		ShadowActivity.IntentForResult request = shadowOf(score).getNextStartedActivityForResult();
		shadowOf(score).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	static <T extends Activity> T opened(ScoreActivity score, Class<T> type) {
		// peek leaves the request queued so that answer can still take it; window focus is given
		// as a real start would.
		return Robolectric.buildActivity(type, shadowOf(score).peekNextStartedActivityForResult().intent).setup()
				.windowFocusChanged(true).get();
	}

	@Test
	public void renamePlayers() {
		ScoreActivity score = singleCard(home(), 0, 1, "甲", "乙");
		// Row 8 is the second player; entry 0 opens the rename screen.
		menu(score, 8, 0);
		ModifyPlayerActivity modify = opened(score, ModifyPlayerActivity.class);
		((EditView) view(modify, R.id.modify_player_player2)).setText("小乙");
		click(view(modify, R.id.modify_player_btn_ok));
		answer(score, modify);
		waitUntil(() -> labels(score).contains("小乙"));
		// The server has the new name in the old one's place, with order kept.
		assertEquals(List.of("甲", "小乙"), List.copyOf(serverCard().keySet()));
	}

	@Test
	public void removePlayerButNeverTheLast() {
		ScoreActivity score = singleCard(home(), 0, 1, "甲", "乙", "丙");
		// Entry 1 removes the player once the confirm dialog's positive button is pressed.
		menu(score, 8, 1);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil(() -> !labels(score).contains("乙"));
		assertEquals(List.of("甲", "丙"), List.copyOf(serverCard().keySet()));
		card(score);
		// The third player has moved up to row 8, so a 7 in column 3 is their hole 3, score index
		// 2.
		enter(score, 8, 3, "7");
		waitUntil(() -> "7".equals(serverCard().get("丙").get(2)));

		menu(score, 8, 1);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil(() -> !labels(score).contains("丙"));
		// With one player left, removing is refused with a toast, and the server keeps that
		// player.
		menu(score, 7, 1);
		assertEquals("最少需要一个选手", toast());
		assertEquals(List.of("甲"), List.copyOf(serverCard().keySet()));
	}

	@Test
	public void addPlayersToASingleGroupCard() {
		ScoreActivity score = singleCard(home(), 0, 1, "甲", "乙");
		// Column 11 is hole 10, score index 9; its 5 is checked there later.
		enter(score, 7, 11, "5");
		// Entry 2 on a single-group card opens player management, filled here with a third name.
		menu(score, 7, 2);
		ModifyPlayerActivity modify = opened(score, ModifyPlayerActivity.class);
		((EditView) view(modify, R.id.modify_player_player3)).setText("丙");
		click(view(modify, R.id.modify_player_btn_ok));
		answer(score, modify);
		waitUntil(() -> labels(score).contains("丙"));
		card(score);
		// The back-nine total in column 20 still reads 5, so adding a player kept the earlier
		// score.
		assertEquals("5", text(score, 7, 20));
		// The new player is on row 9; column 1 is hole 1, score index 0.
		enter(score, 9, 1, "4");
		enter(score, 8, 2, "3");
		waitUntil(() -> "3".equals(serverCard().get("乙").get(1)));
		assertEquals("4", serverCard().get("丙").get(0));
		// Hole 1 was never entered for the first player, and the server returns an empty string,
		// not 0.
		assertEquals("", serverCard().get("甲").get(0));
		assertEquals("5", serverCard().get("甲").get(9));
	}

	@Test
	public void changeTheEventCardsPlayers() {
		MainActivity home = home();
		// The event card starts with two players, and its mode allows only two, as the toast below
		// shows.
		ScoreActivity score = eventCard(home, 0, 0, 0);
		enter(score, 8, 11, "6");
		waitUntil(() -> "6".equals(serverCard().get("李娜").get(9)));
		// Kept to show that changing players edits this card instead of making a new one.
		String cardId = myCards().get(0).getAsJsonObject().get("id").getAsString();
		// On an event card, entry 1 opens EventAddPlayerActivity rather than removing.
		menu(score, 7, 1);
		EventAddPlayerActivity add = opened(score, EventAddPlayerActivity.class);
		android.widget.LinearLayout chosen = view(add, R.id.include_select_right_ll);
		assertEquals(2, chosen.getChildCount());
		ListView others = view(add, R.id.include_select_left_lv);
		// The other candidates load from the network, and two are expected.
		waitUntil(() -> others.getAdapter() != null && others.getAdapter().getCount() == 2);
		// A third pick while two are chosen is refused; deleting a chosen one first makes room.
		RoundTest.pick(others, 0);
		click(view(add, R.id.event_add_player_btn_ok));
		assertEquals("该模式只能2个玩家", toast());
		click(chosen.getChildAt(0).findViewById(R.id.include_select_item_ib_del));
		click(view(add, R.id.event_add_player_btn_ok));
		answer(score, add);
		waitUntil(() -> labels(score).contains("赵磊"));
		card(score);
		// The kept player stays on row 7 with the new one on row 8, and the earlier 6 still sums
		// into column 20.
		assertEquals(List.of("李娜", "赵磊"), labels(score).subList(7, 9));
		assertEquals("6", text(score, 7, 20));
		enter(score, 8, 1, "4");
		waitUntil(() -> "4".equals(serverCard().get("赵磊").get(0)));
		assertEquals(List.of("李娜", "赵磊"), List.copyOf(serverCard().keySet()));
		// The card id is unchanged, so the same card was edited.
		assertEquals(cardId, myCards().get(0).getAsJsonObject().get("id").getAsString());
	}
}
