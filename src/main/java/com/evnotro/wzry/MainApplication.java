package com.evnotro.wzry;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class MainApplication extends Application {
	public static RequestQueue queue;
	public static SharedPreferences preferences;
	private static MainApplication instance;
	private final Map<Activity, String[]> shares = new WeakHashMap<Activity, String[]>();
	private ArrayList<String> closePhoneArrayList = new ArrayList<String>();
	private PhoneStateListener phoneListener;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		queue = Volley.newRequestQueue(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public static MainApplication getInstance() {
		return instance;
	}

	/**
	 * Keeps the title and link that shareApp sends for this activity.
	 */
	public void configPlatforms(Activity activity, String title, String url) {
		shares.put(activity, new String[] { title, url });
	}

	/** Shares what the activity gave configPlatforms; nothing before it gave any. */
	public void shareApp(Activity activity) {
		String[] share = shares.get(activity);
		if (share == null) return;
		String shareTitle = share[0], shareUrl = share[1];
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, shareTitle + " " + shareUrl);
		activity.startActivity(Intent.createChooser(intent, shareTitle));
	}

	/**
	 * While on, each ringing call's number is logged and the call is ended (API 28+, with the
	 * ANSWER_PHONE_CALLS permission).
	 */
	public void setClosePhone(boolean close) {
		if (phoneListener == null) {
			phoneListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					if (state == TelephonyManager.CALL_STATE_RINGING) {
						closePhoneArrayList.add(incomingNumber);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							try {
								((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
							} catch (SecurityException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
		}
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener,
				close ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE);
	}

	public ArrayList<String> getClosePhoneArrayList() {
		return closePhoneArrayList;
	}
}
