/*
 * Scroll view whose touch interception is switched by a static flag shared by every instance;
 * building any instance resets it to true.
 */
package com.evnotro.wzry.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollview extends ScrollView {
	public static boolean bTouchEfficent = true;

	public MyScrollview(Context context) {
		super(context);
		bTouchEfficent = true;
	}
	public MyScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
		bTouchEfficent = true;
	}
	public MyScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bTouchEfficent = true;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With the flag false this returns false, so children keep the gesture instead of the
		// scroll view taking it over.
		return bTouchEfficent?super.onInterceptTouchEvent(ev):bTouchEfficent;
	
	}

}
