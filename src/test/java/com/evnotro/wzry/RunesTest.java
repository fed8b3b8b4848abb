/*
 * Robolectric tests that drive the rune page simulator (RuneActivity), the plan lists
 * (RuneListActivity) and the plan detail (RunePlanActivity) through their views. They check the
 * results against what the server hands back from the same plan endpoint the app queries. The
 * helpers collect the visible texts of view trees, find pager pages by their fragment tag and tap
 * rune rows, slots and menu labels. Other helpers wrap actions that end in a toast. Most tests
 * first open a screen through simulator() or plans(), which wait for the cached Hero and Rune
 * files and for the lists to fill. Only then do they act and assert totals, slot contents and the
 * plan strings the server stored. Calls to get() with flag=save or flag=addfav seed server data
 * before a screen opens.
 */
package com.evnotro.wzry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.JSONUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The open, next, waitFor, login, pull, steeredQueue and awaitRequests helpers and the held and
 * offline flags used below come from AppTest.
 */
public class RunesTest extends AppTest {

	/**
	 * The URL ends in '&', so get() can append a query such as "flag=list&uid=1&q=&page=0"
	 * directly.
	 */
	private static final String RUNE_PLAN_URL = "http://content.portal.example/plus/app/wzry.php?type=strategy&from=0&";

	@Before
	public void reset() {
		// Runs before every test, so assertions about a user's saved list see only what that test
		// saved on top of what Server.resetState leaves.
		server.Server.resetState();
	}

	/** A server reply, fetched by name as the app does. */
	private static String get(String query) throws Exception {
		// The "\\A" delimiter makes the Scanner return the whole reply body as one token. next()
		// throws NoSuchElementException if the body is empty.
		return new Scanner(new URL(RUNE_PLAN_URL + query).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Texts of a view and its children, attached or not. */
	private static List<String> all(View v) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE is skipped together with its whole subtree, so hidden labels
		// never reach the expected lists. A null view yields an empty list.
		if (v == null || v.getVisibility() != View.VISIBLE) return out;
		// Empty texts are left out, and parents come before their children, so a row reads in
		// order, for example name then number: "贪婪", "4".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		// The instanceof test sits in the loop condition, so a plain view ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** Texts of every row the list's adapter builds, headers included. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		Adapter ad = list.getAdapter();
		// Each row is built fresh with a null convertView, so the rows need not be attached or on
		// screen. ListView.getAdapter returns the header-wrapping adapter, so header rows come
		// first.
		for (int i = 0; ad != null && i < ad.getCount(); i++) out.addAll(all(ad.getView(i, null, list)));
		return out;
	}

	private static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps the real ListView, which holds the adapter and the
		// click listeners.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static View tab(RuneActivity a, int i) {
		// The tag is the one a FragmentPagerAdapter gives its pages. Positions 0 to 2 are the
		// blue, green and red tabs and 3 is the result tab. getView() on a page that is not made
		// yet throws a NullPointerException.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_viewPager + ":" + i).getView();
	}

	/** Taps the icon of row i of a colour tab (0 blue, 1 green, 2 red) n times. */
	private static void addRune(RuneActivity a, int colour, int i, int n) {
		ListView lv = (ListView) tab(a, colour).findViewById(R.id.lvrune);
		// The row is built once and never attached. Each click on its image adds one rune, so n
		// clicks add n copies until the colour is full.
		View row = lv.getAdapter().getView(i, null, lv);
		for (int k = 0; k < n; k++) row.findViewById(R.id.image).performClick();
	}

	private static void tapSlot(RuneActivity a, int slot) {
		AdapterView<?> gv = (AdapterView<?>) a.findViewById(R.id.gvrune);
		// The item click passes no view, and the position doubles as the id. Tapping a filled slot
		// empties it: in the first test, tapping slot 1 takes a 4-point blue rune off, turning 28
		// into 24.
		gv.performItemClick(null, slot, slot);
	}

	private static Object slot(RuneActivity a, int i) {
		// The item is the slot's icon URL, or "" for an empty slot, as checked for slot 29 after
		// editing.
		return ((AdapterView<?>) a.findViewById(R.id.gvrune)).getAdapter().getItem(i);
	}

	/** The view's text; "" while the view isn't there yet (plan headers come with the reply). */
	private static String text(Object view) {
		return view == null ? "" : ((TextView) view).getText().toString();
	}

	/** The result tab's rows: the normal and risk sums, then the merged runes. */
	private static List<String> result(RuneActivity a) {
		return rows(((PullToRefreshListView) tab(a, 3).findViewById(R.id.lvrune)).getRefreshableView());
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the row of the simulator's menu whose label starts with the given one. */
	private static void menu(RuneActivity a, String label) {
		a.findViewById(R.id.ivfx).performClick();
		// ivfx opens a PopupWindow, which is read back through the application shadow's latest
		// popup.
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(v, label);
	}

	private static boolean click(View v, String label) {
		if (v instanceof TextView && text(v).startsWith(label)) {
			while (!v.hasOnClickListeners()) v = (View) v.getParent();
			return v.performClick();
		}
		// Depth-first, so the first label in tree order that starts with the text wins. A prefix
		// such as "分享到" therefore matches a longer label. Returns false when no label matches.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), label)) return true;
		}
		return false;
	}

	private static void waitCaches() throws Exception {
		// Both cache files must exist before any tab can list runes or heroes.
		waitFor(() -> JSONUtils.isFileExist("Hero") && JSONUtils.isFileExist("Rune"));
	}

	/** Opens the simulator with the given extras and waits for the caches and the colour lists. */
	private static RuneActivity simulator(Intent intent) throws Exception {
		RuneActivity a = open(RuneActivity.class, intent);
		waitCaches();
		// Only the three colour tabs are awaited. An adapter on each list means the runes have
		// arrived, which addRune relies on.
		for (int i = 0; i < 3; i++) {
			final ListView lv = (ListView) tab(a, i).findViewById(R.id.lvrune);
			waitFor(() -> lv.getAdapter() != null);
		}
		return a;
	}

	/** Presses Back on the latest dialog and lets its listeners run. */
	private static void back() {
		dialog().onBackPressed();
		// Idling the main looper runs the cancel and dismiss callbacks posted by onBackPressed
		// before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickHero(RuneActivity a, int pos) {
		// The image view opens the hero dialog, and pos is the position in its gvhero grid.
		a.findViewById(R.id.image).performClick();
		((AdapterView<?>) dialog().findViewById(R.id.gvhero)).performItemClick(null, pos, pos);
	}

	/** Runs an action and returns the toast it ends with. */
	private static String toastAfter(Runnable action) throws Exception {
		// Counting the toasts shown, rather than comparing texts, also catches a toast that
		// repeats the previous text, such as a second save success.
		final int n = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return toast();
	}

	private static String save(final RuneActivity a, final String name) throws Exception {
		return toastAfter(() -> {
			// The dialog found after the save tap is the name dialog, so etname and tvsave belong
			// to it.
			a.findViewById(R.id.ivsave).performClick();
			((EditText) dialog().findViewById(R.id.etname)).setText(name);
			dialog().findViewById(R.id.tvsave).performClick();
		});
	}

	/** Opens a plan list as its caller does and waits for the first page. */
	private static RuneListActivity plans(String flag) throws Exception {
		// The extras are the ones a caller passes: flag picks the list, and name becomes the title
		// checked in the others-list test.
		final RuneListActivity l = open(RuneListActivity.class, new Intent().putExtra("flag", flag).putExtra("name", "铭文攻略"));
		waitCaches();
		waitFor(() -> l.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
		return l;
	}

	private static RunePlanActivity openRow(RuneListActivity l, int row) throws Exception {
		// Position 0 of the refreshable list is a header, so plan row n sits at position n + 1.
		list(l, R.id.lvruneplan).performItemClick(null, row + 1, row + 1);
		final RunePlanActivity p = next(l, RunePlanActivity.class);
		// rlloading going GONE marks the detail reply as shown.
		waitFor(() -> p.findViewById(R.id.rlloading).getVisibility() == View.GONE);
		return p;
	}

	// ---- rune page simulator

	@Test
	public void simulatorPicksHeroAddsAndRemovesRunesShowsResultAndSaves() throws Exception {
		login();
		RuneActivity a = simulator(new Intent().putExtra("from", "main"));
		ListView blue = (ListView) tab(a, 0).findViewById(R.id.lvrune);
		assertEquals(Arrays.asList("b_w_add", "b_w_reduce"), words(blue.getAdapter().getView(0, null, blue), R.id.ivadd, R.id.ivreduce));
		assertEquals(Arrays.asList("贪婪", "4", "轮回", "4"), all(tab(a, 0)));
		assertEquals(Arrays.asList("鹰眼", "5", "心眼", "5"), all(tab(a, 1)));
		assertEquals(Arrays.asList("红月", "5", "祸源", "5"), all(tab(a, 2)));
		assertEquals(Arrays.asList("还没有放入铭文"), result(a));
		pickHero(a, 1);
		addRune(a, 0, 0, 2);
		addRune(a, 1, 0, 3);
		addRune(a, 2, 1, 1);
		// The tab rows show each rune's value: 2 × 4 (blue 贪婪) + 3 × 5 (green 鹰眼) + 1 × 5 (red 祸源)
		// = 28.
		assertEquals("28", text(a.findViewById(R.id.tvcompose)));
		tapSlot(a, 1);
		assertEquals("24", text(a.findViewById(R.id.tvcompose)));
		// exact sums: 0.9 x 3 is 2.7 (float gave 2.6999998)
		assertEquals(Arrays.asList("物理吸血:1.6%\n物理攻击:2.7\n暴击几率:1.6%\n", "物理穿透:19.2\n", "贪婪X1", "鹰眼X3", "祸源X1"), result(a));
		assertEquals("保存成功!", save(a, "我的铭文A"));
		// The plan string has 30 '|'-separated slots: blue in 0–9, green in 10–19, red in 20–29.
		// Slot 0 keeps 101, slot 1 is blank after the tap, and 201 fills slots 10–12 and 302 slot
		// 20. isshow is "0" on save; sharing later puts a plan into the list with no uid.
		assertTrue(get("flag=list&uid=1&q=&page=0").contains("\"name\":\"我的铭文A\",\"isshow\":\"0\",\"heroid\":\"2\",\"writer\":\"tester\","
				+ "\"plan\":\"101||||||||||201|201|201||||||||302|||||||||\""));
	}

	@Test
	public void simulatorKeepsColourLimitsAndResetsAfterConfirming() throws Exception {
		RuneActivity a = simulator(new Intent().putExtra("from", "find"));
		// Ten blue slots fit, so the eleventh tap only raises the full toast. The total is 10 × 4
		// = 40.
		addRune(a, 0, 1, 11);
		assertEquals("蓝色铭文已经加满!", toast());
		assertEquals("40", text(a.findViewById(R.id.tvcompose)));
		addRune(a, 1, 1, 11);
		assertEquals("绿色铭文已经加满!", toast());
		addRune(a, 2, 0, 11);
		assertEquals("红色铭文已经加满!", toast());
		// 40 (blue) + 10 × 5 (green) + 10 × 5 (red) = 140.
		assertEquals("140", text(a.findViewById(R.id.tvcompose)));
		tapSlot(a, 3);
		// After slot 3 is emptied, a new blue rune fills that gap rather than a later slot, so
		// slot 3 holds rune 101.
		addRune(a, 0, 0, 1);
		assertEquals("http://img.portal.example/rune/101.png", slot(a, 3));
		a.findViewById(R.id.ivreset).performClick();
		// Cancelling the reset dialog keeps every rune; only tvreset clears the page.
		dialog().findViewById(R.id.tvcancel).performClick();
		assertEquals("140", text(a.findViewById(R.id.tvcompose)));
		a.findViewById(R.id.ivreset).performClick();
		dialog().findViewById(R.id.tvreset).performClick();
		assertEquals("0", text(a.findViewById(R.id.tvcompose)));
		assertEquals(Arrays.asList("还没有放入铭文"), result(a));
		// the total never drops below zero
		addRune(a, 2, 1, 1);
		// Slot 20 is the first red slot. The first tap takes its 5 points off and the second taps
		// an empty slot.
		tapSlot(a, 20);
		tapSlot(a, 20);
		assertEquals("0", text(a.findViewById(R.id.tvcompose)));
	}

	@Test
	public void colourTabsKeepTheirOwnColourWhenTheRunesArriveAfterAllTabsAreMade() throws Exception {
		steeredQueue();
		// held is cleared only once the result tab's fragment (position 3) exists, which gives the
		// order the test name describes. Each colour tab must then list only its own colour's two
		// runes.
		held = true;
		RuneActivity a = open(RuneActivity.class, new Intent().putExtra("from", "main"));
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_viewPager + ":3") != null);
		held = false;
		for (int i = 0; i < 3; i++) {
			final ListView lv = (ListView) tab(a, i).findViewById(R.id.lvrune);
			waitFor(() -> lv.getAdapter() != null);
		}
		assertEquals(Arrays.asList("贪婪", "4", "轮回", "4"), all(tab(a, 0)));
		assertEquals(Arrays.asList("鹰眼", "5", "心眼", "5"), all(tab(a, 1)));
		assertEquals(Arrays.asList("红月", "5", "祸源", "5"), all(tab(a, 2)));
	}

	@Test
	public void leavingTheSimulatorBeforeItsRunesArriveIsQuiet() throws Exception {
		steeredQueue();
		held = true;
		// The activity runs through destroy while held is set; the test passes if the requests
		// that complete afterwards raise nothing.
		Robolectric.buildActivity(RuneActivity.class, new Intent().putExtra("from", "main")).setup().pause().stop().destroy();
		held = false;
		awaitRequests();
	}

	@Test
	public void heroSaveAndResetDialogsOpenAgainAfterBack() throws Exception {
		login();
		RuneActivity a = simulator(new Intent().putExtra("from", "main"));
		a.findViewById(R.id.image).performClick();
		// Each dialog is closed with Back and must open again on the next tap: first the hero
		// dialog, then save, then reset.
		back();
		a.findViewById(R.id.image).performClick();
		assertTrue(dialog().isShowing());
		((AdapterView<?>) dialog().findViewById(R.id.gvhero)).performItemClick(null, 0, 0);
		addRune(a, 0, 0, 1);
		a.findViewById(R.id.ivsave).performClick();
		back();
		a.findViewById(R.id.ivsave).performClick();
		assertTrue(dialog().isShowing());
		dialog().findViewById(R.id.tvcancel).performClick();
		a.findViewById(R.id.ivreset).performClick();
		back();
		a.findViewById(R.id.ivreset).performClick();
		assertTrue(dialog().isShowing());
		dialog().findViewById(R.id.tvreset).performClick();
		assertEquals("0", text(a.findViewById(R.id.tvcompose)));
	}

	@Test
	public void aFailedSaveSaysSoAndLetsTheUserSaveAgain() throws Exception {
		steeredQueue();
		login();
		RuneActivity a = simulator(new Intent().putExtra("from", "main"));
		pickHero(a, 0);
		addRune(a, 1, 0, 1);
		// With offline set, the save fails with the network toast and closes its dialog. The same
		// name is then saved once the network is back.
		offline = true;
		assertEquals("请检查网络是否正常,提交失败", save(a, "重试方案"));
		assertFalse(dialog().isShowing());
		offline = false;
		assertEquals("保存成功!", save(a, "重试方案"));
		assertTrue(get("flag=list&uid=1&q=&page=0").contains("重试方案"));
	}

	@Test
	public void resultTabCountsOnceWhenItsViewIsMadeAgainOrTheScreenIsRecreated() throws Exception {
		ActivityController<RuneActivity> c = Robolectric.buildActivity(RuneActivity.class, new Intent().putExtra("from", "main")).setup();
		waitCaches();
		RuneActivity a = c.get();
		final ListView lv = (ListView) tab(a, 0).findViewById(R.id.lvrune);
		waitFor(() -> lv.getAdapter() != null);
		addRune(a, 0, 0, 2);
		// the pager takes a page's view down and makes it again for the same fragment
		FragmentManager fm = a.getSupportFragmentManager();
		Fragment result = fm.findFragmentByTag("android:switcher:" + R.id.tab_viewPager + ":3");
		// Detaching and attaching the result fragment rebuilds its view. The two 贪婪 must still
		// count once each: 2 × 1.6% = 3.2%.
		fm.beginTransaction().detach(result).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(result).commit();
		fm.executePendingTransactions();
		assertEquals(Arrays.asList("物理吸血:3.2%\n", "贪婪X2"), result(a));
		// a recreated screen hands runes to its own result tab, whose view is never made
		c.recreate();
		a = c.get();
		addRune(a, 0, 0, 1);
		// 4 is a single 贪婪, so the recreated screen counts the newly added rune once.
		assertEquals("4", text(a.findViewById(R.id.tvcompose)));
	}

	@Test
	public void saveChecksLoginHeroNameAndNetwork() throws Exception {
		RuneActivity a = simulator(new Intent().putExtra("from", "main"));
		// Without login, save opens LoginActivity. After login the checks come in order: hero,
		// then runes, then name, then network.
		a.findViewById(R.id.ivsave).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login();
		a.findViewById(R.id.ivsave).performClick();
		assertEquals("请先选择英雄！", toast());
		pickHero(a, 0);
		a.findViewById(R.id.ivsave).performClick();
		assertEquals("请先选择铭文！", toast());
		addRune(a, 2, 0, 1);
		assertEquals("方案名称不能为空！", save(a, ""));
		// A null active network makes the save fail before anything reaches the server, as the
		// list check confirms.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("请检查网络是否正常,提交失败", save(a, "离线方案"));
		assertFalse(get("flag=list&uid=1&q=&page=0").contains("离线方案"));
	}

	@Test
	public void menuSharesOnlySavedPlansAndOpensPlanLists() throws Exception {
		login();
		final RuneActivity a = simulator(new Intent().putExtra("from", "main"));
		menu(a, "分享当前方案");
		// Sharing is refused until the plan is saved. The two view entries start RuneListActivity
		// with flag myshow and othershow.
		assertEquals("请先保存铭文后再分享！", toast());
		menu(a, "查看我的方案");
		assertEquals("myshow", shadowOf(a).getNextStartedActivity().getStringExtra("flag"));
		menu(a, "查看其它方案");
		assertEquals("othershow", shadowOf(a).getNextStartedActivity().getStringExtra("flag"));
		pickHero(a, 0);
		addRune(a, 0, 0, 1);
		assertEquals("保存成功!", save(a, "公开方案"));
		// "分享到" is matched by prefix. Its success toast goes with the plan showing in the list
		// fetched with an empty uid.
		assertEquals("保存成功!", toastAfter(() -> menu(a, "分享到")));
		assertTrue(get("flag=list&uid=&q=&page=0").contains("公开方案"));
		menu(a, "分享当前方案");
		RunePlanActivity p = next(a, RunePlanActivity.class);
		// The detail opened from the menu gets from=share and, once its reply arrives, shows the
		// saved plan's name.
		assertEquals("share", p.getIntent().getStringExtra("from"));
		waitFor(() -> "公开方案".equals(text(p.findViewById(R.id.tvrname))));
	}

	// ---- rune plan lists

	@Test
		public void othersListSearchesPagesAndOpensPlans() throws Exception {
		// Ten plans for another user are seeded first. The list shows the last saved, 疾风9, on top.
		for (int i = 0; i < 10; i++) {
			get("flag=save&uid=2&isshow=1&heroid=3&writer=lily&plan=102&name=" + URLEncoder.encode("疾风" + i, "UTF-8"));
		}
		final RuneListActivity l = plans("othershow");
		final ListView lv = list(l, R.id.lvruneplan);
		assertEquals("铭文攻略", text(l.findViewById(R.id.tvname)));
		// getCount() - 2 leaves out the two rows that are not plans, here and in the other list
		// tests.
		assertEquals(10, lv.getAdapter().getCount() - 2);
		assertEquals(Arrays.asList("疾风9", "0"), all(lv.getAdapter().getView(1, null, lv)));
		PullToRefreshListView ptr = (PullToRefreshListView) l.findViewById(R.id.lvruneplan);
		pull(ptr, true);
		// The pull adds the two plans the server already holds (法师铭文 and 通用铭文), giving 12.
		waitFor(() -> lv.getAdapter().getCount() - 2 == 12);
		assertTrue(rows(lv).containsAll(Arrays.asList("法师铭文", "9", "通用铭文", "5")));
		EditText search = (EditText) l.findViewById(R.id.search_input);
		assertTrue(search.isShown());
		search.setText("法师");
		// Enter on the search field runs the search, which leaves only the one matching plan.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> lv.getAdapter().getCount() - 2 == 1);
		assertEquals(Arrays.asList("法师铭文", "9"), rows(lv));
		RunePlanActivity p = openRow(l, 0);
		assertEquals("法师铭文", text(p.findViewById(R.id.tvrname)));
	}

	@Test
	public void failedListLoadsEndTheirSpinnerAndLaterPullsLoadTheRightPage() throws Exception {
		for (int i = 0; i < 10; i++) {
			get("flag=save&uid=2&isshow=1&heroid=3&writer=lily&plan=102&name=" + URLEncoder.encode("疾风" + i, "UTF-8"));
		}
		steeredQueue();
		offline = true;
		final RuneListActivity l = open(RuneListActivity.class, new Intent().putExtra("flag", "othershow").putExtra("name", "铭文攻略"));
		// The first load fails while offline, so the prompt shows and the loading view is hidden.
		waitFor(() -> l.findViewById(R.id.prompt).isShown());
		assertFalse(l.findViewById(R.id.loading).isShown());
		offline = false;
		final ListView lv = list(l, R.id.lvruneplan);
		final PullToRefreshListView ptr = (PullToRefreshListView) l.findViewById(R.id.lvruneplan);
		pull(ptr, true);
		// The first successful pull lists the two existing plans and hides the prompt. The
		// opposite pull then gives 10 rows.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - 2 == 2);
		assertEquals(Arrays.asList("法师铭文", "9", "通用铭文", "5"), rows(lv));
		assertFalse(l.findViewById(R.id.prompt).isShown());
		pull(ptr, false);
		waitFor(() -> lv.getAdapter().getCount() - 2 == 10);
		offline = true;
		// The widget is put straight into its refreshing state, so the failed load that follows
		// must end it; waitFor needs isRefreshing to turn false.
		ReflectionHelpers.setField(ptr, "mState", PullToRefreshBase.State.REFRESHING);
		pull(ptr, true);
		waitFor(() -> !ptr.isRefreshing());
		offline = false;
		pull(ptr, true);
		// Back online, one more pull brings the count to 12, with no page skipped or repeated.
		waitFor(() -> lv.getAdapter().getCount() - 2 == 12);
	}

	@Test
	public void ownListDeletesOnLongPressAndFavouritesListShowsFavourites() throws Exception {
		login();
		RuneListActivity l = plans("list");
		final ListView lv = list(l, R.id.lvruneplan);
		// The own list has no search bar and holds only the 通用铭文 plan.
		assertFalse(l.findViewById(R.id.game_search_bar).isShown());
		assertEquals(Arrays.asList("通用铭文", "5"), rows(lv));
		// Position 1 is the first plan, after the header. tvreset in the confirm dialog deletes
		// the plan on the server too.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		dialog().findViewById(R.id.tvreset).performClick();
		waitFor(() -> "删除成功!".equals(toast()));
		assertEquals(0, lv.getAdapter().getCount() - 2);
		assertFalse(get("flag=list&uid=1&q=&page=0").contains("通用铭文"));
		get("flag=addfav&from=r&uid=1&id=2&title=x");
		assertEquals(Arrays.asList("法师铭文", "9"), rows(list(plans("favrune"), R.id.lvruneplan)));
	}

	// ---- rune plan detail

	@Test
	public void planDetailShowsSumsFavouritesPraisesOnceAndEdits() throws Exception {
		login();
		RuneListActivity l = plans("othershow");
		RunePlanActivity p = openRow(l, 1);
		// Row order in the detail: name, writer, hero, edit label and praise count, then the level
		// label and total, the normal and risk sums, and one line per rune.
		assertEquals(Arrays.asList("通用铭文", "tester", "铁壁", "编辑", "5", "等级：", "140", "物理吸血:16.0%\n物理攻击:9.0\n攻击速度:16.0%\n暴击几率:5.0%\n", "物理穿透:64.0\n", "贪婪X10", "鹰眼X10",
				"红月X10"), rows(list(p, R.id.lvrune)));
		p.findViewById(R.id.ivfav).performClick();
		waitFor(() -> "收藏成功!".equals(toast()));
		assertTrue(get("flag=favrune&uid=1&q=&page=0").contains("通用铭文"));
		p.findViewById(R.id.ivpraise).performClick();
		// One praise raises the count from 5 to 6. A second detail of the same plan refuses a
		// repeat praise and keeps 6.
		waitFor(() -> "6".equals(text(p.findViewById(R.id.tvpraise))));
		RunePlanActivity again = openRow(l, 1);
		again.findViewById(R.id.ivpraise).performClick();
		assertEquals("您已经点赞过!", toast());
		assertEquals("6", text(again.findViewById(R.id.tvpraise)));
		again.findViewById(R.id.ivedit).performClick();
		// The edit tap's started intent is fed to simulator(), so the page loads with the plan's
		// runes: 10 × 4 + 10 × 5 + 10 × 5 = 140.
		RuneActivity a = simulator(shadowOf(again).getNextStartedActivity());
		assertEquals("140", text(a.findViewById(R.id.tvcompose)));
		assertTrue(result(a).containsAll(Arrays.asList("贪婪X10", "鹰眼X10", "红月X10")));
	}

	@Test
	public void planDetailAndResultTabSumLikeNamedAttributesApartAndAHeroWithoutIconShows() throws Exception {
		JSONObject heroes = new JSONObject(new Scanner(new URL(DataConfig.getDbUrl("heros", "", 0)).openStream(), "UTF-8").useDelimiter("\\A").next());
		// The sixth cached hero loses its img_icon, and two green runes with different attributes
		// are appended to the rune cache. Both are rewritten before any screen reads them.
		heroes.getJSONArray("data").getJSONObject(5).remove("img_icon");
		JSONUtils.writeJSONObjectToSdCard(heroes, "Hero");
		JSONObject runes = new JSONObject(new Scanner(new URL(DataConfig.getDbUrl("rune", "", 31)).openStream(), "UTF-8").useDelimiter("\\A").next());
		runes.getJSONArray("data").put(new JSONObject("{runeId:'401',name:'破甲',icon:'http://img.portal.example/rune/401.png',color:'green',compose:'5',attr:[{attribute:'armor_penetration',value:'2',unit:'0',type:'normal'}]}"))
				.put(new JSONObject("{runeId:'402',name:'坚甲',icon:'http://img.portal.example/rune/402.png',color:'green',compose:'5',attr:[{attribute:'armor',value:'3',unit:'0',type:'normal'}]}"));
		JSONUtils.writeJSONObjectToSdCard(runes, "Rune");
		// %7C is an encoded '|', so the plan holds runes 401 and 402. The reply's id opens the
		// detail directly.
		String id = new JSONObject(get("flag=save&uid=1&isshow=1&heroid=6&writer=tester&plan=401%7C402&name=x")).getString("id");
		final RunePlanActivity p = open(RunePlanActivity.class, new Intent().putExtra("flag", "show").putExtra("id", id));
		waitFor(() -> p.findViewById(R.id.rlloading).getVisibility() == View.GONE);
		// The hero shows without an icon. The total is 5 + 5 = 10, and each attribute gets its own
		// line.
		assertTrue(rows(list(p, R.id.lvrune)).containsAll(Arrays.asList("月灵", "10", "物理穿透:2\n物理防御:3\n", "破甲X1", "坚甲X1")));
		RuneActivity a = simulator(new Intent().putExtra("from", "main"));
		// Green rows 2 and 3 are the two appended runes, after 鹰眼 and 心眼.
		addRune(a, 1, 2, 1);
		addRune(a, 1, 3, 1);
		assertEquals(Arrays.asList("物理穿透:2\n物理防御:3\n", "破甲X1", "坚甲X1"), result(a));
	}

	@Test
	public void editingASavedPlanKeepsItsEmptySlots() throws Exception {
		login();
		RuneActivity a = simulator(new Intent().putExtra("from", "main"));
		pickHero(a, 2);
		addRune(a, 0, 1, 2);
		assertEquals("保存成功!", save(a, "只有蓝色"));
		menu(a, "分享当前方案");
		final RunePlanActivity p = next(a, RunePlanActivity.class);
		// Two blue runes of 4 make the detail total 8.
		waitFor(() -> "8".equals(text(p.findViewById(R.id.tvcompose))));
		p.findViewById(R.id.ivedit).performClick();
		RuneActivity e = simulator(shadowOf(p).getNextStartedActivity());
		assertEquals("http://img.portal.example/rune/102.png", slot(e, 1));
		// The empty red slot 29 stays empty after the saved plan is loaded for editing.
		assertEquals("", slot(e, 29));
		addRune(e, 1, 0, 1);
		addRune(e, 2, 0, 1);
		tapSlot(e, 0);
		// 8 + 5 (green 201 in slot 10) + 5 (red 301 in slot 20) - 4 (blue slot 0 emptied) = 14.
		assertEquals("14", text(e.findViewById(R.id.tvcompose)));
		assertEquals("http://img.portal.example/rune/201.png", slot(e, 10));
		assertEquals("保存成功!", save(e, "补全"));
		// The saved string keeps slot 0 blank and 102 in slot 1, with 201 in slot 10 and 301 in
		// slot 20.
		assertTrue(get("flag=list&uid=1&q=&page=0").contains("\"plan\":\"|102|||||||||201||||||||||301|||||||||\""));
	}
}
