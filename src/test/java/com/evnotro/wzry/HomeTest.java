/*
 * Robolectric tests that drive the home page of the main tab screen and the search screen through
 * their views. Each test opens an activity, waits for the rows loaded from the test server, then
 * taps slides, rows and buttons and checks the intent that came next. Static helpers find pager
 * pages, read adapter rows, set the shadow connectivity state and fake pull-to-refresh gestures by
 * setting the library's private fields and calling its listener directly. home() and
 * searchScreen() are the entry points most tests share. started() consumes one queued intent per
 * call, so checks must read intents in the order the clicks made them.
 */
package com.evnotro.wzry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotro.wzry.common.NewsListData;
import com.evnotro.wzry.util.JSONUtils;
import com.evnotro.wzry.util.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home tab, search. */
public class HomeTest extends AppTest {

	/** The view of page i of a ViewPager (the tag its FragmentPagerAdapter gives). */
	static View page(FragmentActivity a, int pager, int i) {
		// FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>". The
		// page must already be created, or findFragmentByTag returns null and getView throws.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i).getView();
	}

	/** The titles of the rows a list or grid holds. */
	static List<String> titles(View v) {
		Adapter a = ((AdapterView<?>) v).getAdapter();
		// A list with header views wraps its adapter in HeaderViewListAdapter. Unwrapping leaves
		// only the data rows, so index 0 here is the first item even though click positions also
		// count the headers.
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		// A null adapter gives an empty list, so waitFor conditions can be checked before any data
		// arrives. Each row is cast to NewsListData, so an adapter holding other types throws
		// here.
		for (int i = 0; a != null && i < a.getCount(); i++) out.add(((NewsListData) a.getItem(i)).getTitle());
		return out;
	}

	/** The list or grid inside a pull-to-refresh view. */
	static AdapterView<?> rows(View root, int id) {
		// PullToRefreshBase wraps the real list or grid; getRefreshableView returns that inner
		// AdapterView.
		return (AdapterView<?>) ((PullToRefreshBase<?>) root.findViewById(id)).getRefreshableView();
	}

	/** Pulls a pull-to-refresh view down (reload) or up (next page) and lets go, as its touch handler does. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static void pull(View root, int id, boolean up) throws Exception {
		PullToRefreshBase v = (PullToRefreshBase) root.findViewById(id);
		// Both fields are private in the library, so reflection is the only way to reach them from
		// here.
		Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode"), l = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		mode.setAccessible(true);
		l.setAccessible(true);
		// The mode is set before refreshing starts so that the refresh and the listener see the
		// end that was pulled, as a real gesture would leave it.
		mode.set(v, up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
		v.setRefreshing(true);
		// Only an OnRefreshListener2 is read here. A view set up with another listener type leaves
		// this null, and the next line throws.
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) l.get(v);
		if (up) listener.onPullUpToRefresh(v); else listener.onPullDownToRefresh(v);
	}

	static int icon(View root, int id) {
		// Robolectric records the resource id a drawable was created from, so the result can be
		// compared with R.drawable constants.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static Intent started() {
		// Each call removes the oldest intent the application started and returns null once none
		// is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The active network: a type of ConnectivityManager, or none (-1). */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type sets no active network, which makes the app see itself as offline. Any
		// other value installs a connected network of that ConnectivityManager type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The main screen as the start opens it; its home tab once the hot list is in. */
	static View home() throws Exception {
		// Page 0 of the main pager is the home tab.
		TabMainActivity main = open(TabMainActivity.class, new Intent());
		final View v = page(main, R.id.tabmain_viewPager, 0);
		// Hot-list rows only appear after the load finishes, so the test waits for at least one
		// before returning the page.
		waitFor(() -> titles(rows(v, R.id.lvzx)).size() > 0);
		return v;
	}

	@Test
	public void homeShowsSlidesHeroesHotNewsAndBadgeWhoseTapsOpenThem() throws Exception {
		final View v = home();
		// the title and the lit dot are those of the slide shown
		AdapterView<?> slider = (AdapterView<?>) v.findViewById(R.id.slider);
		// The caption under the slider must match the slide that is selected.
		assertEquals(((NewsListData) slider.getSelectedItem()).getTitle(), text(v, R.id.tvtitle));
		int[] dots = { R.id.position1, R.id.position2, R.id.position3, R.id.position4 };
		for (int k = 0; k < 4; k++) {
			// The lit dot is the selected position modulo 4. For example, slider position 5 lights
			// dot index 1 (position2), and the other three show focus_an.
			assertEquals(k == slider.getSelectedItemPosition() % 4 ? R.drawable.focus_now : R.drawable.focus_an, icon(v, dots[k]));
		}
		// The badge icon changes only after the message check finishes, so the test waits for
		// topicon2 before tapping anything.
		waitFor(() -> icon(v, R.id.ivmsg) == R.drawable.topicon2);
		// Slide 2 opens an article and passes its aid and name as extras.
		slider.performItemClick(null, 2, 2);
		Intent i = started();
		assertEquals(ArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(5, i.getIntExtra("aid", 0));
		assertEquals("铁壁出装攻略", i.getStringExtra("name"));
		// Slide 7 opens through its data URI instead of ArticleActivity extras.
		slider.performItemClick(null, 7, 7);
		assertEquals("http://www.gameportal.example/event/8.html", started().getDataString());
		AdapterView<?> heroes = (AdapterView<?>) v.findViewById(R.id.gvhero);
		assertEquals(6, heroes.getAdapter().getCount());
		heroes.performItemClick(null, 1, 1);
		// The hero at grid position 1 passes its ID as the string "2", not as an int.
		assertEquals("2", started().getStringExtra("ID"));
		// the rows follow the pull header and the top view; tag "v" opens the video article
		AdapterView<?> list = rows(v, R.id.lvzx);
		assertEquals(Arrays.asList("新版本更新公告", "选手访谈：破军的打法", "铁壁出装攻略", "疾风五杀集锦"), titles(list).subList(0, 4));
		// Positions 0 and 1 are the pull header and the top view, so position 2 is data row 0,
		// which carries aid 1.
		list.performItemClick(null, 2, 2);
		assertEquals(1, started().getIntExtra("aid", 0));
		// Position 5 is data row 3. Its "v" tag sends it to the video activity with a url extra.
		list.performItemClick(null, 5, 5);
		i = started();
		assertEquals(X5VideoArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.portal.example/video/8.html", i.getStringExtra("url"));
		// ids and to are paired by index, so both arrays must keep the same length and order.
		int[] ids = { R.id.ivhero, R.id.ivitem, R.id.ivring, R.id.ivrune, R.id.svkeyword, R.id.ivset, R.id.ivmsg };
		Class<?>[] to = { HeroActivity.class, ItemActivity.class, RingActivity.class, RuneActivity.class, SearchActivity.class,
				SetActivity.class, MessageActivity.class };
		for (int k = 0; k < ids.length; k++) {
			v.findViewById(ids[k]).performClick();
			assertEquals(to[k].getName(), started().getComponent().getClassName());
		}
	}

	@Test
	public void threeSlidesShowTheTitleAndDotOfTheSlideShown() throws Exception {
		// The server switches to three slides for this test. The finally block resets it so that
		// other tests see the default slides.
		server.Server.slides(3);
		try {
			View v = home();
			final AdapterView<?> slider = (AdapterView<?>) v.findViewById(R.id.slider);
			// Until the selection listener is installed, setSelection would not update the caption
			// or the dots.
			waitFor(() -> slider.getOnItemSelectedListener() != null);
			slider.setSelection(4);
			// Idling the looper runs the selection callbacks that setSelection posted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The actual selected position is read back rather than assuming 4. For example, 4 % 3
			// = 1 lights position2.
			int k = slider.getSelectedItemPosition() % 3;
			assertEquals(((NewsListData) slider.getSelectedItem()).getTitle(), text(v, R.id.tvtitle));
			assertEquals(R.drawable.focus_now, icon(v, new int[] { R.id.position1, R.id.position2, R.id.position3 }[k]));
		} finally {
			server.Server.resetState();
		}
	}

	@Test
	public void hotListPagesOnPullUpAndStartsOverOnPullDown() throws Exception {
		View v = home();
		final AdapterView<?> list = rows(v, R.id.lvzx);
		// The first page of the hot list holds 10 rows.
		assertEquals(10, titles(list).size());
		pull(v, R.id.lvzx, true);
		// A pull-up appends the next page, which has 2 rows, so 12 in all.
		waitFor(() -> titles(list).size() == 12);
		assertEquals("热议话题20", titles(list).get(11));
		pull(v, R.id.lvzx, false);
		// A pull-down reloads from the first page and replaces the rows instead of appending.
		waitFor(() -> titles(list).size() == 10);
	}

	@Test
	public void messageBadgeIsPlainWhenNoServerIdExceedsTheStoredOnes() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The stored last-seen ids are set before the screen opens, because the badge check
		// compares against them when it runs.
		PreferencesUtils.putInt(c, "xtLastid", 16);
		PreferencesUtils.putInt(c, "actLastid", 6);
		PreferencesUtils.putInt(c, "newsLastid", 3);
		View v = home();
		// The Message cache file is written when the message check finishes, so its existence
		// marks the moment the badge is final.
		waitFor(() -> JSONUtils.isFileExist("Message"));
		assertEquals(R.drawable.topicon2a, icon(v, R.id.ivmsg));
	}

	@Test
	public void offlineAtStartShowsBrokenNetworkWhoseRefreshReloads() throws Exception {
		// The network is off before the activity opens, so the very first load fails.
		network(-1);
		View v = page(open(TabMainActivity.class, new Intent()), R.id.tabmain_viewPager, 0);
		assertTrue(v.findViewById(R.id.rlBrokenNet).isShown());
		assertFalse(v.findViewById(R.id.lvzx).isShown());
		network(ConnectivityManager.TYPE_MOBILE);
		// Reconnecting alone does not reload; the refresh text has to be tapped.
		v.findViewById(R.id.tvRefresh).performClick();
		final AdapterView<?> list = rows(v, R.id.lvzx), slider = (AdapterView<?>) v.findViewById(R.id.slider);
		// Refresh reloads both the hot list and the slider, so the test waits for both before
		// checking the layout.
		waitFor(() -> titles(list).size() == 10 && slider.getAdapter() != null);
		assertFalse(v.findViewById(R.id.rlBrokenNet).isShown());
		assertTrue(list.isShown());
	}

	/** Types into the search bar and presses its search key. */
	static void search(View root, int input, String text) {
		EditText in = (EditText) root.findViewById(input);
		in.setText(text);
		// The EditText's editor-action listener is called as if the keyboard's search key had been
		// pressed.
		in.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	static SearchActivity searchScreen() throws Exception {
		// Tapping the search bar queues a SearchActivity intent, and open builds the activity from
		// that exact intent.
		home().findViewById(R.id.svkeyword).performClick();
		return open(SearchActivity.class, started());
	}

	@Test
	public void searchShowsResultsWhoseTapsOpenThem() throws Exception {
		SearchActivity s = searchScreen();
		final View v = s.getWindow().getDecorView();
		// The tip shows only until the first search returns rows.
		assertTrue(v.findViewById(R.id.searchTip).isShown());
		search(v, R.id.search_et_input, "铁壁");
		waitFor(() -> titles(rows(v, R.id.lvzx)).size() == 2);
		assertEquals(Arrays.asList("铁壁出装攻略", "铁壁教学视频"), titles(rows(v, R.id.lvzx)));
		assertFalse(v.findViewById(R.id.searchTip).isShown());
		// Position 0 is the pull header, so position 1 is the first result, an article. Position 2
		// is the video result with aid 9.
		rows(v, R.id.lvzx).performItemClick(null, 1, 1);
		assertEquals(ArticleActivity.class.getName(), started().getComponent().getClassName());
		rows(v, R.id.lvzx).performItemClick(null, 2, 2);
		Intent i = started();
		assertEquals(X5VideoArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(9, i.getIntExtra("aid", 0));
	}

	@Test
	public void searchPagesUntilTheLastPageAndEndsTheSpinner() throws Exception {
		final View v = searchScreen().getWindow().getDecorView();
		search(v, R.id.search_et_input, "全文");
		final AdapterView<?> list = rows(v, R.id.lvzx);
		waitFor(() -> titles(list).size() == 10);
		// The second page of this keyword fills the list to 20.
		pull(v, R.id.lvzx, true);
		waitFor(() -> titles(list).size() == 20);
		pull(v, R.id.lvzx, true);
		final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) v.findViewById(R.id.lvzx);
		// A third pull finds no further page. The spinner must still stop, and the list keeps its
		// 20 rows.
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(20, titles(list).size());
	}

	@Test
	public void failedPullUpsEndTheSpinnerAndTheNextAsksTheSamePage() throws Exception {
		// Routes requests through the queue that the offline flag controls below.
		steeredQueue();
		final View v = home();
		final AdapterView<?> list = rows(v, R.id.lvzx);
		// the hot list: the retry after a failed pull-up starts over at the first page
		offline = true;
		// An offline pull-up of the hot list switches the page to the broken-network layout.
		pull(v, R.id.lvzx, true);
		waitFor(() -> v.findViewById(R.id.rlBrokenNet).isShown());
		offline = false;
		v.findViewById(R.id.tvRefresh).performClick();
		waitFor(() -> list.isShown());
		// The refresh after the failure reloads from page 1, so the list shows 10 rows and not a
		// page appended to them.
		assertEquals(10, titles(list).size());
		// search results
		v.findViewById(R.id.svkeyword).performClick();
		final View s = open(SearchActivity.class, started()).getWindow().getDecorView();
		search(s, R.id.search_et_input, "全文");
		final AdapterView<?> found = rows(s, R.id.lvzx);
		waitFor(() -> titles(found).size() == 10);
		offline = true;
		pull(s, R.id.lvzx, true);
		final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) s.findViewById(R.id.lvzx);
		// A failed pull-up of the search results must still end the spinner.
		waitFor(() -> !ptr.isRefreshing());
		offline = false;
		pull(s, R.id.lvzx, true);
		// Reaching 20 rows shows that the next pull-up asks again for page 2 instead of skipping
		// past it.
		waitFor(() -> titles(found).size() == 20);
	}

	@Test
	public void searchWithNothingFoundOrANetworkErrorShowsItsTip() throws Exception {
		final View v = searchScreen().getWindow().getDecorView();
		search(v, R.id.search_et_input, "没有这个");
		// A keyword with no matches shows tvTip and hides the list.
		waitFor(() -> v.findViewById(R.id.tvTip).isShown());
		assertFalse(v.findViewById(R.id.lvzx).isShown());
		// a keyword long enough that the server refuses the request
		search(v, R.id.search_et_input, new String(new char[1000]).replace('\0', '字'));
		waitFor(() -> v.findViewById(R.id.broken_net_tv).isShown());
		// The toast text must match exactly, including its punctuation.
		assertEquals("网络异常,请稍后再试!", ShadowToast.getTextOfLatestToast());
	}
}
