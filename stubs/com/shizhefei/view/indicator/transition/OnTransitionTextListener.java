// Stand-in for the shizhefei indicator library's OnTransitionTextListener: a small working
// replacement with the members this app calls. It gives the tab TextView the selected or
// unselected colour, and text size (in sp) when a size was given.
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

public class OnTransitionTextListener implements Indicator.OnTransitionListener {
	private int selectColor, unSelectColor;
	private float selectSize, unSelectSize;

	public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
		return this;
	}

	public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
		this.selectSize = selectSize;
		this.unSelectSize = unSelectSize;
		return this;
	}

	@Override
	public void onTransition(View view, int position, float selectPercent) {
		TextView textView = (TextView) view;
		boolean selected = selectPercent >= 0.5f;
		textView.setTextColor(selected ? selectColor : unSelectColor);
		if (selectSize != 0) textView.setTextSize(selected ? selectSize : unSelectSize);
	}
}
