package com.evnotro.wzry.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.evnotro.wzry.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯 tab: news, press and strategy lists (SERVER_NEWS_FLAG 0..2) and the video list. Its
 * "intent_int_index" argument is the sub-tab shown first; each sub-fragment gets its own index
 * under the same key.
 */
public class NewsFragment extends LazyFragment {

	private String[] tabNames = { "新闻", "公告", "攻略", "视频" };
	private LayoutInflater inflater;
	private List<Fragment> pages = new ArrayList<Fragment>();

	public static NewsFragment newInstance(int postion) {
		return new NewsFragment();
	}

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_tabmain);
		inflater = LayoutInflater.from(getApplicationContext());
		Indicator indicator = (Indicator) findViewById(R.id.fragment_tabmain_indicator);
		ViewPager viewPager = (ViewPager) findViewById(R.id.fragment_tabmain_viewPager);
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(
				getResources().getColor(R.color.white), getResources().getColor(R.color.runenv)));
		viewPager.setOffscreenPageLimit(3);
		final IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		// support-v4 r7 has no child fragment manager, so the pages go to the activity's one, once
		// the transaction that adds this fragment has finished.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				indicatorViewPager.setAdapter(new MyAdapter(getFragmentManager()));
				indicatorViewPager.setCurrentItem(getArguments().getInt("intent_int_index"), false);
			}
		});
	}

	@Override
	protected void onDestroyViewLazy() {
		// The pages belong to this view: drop them so that a new view gets new pages.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (Fragment page : pages) {
			transaction.remove(page);
		}
		transaction.commit();
		pages.clear();
	}

	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return tabNames.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tab_top, container, false);
			}
			((TextView) convertView).setText(tabNames[position]);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// The last tab is the video list, which has its own flag array starting at 0.
			LazyFragment fragment = position < 3 ? new NewsListFragment() : new VideoListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("intent_String_tabname", tabNames[position]);
			bundle.putInt("intent_int_index", position < 3 ? position : 0);
			fragment.setArguments(bundle);
			pages.add(fragment);
			return fragment;
		}
	}
}
