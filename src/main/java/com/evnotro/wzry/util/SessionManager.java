package com.evnotro.wzry.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.evnotro.wzry.LoginActivity;

import java.util.HashMap;

/**
 * Keeps the login flag and user fields in the "userpref" SharedPreferences, and reuses one editor
 * for every write.
 */
public class SessionManager {

	// Context
	Context _context;

	// Shared Preferences Degfine.
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Shared pref mode.
	int PRIVATE_MODE = 0;

	// Shared Preference Name for Session.
	private static final String PREF_NAME = "userpref";

	// Shared preference keys
	private static final String IS_LOGIN = "islogin";

	// All Shared Preferences Keys.

	public static final String KEY_UID = "uid";
	public static final String KEY_NAME = "account";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_AVATAE = "avatar";

	/**
	 * Constructor.
	 *
	 * @param context
	 */
	public SessionManager(Context context) {
		this._context = context;
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		Log.e("session","----"+pref);
		editor = pref.edit();
	}

	/**
	 * Create Login Session.
	 *
	 * @param name
	 * @param email
	 */
	public void createLoginSession(String name,String email,String uid,String avatar,String token) {
		// Save All Data In Preference.
		Log.e("session","保存数据中:"+editor);
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_NAME, name);
		editor.putString(KEY_EMAIL, email);
		editor.putString(KEY_UID, uid);
		editor.putString(KEY_AVATAE, avatar);
		editor.putString(KEY_TOKEN, token);
		// commit writes synchronously, so isLoggedIn sees true as soon as this returns.
		editor.commit();
	}

	/**
	 * getUserDetails.
	 */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		// Keys that were never saved map to null in the returned map.
		user.put(KEY_UID, pref.getString(KEY_UID, null));
		user.put(KEY_NAME, pref.getString(KEY_NAME, null));
		user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		user.put(KEY_TOKEN, pref.getString(KEY_TOKEN, null));
		user.put(KEY_AVATAE, pref.getString(KEY_AVATAE, null));
		return user;
	}

	/**
	 * logout the user.
	 */
	public void logoutUser() {
		// Clearing all data from Shared Preferences.
		editor.clear();
		// clear removes every key in "userpref", including islogin, so isLoggedIn returns false
		// afterwards.
		editor.commit();

		// After logout redirect user to login Activity.
		Intent i = new Intent(_context, LoginActivity.class);
		// Closing all the Activities.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Add new Flag to start new Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Starting Login Activity.
		_context.startActivity(i);
	}

	/**
	 * checkLogin.
	 */
	public void checkLogin() {
		// Check Login Status.
		if (!this.isLoggedIn()) {
			// Runs only when islogin is not true. FLAG_ACTIVITY_NEW_TASK lets _context be a
			// non-Activity context.
			Intent i = new Intent(_context, LoginActivity.class);

			// Closing all the Activities from stack.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Add new Flag to start new Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Starting Login Activity.
			_context.startActivity(i);
		}
	}

	/**
	 * Loggedin Status return true, else false.
	 */
	public boolean isLoggedIn() {
		// This is false if no login was ever saved or after logoutUser.
		return pref.getBoolean(IS_LOGIN, false);
	}

}
