// Stand-in for the shizhefei indicator library's FixedIndicatorView: a small working replacement
// (a LinearLayout of equally weighted tab views) with the members this app calls.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FixedIndicatorView extends LinearLayout implements Indicator {
	private OnItemSelectedListener onItemSelectedListener;
	private OnTransitionListener onTransitionListener;
	private int current;

	public FixedIndicatorView(Context context) {
		super(context);
	}

	public FixedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View view = adapter.getViewForTab(i, null, this);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int preSelect = current;
					setCurrentItem(position);
					if (onItemSelectedListener != null) {
						onItemSelectedListener.onItemSelected(v, position, preSelect);
					}
				}
			});
			addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	@Override
	public void setCurrentItem(int item) {
		current = item;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.setSelected(i == item);
			if (onTransitionListener != null) {
				// Only 0 or 1 is passed here, when a tab is selected; the library also passes
				// fractions in between while the pager scrolls between pages.
				onTransitionListener.onTransition(view, i, i == item ? 1 : 0);
			}
		}
	}

	@Override
	public void setOnItemSelectListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	@Override
	public void setOnTransitionListener(OnTransitionListener listener) {
		onTransitionListener = listener;
		setCurrentItem(current);
	}
}
