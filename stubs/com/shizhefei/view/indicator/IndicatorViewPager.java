// Stand-in for the shizhefei indicator library's IndicatorViewPager and its adapters: a small
// working replacement with the members this app calls, on support-v4's ViewPager adapters.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {
	private final Indicator indicator;
	private final ViewPager viewPager;
	private OnIndicatorPageChangeListener onIndicatorPageChangeListener;
	private int current;

	public IndicatorViewPager(final Indicator indicator, final ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View selectItemView, int select, int preSelect) {
				viewPager.setCurrentItem(select, false);
			}
		});
		// Only page selection reaches the indicator here; the library also forwards onPageScrolled
		// offsets to the indicator so the tabs follow the scroll.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setCurrentItem(position);
				int pre = current;
				current = position;
				if (onIndicatorPageChangeListener != null) {
					onIndicatorPageChangeListener.onIndicatorPageChange(pre, position);
				}
			}
		});
	}

	public interface OnIndicatorPageChangeListener {
		void onIndicatorPageChange(int preItem, int currentItem);
	}

	public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
		onIndicatorPageChangeListener = listener;
	}

	public void setAdapter(IndicatorPagerAdapter adapter) {
		indicator.setAdapter(adapter);
		viewPager.setAdapter(adapter.getPagerAdapter());
		indicator.setCurrentItem(viewPager.getCurrentItem());
	}

	public void setCurrentItem(int item, boolean anim) {
		viewPager.setCurrentItem(item, anim);
		indicator.setCurrentItem(item);
	}

	public void setPageOffscreenLimit(int limit) {
		viewPager.setOffscreenPageLimit(limit);
	}

	public static abstract class IndicatorPagerAdapter {
		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		abstract PagerAdapter getPagerAdapter();
	}

	public static abstract class IndicatorViewPagerAdapter extends IndicatorPagerAdapter {
		private final PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return IndicatorViewPagerAdapter.this.getCount();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// convertView is always null here, so each page view is built anew; the library's
				// adapter recycles page views and passes a reused one as convertView.
				View view = getViewForPage(position, null, container);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};

		public abstract View getViewForPage(int position, View convertView, ViewGroup container);

		@Override
		PagerAdapter getPagerAdapter() {
			return pagerAdapter;
		}
	}

	public static abstract class IndicatorFragmentPagerAdapter extends IndicatorPagerAdapter {
		private final FragmentPagerAdapter pagerAdapter;

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}

				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}
			};
		}

		public abstract Fragment getFragmentForPage(int position);

		@Override
		PagerAdapter getPagerAdapter() {
			return pagerAdapter;
		}
	}
}
