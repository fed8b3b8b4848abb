package com.evnotro.wzry.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

public class NetWork {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Loads url into imageView, showing defaultRes meanwhile and on failure. Shows only defaultRes
	 * for an empty url or when SetPicActivity's "currentNetwork" is "close", or "wifi" off Wi-Fi.
	 */
	public static void isShowDefaultImage(Context context, ImageView imageView, ImageLoader imageLoader, String url,
			int defaultRes) {
		String network = PreferencesUtils.getString(context, "currentNetwork", "all");
		if (TextUtils.isEmpty(url) || network.equals("close") || network.equals("wifi") && !isWifiConnected(context)) {
			imageView.setImageResource(defaultRes);
		} else {
			imageLoader.get(url, ImageLoader.getImageListener(imageView, defaultRes, defaultRes));
		}
	}
}
