/*
 * Robolectric tests of the login screen: the club list in its right-hand drawer, the address
 * dialog behind main_btn_debug, login and its error toasts, and the password that a first login
 * must set. Picking a club saves its mid, name, logo and background in preferences, and the
 * fetched list is kept under club, so a later start can show it with the server down. pullDown
 * fakes a swipe that SwipeRefreshLayout takes as a refresh.
 */
package com.solrenor.tong.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.tong.assistant.activity.LoginActivity;
import com.solrenor.tong.assistant.activity.MainActivity;
import com.solrenor.tong.assistant.activity.ResetPwdActivity;
import com.solrenor.tong.assistant.view.EditView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** Jobs 2-5: club list, server address, log in, first password. */
public class LoginTest extends AppTest {

	/**
	 * Clubs come from the network, so this waits for at least one row.
	 */
	private static ListView clubs(LoginActivity login) {
		ListView clubs = view(login, R.id.login_rv_select_park);
		waitUntil(() -> clubs.getChildCount() > 0);
		return clubs;
	}

	private static String text(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.item_login_park_tv)).getText().toString();
	}

	/**
	 * A down, two moves to y=300 and an up, 10 ms apart, drag far enough to start the refresh.
	 */
	private static void pullDown(SwipeRefreshLayout layout) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	@Test
	public void clubListIsFetchedKeptRefreshedAndPicked() {
		LoginActivity login = launch(LoginActivity.class);
		ListView clubs = clubs(login);
		assertEquals("翠湖高尔夫俱乐部", text(clubs, 0));
		assertEquals("青山高尔夫球会", text(clubs, 1));
		click(view(login, R.id.login_ll_select_park));
		// Draws for a second, so the drawer's opening has ended before isDrawerOpen is checked.
		settle(login);
		assertTrue(((DrawerLayout) view(login, R.id.login_drawer_layout)).isDrawerOpen(Gravity.RIGHT));
		click(clubs.getChildAt(1));
		assertEquals("青山高尔夫球会", ((TextView) view(login, R.id.login_tv_park_name)).getText().toString());
		// The second club saves mid 102, and its image paths are prefixed with the server URL.
		assertEquals("102", prefs().getString("mid", null));
		assertEquals("青山高尔夫球会", prefs().getString("name", null));
		assertEquals(server.url() + "/img/logo-2.png", prefs().getString("logo", null));
		assertEquals(server.url() + "/img/bg-2.png", prefs().getString("bgimage", null));

		// pulling down asks the server again and ends the refresh
		SwipeRefreshLayout refresh = view(login, R.id.login_srl_layout);
		// Removing club first means that only a new fetch by the refresh can put it back.
		prefs().edit().remove("club").commit();
		pullDown(refresh);
		assertTrue(refresh.isRefreshing());
		waitUntil(() -> prefs().getString("club", null) != null && !refresh.isRefreshing());

		// a second start reads the clubs from the setting
		server.stop();
		assertEquals("翠湖高尔夫俱乐部", text(clubs(launch(LoginActivity.class)), 0));
	}

	@Test
	public void serverAddressIsSetByFiveTaps() throws Exception {
		String url = server.url();
		// Binding and then closing a socket leaves a local port where nothing listens, so the club
		// fetch fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			prefs().edit().putString("http_url", "http://127.0.0.1:" + closed.getLocalPort()).commit();
		}
		LoginActivity login = launch(LoginActivity.class);
		assertEquals("获取球会失败，请检查网络", toast());
		// Each case is an input and its expected toast; empty and ftp input are refused and leave
		// http_url unchanged, and the real URL, with null, is saved without a toast.
		String[][] cases = { { "", "不能为空" }, { "ftp://x", "格式错误" }, { url, null } };
		for (String[] c : cases) {
			// Five taps on main_btn_debug open the address dialog each time.
			for (int i = 0; i < 5; i++) {
				click(view(login, R.id.main_btn_debug));
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			((EditText) dialog.findViewById(R.id.dialog_debug_url)).setText(c[0]);
			click(dialog.findViewById(R.id.dialog_debug_btn_ok));
			// OK closes the dialog whether or not the input was accepted.
			assertFalse(dialog.isShowing());
			if (c[1] != null) {
				assertEquals(c[1], toast());
				assertFalse(prefs().getString("http_url", "").equals(c[0]));
			}
		}
		assertEquals(url, prefs().getString("http_url", null));
		// With the good address saved, a refresh loads clubs from the working server.
		pullDown(view(login, R.id.login_srl_layout));
		assertEquals("翠湖高尔夫俱乐部", text(clubs(login), 0));
	}

	@Test
	public void loginStoresTheCaddieAndGoesHome() {
		LoginActivity login = login("8001", "123456");
		await(login, MainActivity.class);
		assertEquals("张敏", prefs().getString("nickname", null));
		assertEquals("8001", prefs().getString("tongnum", null));
		assertEquals("13800000001", prefs().getString("phone", null));
		assertTrue(prefs().getString("phone_mark", "").length() > 0);
		// No preference value equals the password, so it is not kept there as plain text.
		assertFalse(prefs().getAll().containsValue("123456"));
	}

	@Test
	public void loginErrorsStayOnTheScreen() {
		LoginActivity login = launch(LoginActivity.class);
		click(view(login, R.id.login_btn_login));
		assertEquals("请选择球场", toast());

		// Each login call restarts from the launcher and picks the first club; an empty password
		// and a wrong one give different toasts.
		login = login("8001", "");
		assertEquals("球童号和密码不能为空", toast());
		login = login("8001", "wrong");
		assertEquals("球童号或密码错误", toast());
		// With the server stopped the request itself fails; nothing new starts and the screen
		// stays.
		server.stop();
		click(view(login, R.id.login_btn_login));
		assertEquals("登录失败", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void firstLoginSetsThePassword() {
		// Caddie 8002 with 000000 goes to ResetPwdActivity instead of home, where an empty
		// password is refused.
		ResetPwdActivity reset = await(login("8002", "000000"), ResetPwdActivity.class);
		click(view(reset, R.id.reset_btn_ok));
		assertEquals("密码不能为空", toast());
		((EditView) view(reset, R.id.reset_ev)).setText("abc123");
		click(view(reset, R.id.reset_btn_ok));
		await(reset, MainActivity.class);
		assertEquals("修改成功", toast());
		// Dropping phone_mark sends the next start to login, where the new password must work.
		prefs().edit().remove("phone_mark").commit();
		await(login("8002", "abc123"), MainActivity.class);
	}
}
