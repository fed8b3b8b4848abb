/*
 * Robolectric tests that drive the news tab of TabMainActivity (three article lists and a video
 * grid), the article and video screens, and the favourite news and video lists, against a test
 * server whose state is reset before each test. Static helpers find a sub-tab's page once its rows
 * are in, type a search and press Enter, and open a sub-tab whose first load has failed. Most
 * tests follow the same order: load, pull up or down, search, switch the inherited offline flag
 * around the steps that should fail, then wait for the rows, tip or broken-network view that step
 * should leave.
 */
package com.evnotro.wzry;

import static com.evnotro.wzry.HomeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotro.wzry.util.SessionManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** News tab, videos, articles and their favourites, favourite news and videos. */
public class NewsTest extends AppTest {

	/**
	 * Clearing server state first keeps counts such as ten rows on the first page and single-row
	 * favourite lists true in any test order.
	 */
	@Before
	public void resetServer() {
		server.Server.resetState();
	}

	/** Types into a list's search field and presses Enter. */
	static void enter(View root, String text) {
		EditText in = (EditText) root.findViewById(R.id.search_input);
		in.setText(text);
		// Only a key-down Enter is sent; callers then wait for the filtered rows, because the
		// search reply arrives later.
		in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Sub-tab i (0-2 news lists, 3 videos) of the news tab, once its list is in. */
	static View newsTab(TabMainActivity main, int i) throws Exception {
		// Draining the main looper lets the pager attach its page before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		final View v = page(main, R.id.fragment_tabmain_viewPager, i);
		// Sub-tabs 0 to 2 hold the article list lvzx and sub-tab 3 the video grid gvvideo, so i
		// picks which view is counted; for example, i = 3 waits until the grid has at least one
		// title.
		waitFor(() -> titles(rows(v, i < 3 ? R.id.lvzx : R.id.gvvideo)).size() > 0);
		return v;
	}

	/**
	 * Root of the activity's window, for the helpers here that take a View rather than an
	 * Activity.
	 */
	static View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	@Test
	public void strategyListFromDiscoverSearchesOpensArticlesAndSurvivesTabSwitches() throws Exception {
		// as the discover tab's 英雄攻略 opens it
		TabMainActivity main = open(TabMainActivity.class, new Intent().putExtra("from", 1).putExtra("intent_int_index", 2));
		// The intent's index should select the third sub-tab, which the pager's current item of 2
		// then confirms.
		final View v = newsTab(main, 2);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.fragment_tabmain_viewPager)).getCurrentItem());
		// the sub-tab bar shows its labels at their layout's 14sp
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.fragment_tabmain_indicator);
		assertEquals(Arrays.asList("新闻", "公告", "攻略", "视频"), texts(bar));
		// Text size is reported in pixels, so 14sp becomes 14 times scaledDensity; with
		// scaledDensity 1.5, each of the four labels must measure 21px, within 0.01.
		for (int t = 0; t < 4; t++) assertEquals(14 * main.getResources().getDisplayMetrics().scaledDensity, ((TextView) bar.getChildAt(t)).getTextSize(), 0.01f);
		assertEquals(Arrays.asList("铁壁出装攻略", "星火连招技巧", "长弓对线思路"), titles(rows(v, R.id.lvzx)));
		// The item click on position 2 must start a screen with aid 6 and the sub-tab's name as
		// extras.
		rows(v, R.id.lvzx).performItemClick(null, 2, 2);
		Intent i = started();
		assertEquals(6, i.getIntExtra("aid", 0));
		assertEquals("攻略", i.getStringExtra("name"));
		enter(v, "铁壁");
		waitFor(() -> titles(rows(v, R.id.lvzx)).equals(Collections.singletonList("铁壁出装攻略")));
		enter(v, "没有这个");
		// A search with no match shows tvTip and hides the list, instead of leaving an empty list
		// on screen.
		waitFor(() -> v.findViewById(R.id.tvTip).isShown());
		assertFalse(v.findViewById(R.id.lvzx).isShown());
		// switching to 福利 drops the tab's view and its pages; coming back builds them anew
		((ViewGroup) main.indicator).getChildAt(3).performClick();
		// Idling runs the work posted by the first tab switch before the click that switches back.
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) main.indicator).getChildAt(1).performClick();
		// After the return, both sub-tabs reload from scratch: the strategy list again has three
		// rows and sub-tab 1 has its two.
		assertEquals(3, titles(rows(newsTab(main, 2), R.id.lvzx)).size());
		assertEquals(Arrays.asList("赛事快讯：春季赛开幕", "选手访谈：破军的打法"), titles(rows(newsTab(main, 1), R.id.lvzx)));
	}

	@Test
	public void newsListPagesOnPullUp() throws Exception {
		final View v = newsTab(open(TabMainActivity.class, new Intent().putExtra("from", 1)), 0);
		// The first page holds ten rows; a pull-up (true) appends the next page, which here is one
		// row, read as the eleventh title.
		assertEquals(10, titles(rows(v, R.id.lvzx)).size());
		HomeTest.pull(v, R.id.lvzx, true);
		waitFor(() -> titles(rows(v, R.id.lvzx)).size() == 11);
		assertEquals("服务器维护说明", titles(rows(v, R.id.lvzx)).get(10));
	}

	/** Sub-tab i of the news tab opened with the network down; its first load has failed. */
	static View failedTab(int i) throws Exception {
		offline = true;
		// The steered queue is set up before the activity opens, so the failing first load goes
		// through it.
		steeredQueue();
		TabMainActivity main = open(TabMainActivity.class, new Intent().putExtra("from", 1));
		shadowOf(Looper.getMainLooper()).idle();
		final View v = page(main, R.id.fragment_tabmain_viewPager, i);
		waitFor(() -> v.findViewById(R.id.rlBrokenNet).isShown());
		// The flag drops only after rlBrokenNet shows, so callers start from a failed first load
		// and their next request can succeed.
		offline = false;
		return v;
	}

	@Test
	public void newsListPullsAfterAFailedLoadASearchOrAFailedPullUpAskTheRightPage() throws Exception {
		final View v = failedTab(0);
		final AdapterView<?> list = rows(v, R.id.lvzx);
		// The same view is held both as rows and as a PullToRefreshBase, so the spinner can be
		// checked after each pull.
		final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) v.findViewById(R.id.lvzx);
		// a pull-up with no first page adds nothing, and the retry loads the first page
		HomeTest.pull(v, R.id.lvzx, true);
		waitFor(() -> !ptr.isRefreshing());
		// tvRefresh is the retry control inside the broken-network view.
		v.findViewById(R.id.tvRefresh).performClick();
		waitFor(() -> titles(list).size() == 10);
		// a pull-down after a search shows the plain list; a failed pull-up ends its spinner, and
		// the next one pages the plain list on
		enter(v, "周末");
		waitFor(() -> titles(list).equals(Collections.singletonList("周末活动预告")));
		HomeTest.pull(v, R.id.lvzx, false);
		waitFor(() -> titles(list).size() == 10);
		// Going offline for this one pull-up only makes that page request fail; the ten rows stay,
		// and the next pull-up must still ask for the second page, which gives an eleventh row and
		// not a repeat.
		offline = true;
		HomeTest.pull(v, R.id.lvzx, true);
		waitFor(() -> !ptr.isRefreshing());
		offline = false;
		HomeTest.pull(v, R.id.lvzx, true);
		waitFor(() -> titles(list).size() == 11);
		assertEquals("服务器维护说明", titles(list).get(10));
	}

	@Test
	public void videoTabTakesPullsAfterAFailedLoadAndShowsFailedRequests() throws Exception {
		final View v = failedTab(3);
		final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) v.findViewById(R.id.gvvideo);
		// On a grid whose first load failed, a pull-up only ends its spinner; the pull-down that
		// follows loads the four videos.
		HomeTest.pull(v, R.id.gvvideo, true);
		waitFor(() -> !ptr.isRefreshing());
		HomeTest.pull(v, R.id.gvvideo, false);
		waitFor(() -> titles(rows(v, R.id.gvvideo)).size() == 4);
		// a failed pull-up ends its spinner; a failed search shows the broken network
		offline = true;
		HomeTest.pull(v, R.id.gvvideo, true);
		waitFor(() -> !ptr.isRefreshing());
		enter(v, "铁壁");
		// Unlike an empty result, which shows tvTip, a failed search hides the grid behind
		// rlBrokenNet.
		waitFor(() -> v.findViewById(R.id.rlBrokenNet).isShown());
		assertFalse(v.findViewById(R.id.gvvideo).isShown());
	}

	@Test
	public void videoTabShowsAndSearchesVideos() throws Exception {
		final View v = newsTab(open(TabMainActivity.class, new Intent().putExtra("from", 1)), 3);
		assertEquals(Arrays.asList("疾风五杀集锦", "铁壁教学视频", "搞笑时刻第十期", "月灵辅助教学"), titles(rows(v, R.id.gvvideo)));
		// Besides the titles, several row fields taken from the reply must appear among the page's
		// texts.
		assertTrue(texts(v).containsAll(Arrays.asList("最新", "03:25", "9001人观看", "1小时前")));
		enter(v, "铁壁");
		waitFor(() -> titles(rows(v, R.id.gvvideo)).equals(Collections.singletonList("铁壁教学视频")));
		enter(v, "没有这个");
		waitFor(() -> v.findViewById(R.id.tvTip).isShown());
		assertFalse(v.findViewById(R.id.gvvideo).isShown());
	}

	@Test
	public void videoTapOffWifiAsksFirstAndOnWifiOpensAtOnce() throws Exception {
		View v = newsTab(open(TabMainActivity.class, new Intent().putExtra("from", 1)), 3);
		// Off Wi-Fi, a tap opens a confirm dialog first; cancelling it closes the dialog and
		// starts nothing.
		rows(v, R.id.gvvideo).performItemClick(null, 1, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		d.getWindow().findViewById(R.id.tvcancel).performClick();
		assertFalse(d.isShowing());
		assertNull(started());
		rows(v, R.id.gvvideo).performItemClick(null, 1, 1);
		// Confirming with tvsave starts X5VideoArticleActivity for the tapped video, aid 9.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tvsave).performClick();
		Intent i = started();
		assertEquals(X5VideoArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(9, i.getIntExtra("aid", 0));
		network(ConnectivityManager.TYPE_WIFI);
		// ShadowDialog is reset once the connection type is Wi-Fi, so a null latest dialog shows
		// the tap skipped the prompt.
		ShadowDialog.reset();
		rows(v, R.id.gvvideo).performItemClick(null, 0, 0);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(8, started().getIntExtra("aid", 0));
	}

	@Test
	public void articleShowsThePageAndFavouritesItOnlyWhenLoggedIn() throws Exception {
		TabMainActivity main = open(TabMainActivity.class, new Intent().putExtra("from", 1));
		rows(newsTab(main, 0), R.id.lvzx).performItemClick(null, 1, 1);
		final ArticleActivity a = next(main, ArticleActivity.class);
		// The article screen shows the name it was given and loads the row's url into its WebView.
		assertEquals("新闻", text(decor(a), R.id.tvname));
		assertEquals("http://www.portal.example/news/1.html", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		// The icon becomes sc_icon1 only after the favourite-status reply, so the test waits for
		// it before tapping.
		waitFor(() -> icon(decor(a), R.id.ivfav) == R.drawable.sc_icon1);
		a.findViewById(R.id.ivfav).performClick();
		// Logged out, the tap sends the user to LoginActivity instead of favouriting.
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		login();
		a.findViewById(R.id.ivfav).performClick();
		waitFor(() -> icon(decor(a), R.id.ivfav) == R.drawable.sc_icon1a);
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		// reopened, it shows the favourite; a second tap takes it back
		final ArticleActivity b = open(ArticleActivity.class, a.getIntent());
		waitFor(() -> icon(decor(b), R.id.ivfav) == R.drawable.sc_icon1a);
		b.findViewById(R.id.ivfav).performClick();
		waitFor(() -> icon(decor(b), R.id.ivfav) == R.drawable.sc_icon1);
		assertEquals("已取消收藏!", ShadowToast.getTextOfLatestToast());
	}

	/** Opens an article as the lists do and, once its status shows, taps its favourite button. */
	static void favourite(Class<? extends ArticleActivity> type, int aid, String url) throws Exception {
		final ArticleActivity a = open(type, new Intent().putExtra("aid", aid).putExtra("url", url));
		// the status reply comes first, as a user sees it before tapping
		waitFor(() -> icon(decor(a), R.id.ivfav) == R.drawable.sc_icon1);
		a.findViewById(R.id.ivfav).performClick();
		// Returning only once the filled icon shows means later requests find the favourite
		// already stored.
		waitFor(() -> icon(decor(a), R.id.ivfav) == R.drawable.sc_icon1a);
	}

	@Test
	public void favouriteNewsAndVideosListTheUsersFavourites() throws Exception {
		// Login comes first, because a logged-out favourite tap opens LoginActivity instead.
		login();
		favourite(ArticleActivity.class, 5, "http://www.portal.example/news/5.html");
		favourite(X5VideoArticleActivity.class, 9, "http://www.portal.example/video/9.html");
		MyFavoriteActivity hub = open(MyFavoriteActivity.class, new Intent());
		hub.findViewById(R.id.rlnews).performClick();
		final View n = decor(next(hub, MyFavNewsActivity.class));
		// Each list holds only its own kind: the news list has the article with aid 5, and the
		// video list has the one with aid 9.
		waitFor(() -> titles(rows(n, R.id.lvzx)).equals(Collections.singletonList("铁壁出装攻略")));
		assertEquals("我收藏的资讯攻略", text(n, R.id.tvname));
		rows(n, R.id.lvzx).performItemClick(null, 1, 1);
		assertEquals(5, started().getIntExtra("aid", 0));
		hub.findViewById(R.id.rlvideo).performClick();
		final View w = decor(next(hub, MyFavVideoActivity.class));
		waitFor(() -> titles(rows(w, R.id.gvvideo)).equals(Collections.singletonList("铁壁教学视频")));
	}

	@Test
	public void favouritesShowTheirTipWhenEmptyAndStopLoadingOnError() throws Exception {
		Intent news = new Intent().putExtra("flag", "favnews").putExtra("name", "我收藏的资讯攻略");
		Intent videos = new Intent().putExtra("flag", "favsp").putExtra("name", "我收藏的游戏视频");
		// Sessions are written directly through SessionManager so the user the lists are requested
		// for can be chosen; the first user has no favourites, and both screens show their empty
		// views (tvTip for news, prompt for videos).
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		session.createLoginSession("lily", "", "2", "", "");
		final View n = decor(open(MyFavNewsActivity.class, news)), w = decor(open(MyFavVideoActivity.class, videos));
		waitFor(() -> n.findViewById(R.id.tvTip).isShown() && w.findViewById(R.id.prompt).isShown());
		// a user the server doesn't know: it refuses the lists
		session.createLoginSession("ghost", "", "99", "", "");
		final View e = decor(open(MyFavNewsActivity.class, news)), f = decor(open(MyFavVideoActivity.class, videos));
		// On refusal, the news screen shows broken_net_tv, while the video screen only hides its
		// loading view and keeps its empty prompt hidden.
		waitFor(() -> e.findViewById(R.id.broken_net_tv).isShown() && !f.findViewById(R.id.loading).isShown());
		assertFalse(f.findViewById(R.id.prompt).isShown());
		// A pull-down on the refused video grid, followed by idling, must simply run through
		// without an exception.
		HomeTest.pull(f, R.id.gvvideo, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean refreshing(View root, int id) {
		return ((PullToRefreshBase<?>) root.findViewById(id)).isRefreshing();
	}

	@Test
	public void favouritesPullUpWithoutAFirstPageOrOnAnErrorEndsItsSpinnerAndAsksThatPageAgain() throws Exception {
		// Eleven news and eleven video favourites are stored for uid 1 through the server's addfav
		// request, one more than a page, so a later pull-up has an eleventh row to fetch.
		for (int id = 1; id <= 11; id++) {
			for (String t : new String[] { "n", "v" }) {
				new URL("http://content.portal.example/plus/app/wzry.php?type=strategy&flag=addfav&uid=1&from=" + t + "&id=" + id).openStream().close();
			}
		}
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		// a user the server doesn't know: it refuses the lists
		session.createLoginSession("ghost", "", "99", "", "");
		// Controllers are kept so that both screens can be paused and resumed after each change of
		// session.
		ActivityController<MyFavNewsActivity> cn = Robolectric.buildActivity(MyFavNewsActivity.class,
				new Intent().putExtra("flag", "favnews").putExtra("name", "我收藏的资讯攻略")).setup();
		ActivityController<MyFavVideoActivity> cv = Robolectric.buildActivity(MyFavVideoActivity.class,
				new Intent().putExtra("flag", "favsp").putExtra("name", "我收藏的游戏视频")).setup();
		final View n = decor(cn.get()), w = decor(cv.get());
		waitFor(() -> n.findViewById(R.id.broken_net_tv).isShown() && !w.findViewById(R.id.loading).isShown());
		// no first page: a pull-up that gets a page has nothing to add to and ends its spinner
		login();
		cn.pause().resume();
		cv.pause().resume();
		HomeTest.pull(n, R.id.lvzx, true);
		HomeTest.pull(w, R.id.gvvideo, true);
		// Both replies are let in before the spinners are checked, so a spinner still turning
		// would mean the pull-up never ended.
		awaitRequests();
		assertFalse(refreshing(n, R.id.lvzx));
		assertFalse(refreshing(w, R.id.gvvideo));
		HomeTest.pull(n, R.id.lvzx, false);
		HomeTest.pull(w, R.id.gvvideo, false);
		waitFor(() -> titles(rows(n, R.id.lvzx)).size() == 10 && titles(rows(w, R.id.gvvideo)).size() == 10);
		// A second of main-looper time lets delayed work from the pull-downs finish before the
		// session changes again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// a failed pull-up ends its spinner, and the next one asks for that page again
		session.createLoginSession("ghost", "", "99", "", "");
		cn.pause().resume();
		cv.pause().resume();
		HomeTest.pull(n, R.id.lvzx, true);
		HomeTest.pull(w, R.id.gvvideo, true);
		awaitRequests();
		assertFalse(refreshing(n, R.id.lvzx));
		assertFalse(refreshing(w, R.id.gvvideo));
		login();
		cn.pause().resume();
		cv.pause().resume();
		HomeTest.pull(n, R.id.lvzx, true);
		HomeTest.pull(w, R.id.gvvideo, true);
		// The retry after the failed pull-up must ask for the same second page, so each list grows
		// from ten to exactly eleven.
		waitFor(() -> titles(rows(n, R.id.lvzx)).size() == 11 && titles(rows(w, R.id.gvvideo)).size() == 11);
	}
}
