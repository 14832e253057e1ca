/*
 * Robolectric tests of home, profile editing, password change and logout, each starting with a
 * fresh login as caddie 8001 through home. Profile edits go through EditActivity started for a
 * result: edit builds it from the recorded intent and passes its result back by hand, but only
 * once it has finished. Server state is checked by logging in directly with ask, whose reply
 * carries the stored nickname and phone and a code, 1 when the login succeeds and 0 when it is
 * refused.
 */
package com.solrenor.tong.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.tong.assistant.activity.EditActivity;
import com.solrenor.tong.assistant.activity.HistoryScoreActivity;
import com.solrenor.tong.assistant.activity.LoginActivity;
import com.solrenor.tong.assistant.activity.MainActivity;
import com.solrenor.tong.assistant.activity.ModifyPwdActivity;
import com.solrenor.tong.assistant.activity.SelectEventActivity;
import com.solrenor.tong.assistant.activity.SettingActivity;
import com.solrenor.tong.assistant.view.EditView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 6-9: home, profile, change password, log out. */
public class HomeTest extends AppTest {

	/**
	 * Reads the nickname the server now stores, to show that an edit reached it and not just the
	 * view.
	 */
	private String loginName() {
		return ask("member.php?c=caddy&i=login", "course_mid=101&num=8001&password=123456")
				.getAsJsonObject("rows").get("nickname").getAsString();
	}

	/** Opens EditActivity from the row, saves the given text, and hands the result back. */
	private EditActivity edit(SettingActivity setting, int row, String text) {
		click(view(setting, row));
		// The recorded request gives both the intent that builds the edit screen and the key that
		// routes its result back.
		ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
		EditActivity edit = org.robolectric.Robolectric.buildActivity(EditActivity.class, request.intent).setup().get();
		((EditText) view(edit, R.id.edit_ev)).setText(text);
		click(view(edit, R.id.header_btn_right));
		// A rejected entry leaves EditActivity open, so no result goes back; callers check
		// isFinishing on the returned activity.
		if (edit.isFinishing()) {
			shadowOf(setting).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		}
		return edit;
	}

	private SettingActivity setting() {
		MainActivity home = home();
		click(view(home, R.id.main_ib_setting));
		return next(home, SettingActivity.class);
	}

	@Test
	public void homeShowsTheClubAndOpensEachScreen() {
		MainActivity home = home();
		assertEquals("翠湖高尔夫俱乐部", ((TextView) view(home, R.id.main_tv_park_name)).getText().toString());
		ImageView logo = view(home, R.id.main_iv_logo);
		// Logo and bottom background arrive later from the server, so the test waits until both
		// are bitmap drawables.
		waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable
				&& view(home, R.id.main_rl_bottom).getBackground() instanceof BitmapDrawable);
		// next takes each started intent off the queue, so each later check sees only the click
		// before it.
		click(view(home, R.id.main_btn_record));
		next(home, SelectEventActivity.class);
		click(view(home, R.id.main_btn_history));
		next(home, HistoryScoreActivity.class);
		click(view(home, R.id.main_ib_setting));
		next(home, SettingActivity.class);
	}

	@Test
	public void profileEditsNameAndPhone() {
		SettingActivity setting = setting();
		TextView number = view(setting, R.id.setting_tv_number);
		TextView name = view(setting, R.id.setting_tv_name);
		TextView phone = view(setting, R.id.setting_tv_phone);
		assertEquals("8001", number.getText().toString());
		assertEquals("张敏", name.getText().toString());
		assertEquals("13800000001", phone.getText().toString());

		assertTrue(edit(setting, R.id.setting_ll_name, "张小敏").isFinishing());
		assertEquals("修改成功", toast());
		assertEquals("张小敏", name.getText().toString());
		assertEquals("张小敏", loginName());

		assertTrue(edit(setting, R.id.setting_ll_phone, "13911112222").isFinishing());
		assertEquals("修改成功", toast());
		assertEquals("13911112222", phone.getText().toString());
		assertEquals("13911112222", ask("member.php?c=caddy&i=login", "course_mid=101&num=8001&password=123456")
				.getAsJsonObject("rows").get("phone").getAsString());
	}

	@Test
	public void emptyProfileEntryKeepsTheEditScreen() {
		SettingActivity setting = setting();
		// A name of only spaces is refused like an empty phone: a toast, and EditActivity stays
		// open.
		assertFalse(edit(setting, R.id.setting_ll_name, "  ").isFinishing());
		assertEquals("姓名不能为空", toast());
		assertFalse(edit(setting, R.id.setting_ll_phone, "").isFinishing());
		assertEquals("电话不能为空", toast());

		click(view(setting, R.id.setting_ll_name));
		ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
		EditActivity edit = org.robolectric.Robolectric.buildActivity(EditActivity.class, request.intent).setup().get();
		((EditText) view(edit, R.id.edit_ev)).setText("别名");
		// Backing out gives RESULT_CANCELED, and handing that to settings changes neither the
		// shown name nor the server's.
		click(view(edit, R.id.header_ib_back));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
		shadowOf(setting).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("张敏", ((TextView) view(setting, R.id.setting_tv_name)).getText().toString());
		assertEquals("张敏", loginName());

		// With only a title extra, the hint is 请输入 followed by that title.
		EditActivity blank = org.robolectric.Robolectric.buildActivity(EditActivity.class,
				new android.content.Intent(setting, EditActivity.class).putExtra("title", "姓名")).setup().get();
		assertEquals("请输入姓名", ((EditText) view(blank, R.id.edit_ev)).getHint().toString());
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() {
		SettingActivity setting = setting();
		click(view(setting, R.id.setting_btn_modify_pwd));
		ModifyPwdActivity modify = next(setting, ModifyPwdActivity.class);
		EditView old = view(modify, R.id.modify_pwd_old_ev);
		EditView pwd = view(modify, R.id.modify_pwd_new_ev);
		// With both fields empty, the old password is asked for first; with only the old one
		// typed, the new one.
		click(view(modify, R.id.modify_pwd_btn_ok));
		assertEquals("请输入旧密码", toast());
		old.setText("wrong");
		click(view(modify, R.id.modify_pwd_btn_ok));
		assertEquals("请输入新密码", toast());
		pwd.setText("654321");
		click(view(modify, R.id.modify_pwd_btn_ok));
		// A wrong old password fails, and the server still accepts 123456 with code 1.
		assertEquals("修改失败", toast());
		assertEquals("1", ask("member.php?c=caddy&i=login", "course_mid=101&num=8001&password=123456").get("code").getAsString());

		// Starts the password screen again straight from settings, and next takes that start.
		setting.startActivity(new Intent(setting, ModifyPwdActivity.class));
		modify = next(setting, ModifyPwdActivity.class);
		((EditView) view(modify, R.id.modify_pwd_old_ev)).setText("123456");
		((EditView) view(modify, R.id.modify_pwd_new_ev)).setText("654321");
		click(view(modify, R.id.modify_pwd_btn_ok));
		assertEquals("修改成功", toast());
		assertTrue(modify.isFinishing());
		// After the change, 123456 is refused with code 0 and 654321 accepted with code 1.
		assertEquals("0", ask("member.php?c=caddy&i=login", "course_mid=101&num=8001&password=123456").get("code").getAsString());
		assertEquals("1", ask("member.php?c=caddy&i=login", "course_mid=101&num=8001&password=654321").get("code").getAsString());
	}

	@Test
	public void logoutClosesEveryScreen() {
		MainActivity home = home();
		click(view(home, R.id.main_ib_setting));
		SettingActivity setting = next(home, SettingActivity.class);
		click(view(setting, R.id.setting_btn_exit));
		// Logout finishes home as well as settings, and clears phone_mark.
		waitUntil(() -> home.isFinishing() && setting.isFinishing());
		assertNull(prefs().getString("phone_mark", null));
		next(setting, LoginActivity.class);
		// With no saved mark, a new start from the launcher lands on login again.
		assertNotNull(launch(LoginActivity.class));
	}
}
