package com.solrenor.tong.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrenor.tong.assistant.activity.LoginActivity;
import com.solrenor.tong.assistant.activity.MainActivity;
import com.solrenor.tong.assistant.activity.SplashActivity;

import coursestub.CourseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java.util.function.BooleanSupplier;

/** Runs the app from its launcher against the course-server stand-in on a free local port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected CourseServer server;

	@Before
	public void startServer() throws Exception {
		server = new CourseServer();
		// Port 0 lets the server take any free port. Its address goes into http_url before any
		// activity starts.
		prefs().edit().putString("http_url", server.start(0)).commit();
	}

	@After
	public void stopServer() {
		// Stopping after each test frees the port for the next one.
		server.stop();
	}

	protected static SharedPreferences prefs() {
		// These are the same file and mode the app uses, so tests read and change the app's own
		// settings.
		return RuntimeEnvironment.getApplication().getSharedPreferences("GolfTong", Context.MODE_PRIVATE);
	}

	/** Runs the main looper, with the network's answers, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// The limit is 15 seconds of wall-clock time. Replies arrive from other threads, so the
		// looper is idled repeatedly, not once.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The short pause gives background requests time to finish before the next idle.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	protected static void click(View view) {
		view.performClick();
		// Idling runs whatever the click posted, so callers see its effects at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// This consumes the intent, so the next call sees the activity started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, as a real launch
		// would.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Starts the launcher activity; answers a newer release with "以后再说"; returns the next screen. */
	protected static <T extends Activity> T launch(Class<T> expected) {
		Activity splash = splash();
		// A splash that is still running has shown the update dialog; its negative button declines
		// the update.
		if (!splash.isFinishing()) {
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		}
		return next(splash, expected);
	}

	/** Starts the activity that the manifest names as the launcher. */
	protected static Activity launcher() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// This fails if the manifest's launcher is not SplashActivity.
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	/** Starts the launcher activity and waits, past the splash's two seconds, for it to finish or ask. */
	protected static Activity splash() {
		Activity splash = launcher();
		waitUntil(() -> {
			// Each check advances the clock by one second, so the splash's two-second delay passes
			// within two rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		return splash;
	}

	/** From the app's start: picks the first club and logs in; returns the login screen after the click. */
	protected static LoginActivity login(String num, String password) {
		LoginActivity login = launch(LoginActivity.class);
		ListView clubs = view(login, R.id.login_rv_select_park);
		// The club list fills from a network reply, so rows exist only after it arrives.
		waitUntil(() -> clubs.getChildCount() > 0);
		click(clubs.getChildAt(0));
		((EditText) view(login, R.id.login_et_tong_number)).setText(num);
		((EditText) view(login, R.id.login_et_tong_password)).setText(password);
		click(view(login, R.id.login_btn_login));
		return login;
	}

	/** Waits for the activity to start another one, and starts that one. */
	protected static <T extends Activity> T await(Activity from, Class<T> expected) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, expected);
	}

	/** Logs in from the app's start as the caddie 8001 of the first club; returns home. */
	protected static MainActivity home() {
		return await(login("8001", "123456"), MainActivity.class);
	}

	/** Asks the stand-in directly, as the app would, for checking what it holds. */
	protected JsonObject ask(String pathAndQuery, String body) {
		// A body starting with "{" is sent as JSON. Anything else, e.g.
		// "num=8001&password=123456", is sent as form data.
		String type = body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded";
		return JsonParser.parseString(server.call(pathAndQuery, body, type, server.url())).getAsJsonObject();
	}

	/** The stand-in's cards of the logged-in caddie, newest first. */
	JsonArray myCards() {
		return ask("score.php?c=card&i=getmycard&phone_mark=" + prefs().getString("phone_mark", ""), "").getAsJsonArray("rows");
	}

	/** The stand-in's newest card of the logged-in caddie: player name to the 18 scores. */
	Map<String, List<String>> serverCard() {
		// Row 0 is the newest card. This fails when the caddie has no cards.
		JsonObject card = myCards().get(0).getAsJsonObject();
		Map<String, List<String>> players = new LinkedHashMap<>();
		for (JsonElement p : card.getAsJsonArray("player")) {
			List<String> scores = new ArrayList<>();
			for (JsonElement s : p.getAsJsonObject().getAsJsonArray("score")) {
				// Scores are user_par strings, in the order the server lists the holes.
				scores.add(s.getAsJsonObject().get("user_par").getAsString());
			}
			players.put(p.getAsJsonObject().get("nickname").getAsString(), scores);
		}
		return players;
	}

	/** Waits for the next toast and returns its text. */
	protected static String toast() {
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		String text = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
		// The reset makes the next call wait for a new toast instead of returning this one again.
		ShadowToast.reset();
		return text;
	}

	/** Draws the screen for a second, so that views that move as they draw (a drawer) settle. */
	protected static void settle(Activity activity) {
		// The 480x800 bitmap is only a surface to draw on. Drawing is what moves the drawer along:
		// 20 × 50 ms makes one second.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(Activity activity, int id) {
		// The cast is unchecked, so a wrong type fails where the result is used, not here.
		return (T) activity.findViewById(id);
	}
}
