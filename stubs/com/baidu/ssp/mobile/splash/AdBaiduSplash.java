// Stand-in for the Baidu SSP ad SDK's AdBaiduSplash: shows no ad and reports onAdFailed on the main
// looper, so the app's own splash flow goes on.
package com.baidu.ssp.mobile.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdBaiduSplash {

	public AdBaiduSplash(Activity activity, String adId, RelativeLayout container) {
	}

	public void setAdListener(final AdBaiduSplashListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailed();
			}
		});
	}
}
