/*
 * Robolectric tests for the item browser, item detail, build editor, plan lists and plan detail. A
 * server reset runs before each test. Some tests then seed the local JSON cache with cache()
 * before opening an activity. Tests drive screens through grid clicks, Enter-key searches, pull
 * gestures, popup rows found by their text, and dialog buttons. Results are checked in adapters,
 * toasts, dialogs and the activities started next, and in the server's stored plans through direct
 * HTTP calls to the strategy endpoint. toast(), dialog() and menu() return only the latest one, so
 * each check must come right after the action that produced it.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotro.wzry.adapter.ItemListAdapter;
import com.evnotro.wzry.common.ItemListData;
import com.evnotro.wzry.common.StrategyListData;
import com.evnotro.wzry.util.JSONUtils;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Item browser, item detail, build editor, plan lists and plan detail. */
public class ItemsTest extends AppTest {

	/**
	 * Callers append the action after flag=, for example "show&id=3", "save" or "list&uid=1…".
	 */
	static final String STRATEGY_URL = "http://content.portal.example/plus/app/wzry.php?type=strategy&flag=";

	@Before
	public void reset() {
		// Plans saved by earlier tests would otherwise change list contents and row counts.
		server.Server.resetState();
	}

	// ---- helpers

	static AdapterView<?> list(Activity a, int id) {
		return ((PullToRefreshAdapterViewBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/** Names of the rows an item grid or plan list shows. */
	static List<String> names(AdapterView<?> v) {
		List<String> out = new ArrayList<String>();
		// Rows of any other type are skipped, so the result can be shorter than getCount.
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			Object o = v.getAdapter().getItem(i);
			if (o instanceof ItemListData) out.add(((ItemListData) o).getName());
			if (o instanceof StrategyListData) out.add(((StrategyListData) o).getName());
		}
		return out;
	}

	static void settle() {
		// Runs two seconds of queued and delayed main-thread work, such as the end of a refresh,
		// without a condition to wait for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void pull(Activity a, int id, boolean down) throws Exception {
		// down is inverted for the two-argument pull, so down=true asks for a reload and false for
		// the next page.
		pull(a.findViewById(id), !down);
	}

	static void enter(Activity a, String text) {
		EditText e = (EditText) a.findViewById(R.id.search_input);
		e.setText(text);
		// Only the key-down event is sent, and that event alone has to trigger the search.
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks the clickable view whose text starts with the given one (popup rows, dialog buttons). */
	static void tap(View root, String text) {
		// Text labels are often not the clickable view, so the test climbs to the first ancestor
		// that has a click listener. If the text is missing, v is null and the loop throws.
		View v = find(root, text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	static View find(View v, String text) {
		// Depth-first and prefix-matched, so the first match in child order wins. For example,
		// "分享到" matches a row whose text begins with it.
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	static View menu() {
		// The popup window the app showed most recently, which may be the one a test opened
		// several steps earlier.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			// setDoOutput makes HttpURLConnection send a POST with the form as a UTF-8 body; a
			// null form sends a GET.
			c.setDoOutput(true);
			OutputStream o = c.getOutputStream();
			o.write(form.getBytes("UTF-8"));
			o.close();
		}
		// The "\A" delimiter makes the whole body a single token. An empty body has no token, so
		// "" is returned.
		java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// This stays in effect for the rest of the test, since nothing here restores the network.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The item browser with the item list loaded. */
	static ItemActivity browser() throws Exception {
		final ItemActivity a = open(ItemActivity.class, new Intent());
		// An adapter alone is not enough; the grid must also be visible, because the loading view
		// hides it until the load ends.
		waitFor(() -> list(a, R.id.gvitem).getAdapter() != null && list(a, R.id.gvitem).isShown());
		return a;
	}

	/** Picks the hero at position in the hero dialog (edit mode). */
	static void pickHero(ItemActivity a, int position) throws Exception {
		// The hero dialog and the default builds read both cache files, so the pick waits until
		// they exist.
		waitFor(() -> JSONUtils.isFileExist("Hero") && JSONUtils.isFileExist("Item"));
		click(a, R.id.ivchange);
		final AdapterView<?> heroes = (AdapterView<?>) dialog().findViewById(R.id.gvhero);
		waitFor(() -> heroes.getAdapter() != null);
		heroes.performItemClick(null, position, 0);
	}

	static String[] slots(ItemActivity a) {
		AdapterView<?> bar = (AdapterView<?>) a.findViewById(R.id.gvselectitem);
		String[] s = new String[bar.getAdapter().getCount()];
		// Each slot's string form is an image path. The regex drops everything up to the last
		// slash and the ".png", so ".../3.png" becomes "3". An empty slot reads as "".
		for (int i = 0; i < s.length; i++) s[i] = String.valueOf(bar.getAdapter().getItem(i)).replaceAll(".*/|\\.png", "");
		return s;
	}

	static void cache(String file, String json) throws Exception {
		// The activity then reads this cached list instead of the server's default items.
		JSONUtils.writeJSONObjectToSdCard(new JSONObject(json), file);
	}

	// ---- item browser

	@Test
	public void itemBrowserFiltersByCategoryAndNameAndSaysNothingFound() throws Exception {
		ItemActivity a = browser();
		AdapterView<?> grid = list(a, R.id.gvitem);
		assertEquals(10, names(grid).size());
		((AdapterView<?>) a.findViewById(R.id.gvitemcategory)).performItemClick(null, 2, 2);
		waitFor(() -> names(grid).size() == 2);
		assertEquals("[咒术典籍, 星辰法杖]", names(grid).toString());
		// The name search covers every item, not only the chosen category, so it returns two boots
		// from outside that category.
		enter(a, "靴");
		assertEquals("[神速之靴, 疾步之靴]", names(grid).toString());
		assertEquals(View.GONE, a.findViewById(R.id.tvTip).getVisibility());
		enter(a, "无此物");
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvTip).getVisibility());
		// a reload keeps the search's empty result; 全部 shows every item again
		pull(a, R.id.gvitem, true);
		settle();
		assertEquals(0, names(grid).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvTip).getVisibility());
		((AdapterView<?>) a.findViewById(R.id.gvitemcategory)).performItemClick(null, 0, 0);
		waitFor(() -> names(grid).size() == 10);
	}

	@Test
	public void itemBrowserPagesTheCachedListTwentyAtATime() throws Exception {
		StringBuilder b = new StringBuilder("{\"data\":[");
		for (int i = 1; i <= 45; i++) {
			// Every third item gets the fashu category, so 15 of the 45 items are fashu.
			b.append(i > 1 ? "," : "").append("{\"itemId\":\"" + i + "\",\"name\":\"物" + i + "\",\"price\":\"1\",\"icon\":\"\",\"category\":\"" + (i % 3 == 0 ? "fashu" : "gongji") + "\",\"attr\":[],\"effe\":[],\"parent\":[],\"child\":[]}");
		}
		cache("Item", b + "]}");
		ItemActivity a = browser();
		AdapterView<?> grid = list(a, R.id.gvitem);
		// The cached list is shown 20 at a time: 20, then 40, then the last 5 for 45.
		assertEquals(20, names(grid).size());
		pull(a, R.id.gvitem, false);
		waitFor(() -> names(grid).size() == 40);
		pull(a, R.id.gvitem, false);
		waitFor(() -> names(grid).size() == 45);
		assertEquals("物45", names(grid).get(44));
		// 法术, then a search: pull-down and pull-up page the list shown
		((AdapterView<?>) a.findViewById(R.id.gvitemcategory)).performItemClick(null, 2, 2);
		List<String> fashu = new ArrayList<String>();
		for (int i = 3; i <= 45; i += 3) fashu.add("物" + i);
		// The fashu view holds 物3, 物6 … 物45, in the order of the cache.
		waitFor(() -> names(grid).equals(fashu));
		pull(a, R.id.gvitem, true);
		settle();
		assertEquals(fashu, names(grid));
		pull(a, R.id.gvitem, false);
		settle();
		assertEquals(fashu, names(grid));
		enter(a, "物1");
		pull(a, R.id.gvitem, false);
		settle();
		// "物1" matches 物1 and 物10 through 物19, which makes 11 names. The pull does not add rows
		// beyond the search result.
		assertEquals(11, names(grid).size());
	}

	@Test
	public void aSearchOrCategoryBeforeTheListArrivesWaitsForIt() throws Exception {
		steeredQueue();
		// held keeps the item list from arriving while the search and the category tap are made.
		held = true;
		ItemActivity a = open(ItemActivity.class, new Intent());
		enter(a, "靴");
		((AdapterView<?>) a.findViewById(R.id.gvitemcategory)).performItemClick(null, 2, 2);
		settle();
		// Both early actions only get a loading toast instead of filtering.
		assertEquals("正在加载数据..", toast());
		held = false;
		AdapterView<?> grid = list(a, R.id.gvitem);
		waitFor(() -> grid.getAdapter() != null && grid.isShown());
		pull(a, R.id.gvitem, true);
		settle();
		// Once the list arrives and a reload runs, all 10 items show, so neither early action left
		// a filter behind.
		assertEquals(10, names(grid).size());
	}

	// ---- item detail

	@Test
	public void itemDetailShowsAttributesEffectsAndOpensItsParts() throws Exception {
		ItemActivity a = browser();
		// Grid position 2 is the item whose detail is checked below.
		list(a, R.id.gvitem).performItemClick(null, 2, 2);
		ItemDetailActivity d = next(a, ItemDetailActivity.class);
		// Whitespace, including no-break spaces, is collapsed to single spaces so the joined texts
		// compare as one line.
		String t = texts(d.getWindow().getDecorView()).toString().replaceAll("[\\s\\u00a0]+", " ");
		assertTrue(t, t.contains("破晓长刀, 2100, 基础属性, 物理攻击: 100 攻击速度: 25% , 附加属性, 暴击几率: 15% , 装备效果, 被动: 普通攻击附带额外伤害 , 合成材料"));
		// The parent grid is hidden for an item that nothing is built from.
		assertEquals(View.GONE, d.findViewById(R.id.gvparent).getVisibility());
		AdapterView<?> child = (AdapterView<?>) d.findViewById(R.id.gvchild);
		assertEquals("[铁剑, 匕首]", names(child).toString());
		child.performItemClick(null, 0, 0);
		ItemDetailActivity c = next(d, ItemDetailActivity.class);
		assertEquals("铁剑", ((TextView) c.findViewById(R.id.tvtitle)).getText().toString());
		// Opening a child item shows the item it came from as its parent.
		assertEquals("[破晓长刀]", names((AdapterView<?>) c.findViewById(R.id.gvparent)).toString());
	}

	// ---- build editor

	static void save(ItemActivity a, String name) {
		// The save button opens the name dialog; tvsave submits the typed name.
		click(a, R.id.ivsave);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.etname)).setText(name);
		d.findViewById(R.id.tvsave).performClick();
	}

	static boolean marked(AdapterView<?> grid, int position) {
		// A null convertView builds a fresh cell, so the mark reflects the adapter's current
		// selection and not a recycled view.
		View cell = grid.getAdapter().getView(position, null, grid);
		return cell.findViewById(R.id.iveditbg).getVisibility() == View.VISIBLE;
	}

	@Test
	public void buildEditorTakesTheHerosDefaultsEditsThemAndSavesThePlanAsTheUsers() throws Exception {
		login();
		final ItemActivity a = browser();
		final AdapterView<?> grid = list(a, R.id.gvitem), bar = (AdapterView<?>) a.findViewById(R.id.gvselectitem);
		click(a, R.id.ivfx);
		tap(menu(), "分享当前方案");
		// Sharing is refused until the plan has been saved.
		assertEquals("请先保存方案后再分享！", toast());
		click(a, R.id.ivedit);
		assertEquals("[b_w_edit, b_w_change, b_w_restore, b_w_save, b_w_cancel]", words(a.getWindow().getDecorView(),
				R.id.ivedit, R.id.ivchange, R.id.ivrestore, R.id.ivsave, R.id.ivcancel).toString());
		pickHero(a, 0);
		// Hero 0's default build fills all six slots.
		assertEquals("[3, 2, 5, 7, 9, 10]", java.util.Arrays.toString(slots(a)));
		assertTrue(marked(grid, 9));
		// Grid position 9 is item 10, which is in the slots; position 0 is item 1, which is not.
		assertFalse("铁剑 (1) is not in the slots, 猎人之刃 (10) is", marked(grid, 0));
		grid.performItemClick(null, 0, 0);
		// With all six slots full, an item tap is refused with a toast.
		assertEquals("物品框已加满啦！", toast());
		bar.performItemClick(null, 1, 1);
		// Tapping slot 1 empties it, and the next item tap fills that first free slot.
		assertEquals("[3, , 5, 7, 9, 10]", java.util.Arrays.toString(slots(a)));
		grid.performItemClick(null, 0, 0);
		assertEquals("[3, 1, 5, 7, 9, 10]", java.util.Arrays.toString(slots(a)));
		click(a, R.id.ivrestore);
		// Restore brings back the hero's default build and drops the edits.
		assertEquals("[3, 2, 5, 7, 9, 10]", java.util.Arrays.toString(slots(a)));
		bar.performItemClick(null, 5, 5);
		grid.performItemClick(null, 0, 0);
		save(a, "铁壁试装");
		waitFor(() -> "保存成功!".equals(toast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivedit).getVisibility());
		// After a save, the editor leaves edit mode and clears every slot.
		assertEquals("[, , , , , ]", java.util.Arrays.toString(slots(a)));
		click(a, R.id.ivfx);
		tap(menu(), "查看我的方案");
		final ItemListActivity mine = next(a, ItemListActivity.class);
		waitFor(() -> list(mine, R.id.lvplan).getAdapter() != null && names(list(mine, R.id.lvplan)).contains("铁壁试装"));
		tap(menu(), "分享当前方案");
		final ItemstrategyActivity plan = next(a, ItemstrategyActivity.class);
		final AdapterView<?> items = (AdapterView<?>) plan.findViewById(R.id.gvitem);
		waitFor(() -> items.getAdapter() != null);
		assertEquals("[破晓长刀, 匕首, 星辰法杖, 守护者之铠, 疾步之靴, 铁剑]", names(items).toString());
		// row 1 publishes that plan itself, with its hero and items as saved, and makes no second plan
		final String id = plan.getIntent().getStringExtra("id");
		tap(menu(), "分享到");
		waitFor(() -> http(STRATEGY_URL + "show&id=" + id, null).contains("\"isshow\":\"1\""));
		JSONObject saved = new JSONObject(http(STRATEGY_URL + "show&id=" + id, null)).getJSONObject("data");
		// The stored plan keeps the edited slot order: 10 in the last slot was replaced by 1.
		assertEquals("1 3|2|5|7|9|1", saved.getString("heroid") + " " + saved.getString("plan"));
		// Exactly one copy in "my" list shows that publishing reused the saved plan instead of
		// making a second one.
		assertEquals(1, java.util.Collections.frequency(names(list(plans("myshow", "我的出装"), R.id.lvplan)), "铁壁试装"));
		tap(menu(), "查看其它方案");
		assertEquals("出装攻略", next(a, ItemListActivity.class).getIntent().getStringExtra("name"));
		tap(menu(), "取消");
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void saveChecksHeroLoginNameAndNetworkInOrderAndSlotsNeedEditModeAndAHero() throws Exception {
		ItemActivity a = browser();
		AdapterView<?> grid = list(a, R.id.gvitem);
		click(a, R.id.image);
		// The toasts differ only in punctuation ("!" or "！"), so each assertion pins the exact
		// message of its own check.
		assertEquals("请先进入出装编辑状态！", toast());
		click(a, R.id.ivedit);
		grid.performItemClick(null, 0, 0);
		assertEquals("请先选择英雄!", toast());
		click(a, R.id.ivrestore);
		assertEquals("请先选择英雄！", toast());
		click(a, R.id.ivsave);
		assertEquals("请先选择对应的英雄！", toast());
		pickHero(a, 1);
		click(a, R.id.ivsave);
		// With a hero picked but no login, save opens the login screen instead of the name dialog.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login();
		save(a, "");
		assertEquals("方案名称不能为空！", toast());
		// the menu's row 1 saves through the same dialog while nothing is saved; closing that
		// dialog with its cancel button leaves the hero picker working
		click(a, R.id.ivfx);
		// While nothing is saved, the menu's first row opens the same save dialog.
		tap(menu(), "分享到");
		Dialog saving = dialog();
		saving.findViewById(R.id.tvcancel).performClick();
		click(a, R.id.image);
		// After that dialog is cancelled, the hero picker must open as a new, showing dialog.
		assertTrue(dialog() != saving && dialog().isShowing() && dialog().findViewById(R.id.gvhero) != null);
		dialog().findViewById(R.id.ivclose).performClick();
		offline();
		save(a, "离线方案");
		// The offline save fails with a toast, and the editor stays in edit mode until cancel.
		waitFor(() -> "请检查网络是否正常,提交失败".equals(toast()));
		click(a, R.id.ivcancel);
		assertEquals("[, , , , , ]", java.util.Arrays.toString(slots(a)));
		// Cancel clears the slots and hides the save button.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ivsave).getVisibility());
	}

	@Test
	public void aDefaultBuildOfFewerThanSixItemsLeavesFreeSlots() throws Exception {
		cache("Hero", "{\"data\":[{\"heroId\":\"1\",\"name\":\"铁壁\",\"img_icon\":\"\",\"tactics\":[{\"item\":\"3,2,5\",\"default\":\"1\"}]}]}");
		ItemActivity a = browser();
		click(a, R.id.ivedit);
		pickHero(a, 0);
		// The default build "3,2,5" fills only three slots and leaves the other three free.
		assertEquals("[3, 2, 5, , , ]", java.util.Arrays.toString(slots(a)));
		list(a, R.id.gvitem).performItemClick(null, 0, 0);
		// The next item goes into the first free slot, index 3.
		assertEquals("[3, 2, 5, 1, , ]", java.util.Arrays.toString(slots(a)));
	}

	@Test
	public void aReloadKeepsTheSlotsAndAHeroWithoutADefaultBuildGetsFreeSlots() throws Exception {
		cache("Hero", "{\"data\":[{\"heroId\":\"1\",\"name\":\"铁壁\",\"img_icon\":\"\",\"tactics\":[{\"item\":\"3,2,5\",\"default\":\"1\"}]},"
				+ "{\"heroId\":\"2\",\"name\":\"无装\",\"img_icon\":\"\",\"tactics\":[]}]}");
		ItemActivity a = browser();
		AdapterView<?> grid = list(a, R.id.gvitem);
		click(a, R.id.ivedit);
		pickHero(a, 0);
		pull(a, R.id.gvitem, true);
		settle();
		// Grid position 2 is item 3, which stays marked after the reload.
		assertTrue("破晓长刀 (3) stays in its slot", marked(grid, 2));
		((ItemListAdapter) grid.getAdapter()).removeSelected("2");
		assertFalse("匕首 (2) left its slot", marked(grid, 1));
		pickHero(a, 1);
		// A hero with no tactics gets six free slots.
		assertEquals("[, , , , , ]", java.util.Arrays.toString(slots(a)));
		grid.performItemClick(null, 0, 0);
		assertEquals("[1, , , , , ]", java.util.Arrays.toString(slots(a)));
	}

	// ---- plan lists, plan detail

	static ItemListActivity plans(String flag, String name) throws Exception {
		final ItemListActivity l = open(ItemListActivity.class, new Intent().putExtra("flag", flag).putExtra("name", name));
		// The list is considered loaded once the loading view is gone.
		waitFor(() -> l.findViewById(R.id.loading).getVisibility() == View.GONE);
		return l;
	}

	/** Saves an item plan of uid 1 on the server, as the editor does; returns its id. */
	static String savePlan(String name, String plan) throws Exception {
		// Name and plan go into the form unencoded, so callers pass plain values with "|" between
		// slots.
		return new JSONObject(http(STRATEGY_URL + "save", "from=1&uid=1&isshow=1&heroid=1&writer=tester&name=" + name + "&plan=" + plan)).getString("id");
	}

	@Test
	public void planListsSearchOthersOpenAPlanAndDeleteMine() throws Exception {
		login();
		ItemListActivity others = plans("othershow", "出装攻略");
		AdapterView<?> lv = list(others, R.id.lvplan);
		// The two plans the server starts with after a reset.
		assertEquals("[长弓暴击流, 铁壁肉装]", names(lv).toString());
		enter(others, "长弓");
		waitFor(() -> names(lv).size() == 1);
		// Position 1 is the first data row after the header; its detail opens with id "4" and the
		// flag "show".
		lv.performItemClick(null, 1, 0);
		Intent open = shadowOf(others).getNextStartedActivity();
		assertEquals("4", open.getStringExtra("id"));
		assertEquals("show", open.getStringExtra("flag"));
		enter(others, "无此方案");
		// A search with no match shows the prompt and hides the list.
		waitFor(() -> others.findViewById(R.id.prompt).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, others.findViewById(R.id.lvplan).getVisibility());

		ItemListActivity mine = plans("myshow", "我的出装");
		AdapterView<?> my = list(mine, R.id.lvplan);
		// "My" list has no search bar.
		assertEquals(View.GONE, mine.findViewById(R.id.game_search_bar).getVisibility());
		assertEquals("[铁壁肉装]", names(my).toString());
		my.getOnItemLongClickListener().onItemLongClick(my, null, 1, 1);
		// A long press opens a dialog whose tvreset button deletes the plan on the server.
		dialog().findViewById(R.id.tvreset).performClick();
		waitFor(() -> "删除成功!".equals(toast()));
		assertEquals("[]", names(my).toString());
		// The server's list for uid 1 must no longer hold the deleted plan.
		assertFalse(http(STRATEGY_URL + "list&uid=1&from=1&q=&page=0", null).contains("铁壁肉装"));
	}

	@Test
	public void planListPullUpAfterAReloadBringsTheNextPage() throws Exception {
		// 12 saved plans plus the 2 from the reset make 14.
		for (int i = 1; i <= 12; i++) savePlan("plan" + i, "1|2|3|4|5|6");
		ItemListActivity l = plans("othershow", "出装攻略");
		AdapterView<?> lv = list(l, R.id.lvplan);
		assertEquals(10, names(lv).size());
		pull(l, R.id.lvplan, true);
		settle();
		pull(l, R.id.lvplan, false);
		// After a reload the first page has 10 rows, and the pull-up brings the remaining 4,
		// newest first: plan2, plan1, then the two reset plans.
		waitFor(() -> names(lv).size() == 14);
		assertEquals("[plan2, plan1, 长弓暴击流, 铁壁肉装]", names(lv).subList(10, 14).toString());
	}

	@Test
	public void aFailedPullUpEndsItsSpinnerAndTheNextPullUpBringsThatPage() throws Exception {
		for (int i = 1; i <= 12; i++) savePlan("plan" + i, "1|2|3|4|5|6");
		steeredQueue();
		ItemListActivity l = plans("othershow", "出装攻略");
		AdapterView<?> lv = list(l, R.id.lvplan);
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) l.findViewById(R.id.lvplan);
		offline = true;
		// Puts the view in the refreshing state a real gesture would leave, so the test can check
		// that the failure ends it.
		ReflectionHelpers.setField(ptr, "mState", PullToRefreshBase.State.REFRESHING); // as the gesture leaves it
		pull(l, R.id.lvplan, false);
		waitFor(() -> !ptr.isRefreshing());
		offline = false;
		pull(l, R.id.lvplan, false);
		// Reaching 14 shows that the failed page was asked for again and not skipped.
		waitFor(() -> names(lv).size() == 14);
	}

	static ItemstrategyActivity planFromList(ItemListActivity l, int row) throws Exception {
		// The plan detail resolves hero and item ids through both cache files.
		waitFor(() -> JSONUtils.isFileExist("Hero") && JSONUtils.isFileExist("Item"));
		list(l, R.id.lvplan).performItemClick(null, row, 0);
		final ItemstrategyActivity p = next(l, ItemstrategyActivity.class);
		waitFor(() -> p.findViewById(R.id.rlloading).getVisibility() == View.GONE);
		return p;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void planDetailShowsHeroItemsAndSumsAndTakesAFavouriteAndOnePraise() throws Exception {
		// Row 2 is the second data row, the reset plan with 3 praises.
		ItemstrategyActivity p = planFromList(plans("othershow", "出装攻略"), 2);
		assertEquals("[铁壁肉装, tester, 铁壁, 3]", java.util.Arrays.asList(text(p, R.id.tvrname), text(p, R.id.tvwriter),
				text(p, R.id.tvhero), text(p, R.id.tvpraise)).toString());
		assertEquals("[守护者之铠, 疾步之靴, 布甲, 破晓长刀, 猎人之刃, 星辰法杖]", names((AdapterView<?>) p.findViewById(R.id.gvitem)).toString());
		// Attribute sums are split over two text views, one line per attribute.
		assertEquals("物理防御：300\n移动速度：60\n物理攻击：130\n暴击几率：15%\n法术攻击：180\n", text(p, R.id.attrNormal));
		assertEquals("最大生命：800\n法术防御：50\n攻击速度：25%\n物理吸血：10%\n冷却缩减：10%\n", text(p, R.id.attrNormal2));
		click(p, R.id.ivfav);
		// Without a login, the favourite tap opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		login();
		click(p, R.id.ivfav);
		waitFor(() -> "收藏成功!".equals(toast()));
		assertEquals("[铁壁肉装]", names(list(plans("favitem", "我收藏的出装攻略"), R.id.lvplan)).toString());
		click(p, R.id.ivpraise);
		waitFor(() -> text(p, R.id.tvpraise).equals("4"));
		click(p, R.id.ivpraise);
		// A second praise from the same user is refused and the count stays at 4.
		assertEquals("您已经点赞过!", toast());
		assertTrue(http(STRATEGY_URL + "show&id=3", null).contains("\"praise\":\"4\""));
	}

	@Test
	public void planSumsKeepEachAttributeAndUnitApartAndSkipFreeSlots() throws Exception {
		// Items 92 and 94 give plain armor, 93 gives armor with unit "1", and 91 gives
		// armor_penetration.
		cache("Item", "{\"data\":[" + item("91", "armor_penetration", "10", "0") + "," + item("92", "armor", "50", "0") + ","
				+ item("93", "armor", "5", "1") + "," + item("94", "armor", "20", "0") + "]}");
		// Empty slots between the "|" separators are skipped, so the plan shows four items.
		savePlan("sums", "91||92|93|94|");
		login();
		ItemstrategyActivity p = planFromList(plans("myshow", "我的出装"), 1);
		assertEquals("[91, 92, 93, 94]", names((AdapterView<?>) p.findViewById(R.id.gvitem)).toString());
		// 93's armor carries a different unit, so it is shown on its own as 5%.
		assertEquals("物理穿透：10\n物理防御：5%\n", text(p, R.id.attrNormal));
		// Plain armor of 92 and 94 adds up: 50 + 20 = 70.
		assertEquals("物理防御：70\n", text(p, R.id.attrNormal2));
	}

	static String item(String id, String attr, String value, String unit) {
		// Builds one cached item in the fangyu category with a single normal attribute and no
		// effects, parents or children.
		return "{\"itemId\":\"" + id + "\",\"name\":\"" + id + "\",\"price\":\"1\",\"icon\":\"\",\"category\":\"fangyu\",\"attr\":[{\"type\":\"normal\",\"attribute\":\""
				+ attr + "\",\"value\":\"" + value + "\",\"unit\":\"" + unit + "\"}],\"effe\":[],\"parent\":[],\"child\":[]}";
	}
}
