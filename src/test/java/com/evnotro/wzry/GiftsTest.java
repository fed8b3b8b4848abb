/*
 * Robolectric tests of the gift tab, the gift detail screen and the my-gifts list, each starting
 * from a reset server.Server state. Static helpers open these screens and find list rows. They
 * also read a WebView's page, the clipboard and the next started activity. claim() takes a code
 * over plain HTTP, so a test can change the pools behind a screen's back. Tests set the inherited
 * offline flag around an open or a pull to reach the failure paths, then clear it and check that
 * the next pull brings the page that failed.
 */
package com.evnotro.wzry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.wzry.util.Security;
import com.evnotro.wzry.view.ProgressWheel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;

/** Gift list, gift detail, my gifts. */
public class GiftsTest extends AppTest {

	/**
	 * Runs before every test, so state that one test's claims leave on server.Server does not
	 * reach the next.
	 */
	@Before
	public void reset() {
		server.Server.resetState();
	}

	/** Claims a gift's code over the server's own URL as the detail screen does; returns the reply. */
	static String claim(String uid, String account, String id) throws Exception {
		// The token is Security.encrypt of "uid|account", so claim("1", "tester", "2") encrypts
		// "1|tester"; URL-encoding keeps the cipher text intact as a query parameter.
		String token = URLEncoder.encode(Security.encrypt(uid + "|" + account, "YOUR_TOKEN_KEY"), "UTF-8");
		// Only the gift id and the token vary, and the reply is returned unparsed so callers can
		// search it, as with the "QD05" check.
		return get("http://content.portal.example/plus/app/wzry.php?type=gift&flag=order&id=" + id + "&token=" + token);
	}

	/**
	 * Returns the whole response body as one string and disconnects after reading.
	 */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The "\\A" delimiter matches only at the start of input, so the Scanner's single token is
		// the entire stream.
		Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		// An empty body has no token, so "" is returned instead of next() throwing.
		String r = s.hasNext() ? s.next() : "";
		c.disconnect();
		return r;
	}

	static View boonTab(TabMainActivity main) {
		// Fragment tags follow the support FragmentPagerAdapter pattern "android:switcher:<pager
		// id>:<position>", and position 3 is the gift page.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabmain_viewPager + ":3").getView();
	}

	static TabMainActivity giftTab() {
		// The "from" extra of 3 asks for the same pager position that boonTab reads.
		return open(TabMainActivity.class, new Intent().putExtra("from", 3));
	}

	static String clip() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip, so a copy must have happened first.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	static BoonDetailActivity detail(String id) throws Exception {
		final BoonDetailActivity d = open(BoonDetailActivity.class, new Intent().putExtra("id", id));
		// Blocks until the gift name is filled in, so callers see the detail after its data has
		// arrived rather than the empty layout.
		waitFor(() -> text(d.findViewById(R.id.tvname)).length() > 0);
		return d;
	}

	/** The list row showing the given text. */
	static View row(ListView list, String text) {
		// Only attached children are scanned, so a row scrolled out of the window is not found and
		// the AssertionError is thrown.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	/** The page a WebView shows: loadData's text ends at its first '#' (targetSdk 29 and later). */
	static String page(WebView wv) {
		ShadowWebView.LoadDataWithBaseURL b = shadowOf(wv).getLastLoadDataWithBaseURL();
		// A loadDataWithBaseURL call is preferred over any loadData call, whichever came last.
		return b != null ? b.data : shadowOf(wv).getLastLoadData().data.split("#")[0];
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String started(Activity a) {
		// Each call takes the next queued intent from the activity's shadow, so two calls in a row
		// see two different starts.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static boolean shown(Activity a, int id) {
		// Checks the view's own visibility only; unlike isShown() it ignores hidden parents.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void giftListShowsEachWheelPagesAndOpensDetail() throws Exception {
		login();
		// Claiming gift 2 as user 1 before the list loads is what makes its wheel read "已领" below.
		claim("1", "tester", "2");
		steeredQueue();
		TabMainActivity main = giftTab();
		View tab = boonTab(main);
		final PullToRefreshListView lv = (PullToRefreshListView) tab.findViewById(R.id.lvgift);
		final ListView list = lv.getRefreshableView();
		// row() searches attached children only, so the wait must come before the lookups.
		waitFor(() -> list.getChildCount() > 3);
		assertTrue(texts(tab).toString(), texts(tab).containsAll(Arrays.asList("新手礼包", "周末特权礼包", "限量皮肤礼包")));
		ProgressWheel newbieWheel = (ProgressWheel) row(list, "新手礼包").findViewById(R.id.pwgift);
		ProgressWheel weekendWheel = (ProgressWheel) row(list, "周末特权礼包").findViewById(R.id.pwgift);
		ProgressWheel skinWheel = (ProgressWheel) row(list, "限量皮肤礼包").findViewById(R.id.pwgift);
		assertEquals("领号", newbieWheel.getText());
		assertEquals(226, newbieWheel.getProgress()); // 5 of 8 codes left
		assertEquals("已领", weekendWheel.getText());
		assertEquals("淘号", skinWheel.getText());
		// The adapter count before paging, which the pull-up must add to.
		final int rows = list.getAdapter().getCount();
		offline = true; // a failed pull-up ends its spinner and its page comes on the next one
		HomeTest.pull(tab, R.id.lvgift, true);
		// The failed pull-up must still end its refreshing state, or this wait never returns.
		waitFor(() -> !lv.isRefreshing());
		offline = false;
		pull(lv, true);
		// Exactly two more rows: the page that failed offline is the one this pull fetches,
		// neither skipped nor fetched twice.
		waitFor(() -> list.getAdapter().getCount() == rows + 2);
		// rlBoon is the row's tap target; its click starts the detail for that row's gift id.
		row(list, "限量皮肤礼包").findViewById(R.id.rlBoon).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BoonDetailActivity.class.getName(), next.getComponent().getClassName());
		// The id travels as the String extra "id", the same extra detail() sets.
		assertEquals("3", next.getExtras().getString("id"));
	}

	@Test
	public void giftListHeaderNeedsLoginAndOfflineShowsRetry() throws Exception {
		// Offline and logged out, the tab shows its broken-network panel instead of the list.
		offline = true;
		steeredQueue();
		TabMainActivity main = giftTab();
		final View tab = boonTab(main);
		waitFor(() -> tab.findViewById(R.id.rlBrokenNet).isShown());
		tab.findViewById(R.id.tvshow).performClick();
		// Logged out, both the header text and the retry button open LoginActivity instead of
		// acting.
		assertEquals(LoginActivity.class.getName(), started(main));
		tab.findViewById(R.id.tvRefresh).performClick();
		assertEquals(LoginActivity.class.getName(), started(main));
		login();
		offline = false;
		// After login and with the network back, retry loads the list and hides the panel.
		tab.findViewById(R.id.tvRefresh).performClick();
		waitFor(() -> tab.findViewById(R.id.lvgift).isShown());
		assertFalse(tab.findViewById(R.id.rlBrokenNet).isShown());
		tab.findViewById(R.id.tvshow).performClick();
		// Logged in, the same header text opens the user's gifts instead.
		assertEquals(MyBoonActivity.class.getName(), started(main));
		tab.findViewById(R.id.ivclose).performClick();
		// ivclose hides the whole header.
		assertFalse(tab.findViewById(R.id.rlheader).isShown());
	}

	@Test
	public void detailClaimsCopiesShowsMyCodeAndSavesPicture() throws Exception {
		login();
		BoonDetailActivity d = detail("1");
		// Gift 1 starts with 5 of 8 codes left; 5 / 8 = 0.625 shows as 62%, with the fraction of a
		// percent cut rather than rounded up.
		assertEquals("62%", text(d.findViewById(R.id.tvleftnum)));
		WebView wv = (WebView) d.findViewById(R.id.wvwapfunc);
		String html = page(wv);
		// The WebView page carries the validity period, the contents and the how-to text.
		assertTrue(html, html.contains("2024-05-01至2030-12-31") && html.contains("金币x1000，经验卡x2") && html.contains("输入激活码"));
		assertTrue(shown(d, R.id.ivgetcard));
		assertEquals(Arrays.asList("b_w_getcard", "b_w_showcard", "b_w_taocard"),
				words(d.getWindow().getDecorView(), R.id.ivgetcard, R.id.ivshowcard, R.id.ivtaocard));
		// First claim as the logged-in user: the dialog shows the code taken.
		d.findViewById(R.id.ivgetcard).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("领号成功!", text(dialog.findViewById(R.id.tvtip)));
		assertEquals("XS8A1", text(dialog.findViewById(R.id.tvcard)));
		// One tap on copy puts the code on the clipboard and closes the dialog.
		dialog.findViewById(R.id.rlcopy).performClick();
		assertEquals("XS8A1", clip());
		assertFalse(dialog.isShowing());
		d.findViewById(R.id.ivgetcard).performClick(); // claim twice
		// The second claim is refused with a toast rather than a second code.
		waitFor(() -> "您已经领过号了!".equals(ShadowToast.getTextOfLatestToast()));

		d = detail("1");
		// Reopened after claiming, the screen offers the show-code button, whose dialog shows the
		// same code under a different title.
		assertTrue(shown(d, R.id.ivshowcard));
		d.findViewById(R.id.ivshowcard).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("查看卡号", text(dialog.findViewById(R.id.tvtip)));
		assertEquals("XS8A1", text(dialog.findViewById(R.id.tvcard)));

		// Robolectric's WebView drops long-click listeners: do what the listener does on an image.
		ReflectionHelpers.setField(d, "imgurl", "http://img.portal.example/gift/qr1.png");
		// Calls the private method the long-click listener would, with imgurl already set.
		ReflectionHelpers.callInstanceMethod(d, "showSaveImageDialog");
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
		// The menu's first entry is the save action.
		assertEquals("保存到手机", menu.getAdapter().getItem(0));
		menu.performItemClick(null, 0, 0);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至："));
		// substring(7) drops the 7-character prefix "图片已保存至：", leaving the saved file's path.
		java.io.File saved = new java.io.File(ShadowToast.getTextOfLatestToast().substring(7));
		assertTrue(saved.getName().endsWith(".png") && saved.length() > 0);
	}

	@Test
	public void detailOfflineClaimNeedsLoginFailsOnEmptyPoolAndTenLeftIsClaimable() throws Exception {
		offline = true;
		steeredQueue();
		open(BoonDetailActivity.class, new Intent().putExtra("id", "5"));
		// Opened offline, the detail reports the failure only as a toast.
		waitFor(() -> "请稍后再尝试!".equals(ShadowToast.getTextOfLatestToast()));
		offline = false;
		BoonDetailActivity d = detail("5");
		d.findViewById(R.id.ivgetcard).performClick();
		// Logged out, the claim button opens LoginActivity instead of claiming.
		assertEquals(LoginActivity.class.getName(), started(d));
		login();
		assertTrue(claim("2", "lily", "5").contains("QD05")); // the code was still in the pool
		// The screen still shows the claim button it drew earlier, but the server now has no code,
		// so the tap ends in the empty-pool toast.
		d.findViewById(R.id.ivgetcard).performClick();
		waitFor(() -> "您来晚了，没有号了!".equals(ShadowToast.getTextOfLatestToast()));

		d = detail("4"); // 10 of 10 codes left
		assertTrue(shown(d, R.id.ivgetcard));
		// With every code left the screen offers claiming, not picking from the pool.
		assertFalse(shown(d, R.id.ivtaocard));
	}

	@Test
	public void taoPicksFromPoolAnotherBatchAndCopies() throws Exception {
		login();
		final BoonDetailActivity d = detail("3");
		// Gift 3 has no codes left to claim, so its detail offers picking from the pool.
		assertTrue(shown(d, R.id.ivtaocard));
		d.findViewById(R.id.ivtaocard).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		final ListView cards = (ListView) dialog.findViewById(R.id.lvcard);
		// A batch holds five codes.
		assertEquals(5, cards.getAdapter().getCount());
		// Lays out the list's rows so getChildAt returns views.
		shadowOf(cards).populateItems();
		String first = (String) cards.getAdapter().getItem(0);
		assertTrue(first, first.startsWith("PF9C"));
		// llCard is the row's tap target; it copies that row's code.
		cards.getChildAt(0).findViewById(R.id.llCard).performClick();
		assertEquals(first, clip());
		dialog.findViewById(R.id.rlchange).performClick();
		// The change button empties the list at once; the next batch then fills it back to five.
		assertEquals(0, cards.getAdapter().getCount());
		waitFor(() -> cards.getAdapter().getCount() == 5);
		// Back closes the dialog, so the next tap must build a new one.
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		d.findViewById(R.id.ivtaocard).performClick(); // opens again after Back closed it
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
		final Dialog copied = ShadowDialog.getLatestDialog();
		ListView again = (ListView) copied.findViewById(R.id.lvcard);
		// A click delivered through the list's item listener also copies, and closes the dialog.
		again.performItemClick(null, 1, 1);
		assertEquals(again.getAdapter().getItem(1), clip());
		assertFalse(copied.isShowing());
		d.findViewById(R.id.ivtaocard).performClick(); // and after a tapped card closed it
		waitFor(() -> ShadowDialog.getLatestDialog() != copied && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myGiftsListCodesCopyAndPage() throws Exception {
		login();
		offline = true;
		steeredQueue();
		MyBoonActivity down = open(MyBoonActivity.class, new Intent());
		// Offline, the prompt takes the place of the loading view.
		waitFor(() -> down.findViewById(R.id.prompt).isShown());
		assertFalse(down.findViewById(R.id.loading).isShown());
		offline = false;
		MyBoonActivity empty = open(MyBoonActivity.class, new Intent());
		waitFor(() -> empty.findViewById(R.id.prompt).isShown());
		// Online with no claims, the prompt shows the no-data text.
		assertEquals("暂无数据", text(empty.findViewById(R.id.prompt)));
		// Claims gifts 1 to 12 as user 1, the user login() signs in.
		for (int id = 1; id <= 12; id++) {
			claim("1", "tester", String.valueOf(id)); // 11 codes: gift 3 has none left
		}
		MyBoonActivity my = open(MyBoonActivity.class, new Intent());
		final PullToRefreshListView lv = (PullToRefreshListView) my.findViewById(R.id.lvboon);
		final ListView list = lv.getRefreshableView();
		// More than one child means rows have been attached.
		waitFor(() -> list.getChildCount() > 1);
		assertEquals("我的礼包", text(my.findViewById(R.id.tvname)));
		View first = row(list, "新手礼包");
		// Rows show the code after the "激活码:" label, while ivcopy copies only the code.
		assertTrue(texts(first).contains("激活码:XS8A1"));
		first.findViewById(R.id.ivcopy).performClick();
		assertEquals("XS8A1", clip());
		final int rows = list.getAdapter().getCount();
		offline = true; // a failed pull-up ends its spinner and its page comes on the next one
		HomeTest.pull(my.getWindow().getDecorView(), R.id.lvboon, true);
		waitFor(() -> !lv.isRefreshing());
		offline = false;
		pull(lv, true);
		// Exactly one more row, brought by the pull after the failed one.
		waitFor(() -> list.getAdapter().getCount() == rows + 1);
	}
}
