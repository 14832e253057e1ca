/*
 * Checks the splash screen's update check against the test server. A newer release is offered in a
 * dialog, downloaded to external storage and handed to the package installer. Other paths go on
 * without an update and end on LoginActivity, or on MainActivity when a phone_mark is stored.
 */
package com.solrenor.tong.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.solrenor.tong.assistant.activity.LoginActivity;
import com.solrenor.tong.assistant.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Job 1: start and update check. */
public class StartTest extends AppTest {

	@Test
	public void newerReleaseIsDownloadedAndInstalled() {
		// The download is written to external storage, which must report itself mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity splash = splash();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本:1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("计分卡支持离线缓存", shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
		TextView progress = view(splash, R.id.splash_tv_progress);
		// The progress text reads 100% once the install screen has been started.
		assertEquals("下载进度 : 100%", progress.getText().toString());
		Intent install = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// More than 64 KiB shows that a real file was written, not an empty one.
		assertTrue(apk.length() > 64 * 1024);
		// Cancelling the install still leads on to the login screen.
		shadowOf(splash).receiveResult(install, Activity.RESULT_CANCELED, null);
		next(splash, LoginActivity.class);
	}

	@Test
	public void laterGoesHomeWhenLoggedIn() {
		prefs().edit().putString("phone_mark", "stored").commit();
		launch(MainActivity.class);
	}

	@Test
	public void noNewerReleaseAsksNothing() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		Activity splash = splash();
		assertTrue(splash.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		next(splash, LoginActivity.class);
	}

	@Test
	public void versionAnswerWithoutItsFieldsGoesOn() {
		// Points http_url at another path of the same server; the start still reaches
		// LoginActivity.
		prefs().edit().putString("http_url", server.url() + "/elsewhere").commit();
		next(splash(), LoginActivity.class);
	}

	@Test
	public void unreachableServerGoesToLoginAtOnce() {
		server.stop();
		Activity splash = launcher();
		waitUntil(splash::isFinishing);
		LoginActivity login = next(splash, LoginActivity.class);
		// With no server, the login screen keeps its default course label and shows every input
		// and button.
		assertEquals("选择球场", ((TextView) view(login, R.id.login_tv_park_name)).getText().toString());
		for (int id : new int[] { R.id.login_et_tong_number, R.id.login_et_tong_password, R.id.login_btn_login,
				R.id.login_ll_select_park, R.id.login_rv_select_park, R.id.main_btn_debug }) {
			assertEquals(View.VISIBLE, view(login, id).getVisibility());
		}
	}
}
