// Stand-in for the shizhefei indicator library's Indicator: a small working replacement with the
// members this app and IndicatorViewPager call.
package com.shizhefei.view.indicator;

import android.view.View;

public interface Indicator {
	void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter);

	void setCurrentItem(int item);

	void setOnItemSelectListener(OnItemSelectedListener listener);

	void setOnTransitionListener(OnTransitionListener listener);

	interface OnItemSelectedListener {
		void onItemSelected(View selectItemView, int select, int preSelect);
	}

	interface OnTransitionListener {
		void onTransition(View view, int position, float selectPercent);
	}
}
