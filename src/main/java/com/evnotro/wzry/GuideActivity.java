/*
 * Shows a five-page introduction on first launch and then opens TabMainActivity; once the
 * "isFirstIn" preference is true, onCreate skips the pager and opens the main screen at once. Both
 * paths that open the main screen set that preference first, so the guide is seen only until one
 * of them runs. Reaching the last page opens the main screen after a delay, while the skip label
 * on the first page and the end label on the last page open it immediately.
 */
package com.evnotro.wzry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.evnotro.wzry.util.PreferencesUtils;

/**
 * 欢迎界面
 */

public class GuideActivity extends FragmentActivity {
	private IndicatorViewPager indicatorViewPager;
	private LayoutInflater inflate;
	private Boolean isFirstIn = false;
	private Intent intent;
	private ImageView ivIcon, ivLogo;
	private TextView tvLogo, tvDes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
		// A returning user goes straight through startActivity, so the pager and its adapter are
		// never built on that path.
		isFirstIn = PreferencesUtils.getBoolean(getApplicationContext(),
				"isFirstIn");
		if (isFirstIn) {
			ivIcon.setVisibility(View.VISIBLE);
			startActivity();
		} else {
			ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
			Indicator indicator = (Indicator) findViewById(R.id.guide_indicator);
			indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
			// inflate must be assigned before setAdapter, since the adapter's view methods use it.
			inflate = LayoutInflater.from(getApplicationContext());
			indicatorViewPager.setAdapter(adapter);
			// 滑到最后一页时才计时进入主界面，预加载最后一页时不计
			indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
				@Override
				public void onIndicatorPageChange(int preItem, int currentItem) {
					// 4 is the last index of the five-element images array; changing the page
					// count means changing this value too.
					if (currentItem == 4) {
						startMainActivity();
					}
				}
			});
		}
	}

	private void initView() {
		ivIcon= (ImageView) findViewById(R.id.ivIcon);
	}

	/**
	 * The three arrays are read at the same position and must stay the same length, because
	 * getCount uses only images.length.
	 */
	private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {
		private int[] images = { R.drawable.p1, R.drawable.p2, R.drawable.p3,
				R.drawable.p4, R.drawable.p5 };

		private String[] logoArray = { "英雄库", "铃声库", "物品库", "铭文库", "福利礼包" };

		private String[] desArray = { "所有英雄详知根知底", "快速下载英雄铃声", "分享给你英雄出装方案",
				"铭文模拟工具搭配套路", "王者荣耀礼包应有尽有" };

		@Override
		public View getViewForTab(int position, View convertView,
				ViewGroup container) {
			// The tab view carries no per-position content, so a recycled view is returned
			// unchanged.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_guide, container,
						false);
			}
			return convertView;
		}

		@Override
		public View getViewForPage(int position, View convertView,
				ViewGroup container) {
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_guide_view,
						container, false);
				// The inflated view's params are copied and given CENTER_IN_PARENT only when it is
				// first inflated; reused views keep them.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						convertView.getLayoutParams());
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				convertView.setLayoutParams(params);
			}
			// ivLogo, tvLogo and tvDes are activity fields overwritten on every bind, so they end
			// up referring to the most recently bound page.
			ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
			ivLogo.setImageResource(images[position]);
			tvLogo = (TextView) convertView.findViewById(R.id.tvLogo);
			tvLogo.setText(logoArray[position]);
			tvDes = (TextView) convertView.findViewById(R.id.tvDes);
			tvDes.setText(desArray[position]);
			TextView tvJump = (TextView) convertView.findViewById(R.id.tvJump);
			TextView tvJumpEnd = (TextView) convertView
					.findViewById(R.id.tvJumpEnd);
			// Pages 1 to 3 hide both labels; pages 0 and 4 make only their own label visible and
			// leave the other as the layout sets it.
			if (position == 0) {
				tvJump.setVisibility(View.VISIBLE);
			} else if (position == 4) {
				tvJumpEnd.setVisibility(View.VISIBLE);
			} else {
				tvJump.setVisibility(View.GONE);
				tvJumpEnd.setVisibility(View.GONE);
			}
			// Both labels open the main screen at once instead of after the 2000 ms delay.
			tvJump.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity();
				}
			});
			tvJumpEnd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity();
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			return images.length;
		}

	};

	/**
	 * The Handler is created inside the UI-thread runnable, so the delayed start runs on the main
	 * looper. It starts nothing once the guide is finishing (its end button, skip or Back came
	 * first), so the main screen is started only once.
	 */
	private void startMainActivity() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The preference is written before the delay starts, so leaving during the 2000 ms
				// wait still counts the guide as seen.
				PreferencesUtils.putBoolean(getApplicationContext(), "isFirstIn",
						true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						intent = new Intent(GuideActivity.this, TabMainActivity.class);
						startActivity(intent);
						finish();
					}
				}, 2000);
			}
		});
	}

	private void startActivity() {
		// With the flag stored, later launches take the direct path in onCreate; finish removes
		// the guide from the back stack.
		PreferencesUtils.putBoolean(getApplicationContext(), "isFirstIn", true);
		intent = new Intent(this, TabMainActivity.class);
		startActivity(intent);
		finish();
	}

}
