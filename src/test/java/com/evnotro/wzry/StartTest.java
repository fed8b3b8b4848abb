package com.evnotro.wzry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evnotro.wzry.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTest {

	/** Splash with no ad hands over after its timer. */
	static GuideActivity splashToGuide() throws Exception {
		SplashActivity splash = open(SplashActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return next(splash, GuideActivity.class);
	}

	@Test
	public void launchShowsMainScreenWithFiveTabsAndHomeContent() throws Exception {
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isFirstIn", true);
		TabMainActivity main = next(splashToGuide(), TabMainActivity.class);
		final View root = main.getWindow().getDecorView();
		waitFor(() -> texts(root).size() > 10);
		List<String> texts = texts(root);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("主页", "资讯", "发现", "福利", "我的")));
	}

	@Test
	public void firstLaunchShowsGuidePagesWhoseSkipLeadsToMainScreen() throws Exception {
		GuideActivity guide = splashToGuide();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewPager);
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(texts(pager).contains("英雄库"));
		guide.findViewById(R.id.tvJump).performClick();
		next(guide, TabMainActivity.class);
		assertTrue(PreferencesUtils.getBoolean(guide, "isFirstIn"));
	}
}
