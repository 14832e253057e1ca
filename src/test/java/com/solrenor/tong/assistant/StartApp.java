/*
 * Starts the app at its splash screen; if the splash is still open, it prints the dialog shown
 * there and taps the dialog's negative button. It then waits until the login screen's course list
 * has rows and prints that screen along with the server's address. Printing walks the view tree
 * depth first, writing each TextView's text, or its hint in parentheses when the text is empty.
 */
package com.solrenor.tong.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrenor.tong.assistant.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (see README): starts the app from its launcher against the course-server
 * stand-in, waits until the first screen waits for the user, and prints that screen.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		Activity splash = splash();
		if (!splash.isFinishing()) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("== " + splash.getClass().getSimpleName() + ", dialog");
			print(dialog.getWindow().getDecorView());
			System.out.println("  (tapping 以后再说)");
			click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		}
		LoginActivity login = next(splash, LoginActivity.class);
		waitUntil(() -> ((ViewGroup) login.findViewById(R.id.login_rv_select_park)).getChildCount() > 0);
		System.out.println("== " + login.getClass().getSimpleName() + " (server " + server.url() + ")");
		print(login.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Views that are not visible are skipped along with their children, except direct children
		// of a DrawerLayout, so a closed drawer's content is still printed.
		if (view.getVisibility() != View.VISIBLE && !(view.getParent() instanceof android.support.v4.widget.DrawerLayout)) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + tv.getText());
			} else if (tv.getHint() != null) {
				System.out.println("  " + view.getClass().getSimpleName() + ": (" + tv.getHint() + ")");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
