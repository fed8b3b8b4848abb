/*
 * Shows a full-screen splash background, a Baidu splash ad in a container below a top-right skip
 * label, and then opens GuideActivity. Four paths lead there: a tap on skip, the ad failing, the
 * ad closing, or a 3000 ms timer firing before the ad loads. A loaded ad cancels that timer. The
 * shared mainActivityInvoked flag is set by the first of these to run, and the timer and ad
 * callbacks check it before launching.
 */
package com.evnotro.wzry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ssp.mobile.splash.AdBaiduSplash;
import com.baidu.ssp.mobile.splash.AdBaiduSplashListener;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends FragmentActivity {
	private TextView tvJump;
	private Timer waitTimer;
	private static final int WAIT_TIME = 3000;
	/**
	 * Set to true by whichever path starts GuideActivity first. The timer, onAdFailed and
	 * onAdClose launch only while it is still false.
	 */
	private boolean mainActivityInvoked = false;
	private Intent intent;
	private TextView tvNone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout rlmain=new RelativeLayout(this);
		setContentView(rlmain);
		rlmain.setBackgroundResource(R.drawable.splash);
		// 开屏容器
		RelativeLayout rlad = new RelativeLayout(this);
		
	        tvJump=new TextView(this);
	        tvJump.setId(R.id.splash_buttom);
	        tvJump.setText("跳过");
	        tvJump.setPadding(20, 20, 20, 20);
	        tvJump.setTextSize(getResources().getDimension(R.dimen.sp_10));
	        tvJump.setTextColor(getResources().getColor(R.color.refresh_selector));
	        RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	        rlmain.addView(tvJump,rlp);
	        
	        // The ad container fills the width, is 800 pixels tall, and sits under the skip label
	        // by referring to that label's id.
	        RelativeLayout.LayoutParams lpll=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 800);
	        lpll.addRule(RelativeLayout.BELOW, R.id.splash_buttom);
	        rlmain.addView(rlad, lpll);
	        
	        // Finds the skip label created above, because it was given R.id.splash_buttom inside
	        // the content view.
	        TextView rlJump=(TextView)findViewById(R.id.splash_buttom);
	        rlJump.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// 阻止等待计时或广告回调再次启动主界面
					mainActivityInvoked = true;
					intent =new Intent(SplashActivity.this, GuideActivity.class);
					startActivity(intent);
					finish();
				}
			});
		// If onAdLoaded has not cancelled this timer within WAIT_TIME ms, the task runs on the
		// timer's own background thread and goes through startMainActivity.
		waitTimer = new Timer();
		// 预设一个最长等待时间，如果超过这个时间广告还未被展示，则启动Main Activity
		waitTimer.schedule(new TimerTask() {
			public void run() {
				if (!mainActivityInvoked) {
					mainActivityInvoked = true;
					startMainActivity();
				}
			}
		}, WAIT_TIME);
		
		// The splash ad draws into rlad, and its listener decides when the app moves on.
		AdBaiduSplash splh=new AdBaiduSplash(this, "YOUR_BAIDU_SPLASH_AD_ID", rlad);
		splh.setAdListener(new AdBaiduSplashListener() {
			
			@Override
			public void onAdLoaded() {
				// 广告已展示：取消等待计时，由广告关闭或跳过进入主界面
				waitTimer.cancel();
				//显示跳过
				tvJump.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAdFailed() {
				if (!mainActivityInvoked) {
					mainActivityInvoked = true;
					startMainActivity();
				}
			}
			
			@Override
			public void onAdClose() {
				if (!mainActivityInvoked) {
					mainActivityInvoked = true;
					startMainActivity();
				}
			}
			
			@Override
			public void onAdClick() {
				
			}
		});
	}

	/*
	 * 进入主界面
	 */
	private void startMainActivity() {
		// One caller is the Timer thread, so the launch is moved onto the UI thread. The Handler
		// is created there and delays the switch by 500 ms, while the skip tap launches at once.
		runOnUiThread(new Runnable() {
			public void run() {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// 这里跳转到对应的界面
						intent =new Intent(SplashActivity.this, GuideActivity.class);
						startActivity(intent);
						finish();
					}

				}, 500);
			}
		});
	}
}
