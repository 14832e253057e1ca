package com.solrenor.tong.assistant;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.solrenor.tong.assistant.activity.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void unreachableServerGoesToLogin() throws Exception {
		server.stop();
		LoginActivity login = launch(LoginActivity.class);
		TextView park = view(login, R.id.login_tv_park_name);
		assertEquals("选择球场", park.getText().toString());
	}
}
