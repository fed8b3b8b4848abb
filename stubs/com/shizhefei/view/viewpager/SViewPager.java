// Stand-in for the shizhefei indicator library's SViewPager: a small working replacement with the
// members this app calls (a support-v4 ViewPager).
package com.shizhefei.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SViewPager extends ViewPager {

	public SViewPager(Context context) {
		super(context);
	}

	public SViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
