/*
 * Robolectric tests of the start-up path: splash screen, then guide pages, then the tabbed main
 * screen. Each test moves the main looper's clock forward with idleFor, so timed hand-overs fire
 * without real waiting. It then reads the activity each screen started through its shadow. All
 * three tests first get past the splash through splashToGuide. open, next, waitFor and texts are
 * inherited helpers.
 */
package com.evnotro.wzry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
		// Four seconds of main-looper time let the splash timer run out, so the guide can be
		// picked up as the next started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return next(splash, GuideActivity.class);
	}

	@Test
	public void launchShowsMainScreenWithFiveTabsAndHomeContent() throws Exception {
		// The flag is stored before the splash opens, so the whole path to the main screen runs
		// with isFirstIn already true.
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isFirstIn", true);
		TabMainActivity main = next(splashToGuide(), TabMainActivity.class);
		final View root = main.getWindow().getDecorView();
		// Home content may appear after the screen is up. The bound of more than ten texts cannot
		// be met by the five tab labels alone, so the wait lasts until some content shows.
		waitFor(() -> texts(root).size() > 10);
		List<String> texts = texts(root);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("主页", "资讯", "发现", "福利", "我的")));
	}

	@Test
	public void firstLaunchShowsGuidePagesWhoseSkipLeadsToMainScreen() throws Exception {
		GuideActivity guide = splashToGuide();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewPager);
		// Five pages mean that index 4 is the last one, which the next test relies on.
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(texts(pager).contains("英雄库"));
		guide.findViewById(R.id.tvJump).performClick();
		next(guide, TabMainActivity.class);
		assertTrue(PreferencesUtils.getBoolean(guide, "isFirstIn"));
	}

	@Test
	public void guideStartsMainScreenOnlyFromItsLastPageAndOnce() throws Exception {
		GuideActivity guide = splashToGuide();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewPager);
		// the fourth page preloads the last one: nothing starts
		pager.setCurrentItem(3);
		// Three seconds is longer than the two-second timer, so any timer started by the preloaded
		// last page would have fired by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(guide).getNextStartedActivity());
		// the last page shown starts the main screen after two seconds
		pager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(TabMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// its end button tapped first: the timer starts no second one
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isFirstIn", false);
		GuideActivity again = open(GuideActivity.class, new Intent());
		pager = (ViewPager) again.findViewById(R.id.guide_viewPager);
		pager.setCurrentItem(4);
		// Runs pending main-looper work so the pager has laid out its page views before the loop
		// searches them.
		shadowOf(Looper.getMainLooper()).idle();
		// The pager's children include preloaded neighbour pages, so only the end button that is
		// actually shown gets clicked.
		for (int k = 0; k < pager.getChildCount(); k++) {
			View end = pager.getChildAt(k).findViewById(R.id.tvJumpEnd);
			if (end.isShown()) end.performClick();
		}
		assertEquals(TabMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// This lets the two-second timer from setCurrentItem(4) run out; null shows it started
		// nothing after the click.
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
