package com.evnotro.wzry.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evnotro.wzry.LoginActivity;
import com.evnotro.wzry.util.SessionManager;

import java.util.HashMap;

/**
 * Base of the screens: the logged-in user (uid, userName, null when logged out) is loaded before
 * the subclass's onCreate body runs and again in onResume.
 */
public abstract class BaseActivity extends Activity {
	protected Context context;
	protected String uid, userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		loadUser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUser();
	}

	private void loadUser() {
		HashMap<String, String> user = new SessionManager(getApplicationContext()).getUserDetails();
		uid = user.get("uid");
		userName = user.get("account");
	}

	/**
	 * Reloads the user; when nobody is logged in, opens LoginActivity and returns false.
	 */
	public boolean checkLogin() {
		loadUser();
		if (userName == null || userName.length() == 0) {
			startActivity(new Intent(this, LoginActivity.class));
			return false;
		}
		return true;
	}

	protected abstract void initView();

	protected abstract void initListener();
}
