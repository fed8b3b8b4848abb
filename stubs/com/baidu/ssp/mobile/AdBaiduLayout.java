// Stand-in for the Baidu SSP ad SDK's AdBaiduLayout (banner): an empty view that shows no ad.
package com.baidu.ssp.mobile;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdBaiduLayout extends FrameLayout {

	public AdBaiduLayout(Activity activity, String adId) {
		super(activity);
	}
}
