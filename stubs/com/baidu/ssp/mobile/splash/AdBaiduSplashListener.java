// Stand-in for the Baidu SSP ad SDK's AdBaiduSplashListener: the callbacks this app implements.
package com.baidu.ssp.mobile.splash;

public interface AdBaiduSplashListener {
	void onAdLoaded();

	void onAdFailed();

	void onAdClose();

	void onAdClick();
}
