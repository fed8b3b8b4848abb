/*
 * Drives the login, register, my-tab, message and favourites screens under Robolectric against the
 * in-process server, whose state is cleared before and after each test. Each test types into
 * fields and clicks views by id, then polls the main looper for a toast, a started intent or shown
 * text, because network replies arrive there asynchronously. Login state goes through
 * SessionManager, so AppTest.login, the login screen and user() all read and write the same stored
 * values. inFlight reads Volley's private request set by reflection to show which URL a click
 * sent.
 */
package com.evnotro.wzry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evnotro.wzry.util.SessionManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Server;

/** Log in, register, the my tab, the message centre and lists, the favourites hub. */
public class AccountTest extends AppTest {

	/**
	 * Running on both sides keeps accounts, messages and favourites created by one test from
	 * reaching the next, even when a test fails midway.
	 */
	@Before
	@After
	public void reset() {
		Server.resetState();
	}

	/**
	 * setText still fires the field's text watchers, which is what enables the register screen's
	 * send-code button.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for the toast with this text. */
	static void toast(final String text) throws Exception {
		// Only the latest toast is compared, and ShadowToast keeps it between calls. A toast shown
		// earlier with the same text therefore satisfies this at once, which is why the spinner
		// test resets it before a repeat.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The URLs of the requests in flight (sent, their answer not yet handled on the main looper). */
	static List<String> inFlight() throws Exception {
		// Volley keeps a request in this set until it finishes. The list follows the set's
		// iteration order, so an exact-list assertion only holds when a single request is out.
		Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		List<String> out = new ArrayList<String>();
		for (Object r : (Set<?>) current.get(MainApplication.queue)) out.add(((Request<?>) r).getUrl());
		return out;
	}

	static Map<String, String> user() {
		// A fresh SessionManager on each call reads whatever is stored at that moment, not a
		// cached copy.
		return new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails();
	}

	@Test
	public void loginRefusesEmptyAndWrongThenKeepsSessionAndCloses() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.tvlogin);
		// With both fields empty the screen refuses locally, before any request is sent.
		toast("账号数据不能为空!");
		type(login, R.id.etname, "tester");
		type(login, R.id.etpwd, "654321");
		click(login, R.id.tvlogin);
		// name and password go over TLS
		assertEquals(Arrays.asList("https://pass.portal.example/new_wzry.php?action=login"), inFlight());
		toast("信息填写有误,登陆失败!");
		// A refused login must leave no account behind in the session.
		assertNull(user().get("account"));
		type(login, R.id.etpwd, "123456");
		click(login, R.id.tvlogin);
		// Success finishes the login screen; the session then holds uid 1, the user that
		// AppTest.login also uses.
		waitFor(login::isFinishing);
		assertEquals("1", user().get("uid"));
		assertEquals("tester", user().get("account"));

		// The finishing activity's views still answer clicks, so the forgot-password and register
		// links can be checked after the login.
		click(login, R.id.tvforget);
		Intent web = shadowOf(login).getNextStartedActivity();
		assertEquals("http://pass.portal.example/index.php?a=GetPwd&sid=", web.getDataString());
		click(login, R.id.tvregister);
		next(login, RegisterActivity.class);
	}

	@Test
	public void registerSendsCodeForValidPhoneAndLogsInToMyTab() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		View send = reg.findViewById(R.id.send_phone_code);
		// The send-code button follows the number's length: 10 digits keep it disabled and 11
		// digits enable it.
		assertFalse(send.isEnabled());
		type(reg, R.id.input_phone_number, "1380013800");
		assertFalse(send.isEnabled());
		type(reg, R.id.input_phone_number, "13700137000");
		assertTrue(send.isEnabled());
		send.performClick();
		toast("验证码已发送");
		type(reg, R.id.etname, "newbie");
		type(reg, R.id.etpwd, "pw1");
		type(reg, R.id.et2pwd, "pw1");
		// The server hands out the code it issued for that number, so the registration gets past
		// its code check.
		type(reg, R.id.input_phone_code, Server.smsCode("13700137000"));
		click(reg, R.id.tvregister);
		toast("用户注册成功！");
		assertEquals("newbie", user().get("account"));
		TabMainActivity main = next(reg, TabMainActivity.class);
		// The main screen receives the same from value 4 that the my-tab test uses to open it.
		assertEquals(4, main.getIntent().getIntExtra("from", 0));
	}

	@Test
	public void registerChecksInOrderThenServerCode() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		click(reg, R.id.tvregister);
		toast("数据不能为空!！");
		type(reg, R.id.etname, "tester2");
		type(reg, R.id.etpwd, "a");
		type(reg, R.id.et2pwd, "b");
		// The phone number is also malformed here, but the password mismatch is reported first,
		// which fixes the order of the local checks.
		type(reg, R.id.input_phone_number, "12345");
		type(reg, R.id.input_phone_code, "000000");
		click(reg, R.id.tvregister);
		toast("两次输入的密码不一致！");
		type(reg, R.id.et2pwd, "a");
		click(reg, R.id.tvregister);
		toast("手机号格式不正确！");
		type(reg, R.id.input_phone_number, "13700137001");
		click(reg, R.id.tvregister);
		toast("验证码错误");
		// With the same wrong code, a taken name yields the name message instead of the code
		// message.
		type(reg, R.id.etname, "tester");
		click(reg, R.id.tvregister);
		toast("用户名已存在");
		// None of the refused attempts may leave a session behind.
		assertNull(user().get("account"));
	}

	/** The intent of the screen started last (from any context), which must be of type c. */
	static Intent started(Class<?> c) {
		// Each call consumes one started intent, so consecutive calls see consecutive starts.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void myTabAsksLoginThenOpensEachRowAndLogsOut() throws Exception {
		// The controller is kept so that pause and resume can make the tab re-read the session
		// after login and logout.
		ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class,
				new Intent().putExtra("from", 4)).setup();
		View my = (View) c.get().findViewById(R.id.lllogin).getParent();
		TextView account = (TextView) my.findViewById(R.id.tvaccount);
		assertEquals("点击登录", account.getText().toString());
		assertFalse(my.findViewById(R.id.tvlogout).isShown());
		// Each id pairs by index with the screen at the same position in screens below; the last
		// one, logout, also clears the session.
		int[] rows = { R.id.ivmsg, R.id.ivfav, R.id.ivgift, R.id.rlrune, R.id.rlitem, R.id.rlfeedback, R.id.tvlogout };
		// While logged out, the message row is gated behind the login screen.
		my.findViewById(R.id.ivmsg).performClick();
		started(LoginActivity.class);
		my.findViewById(R.id.rl_qqgroup).performClick();
		// The group row opens an external link by custom scheme and is not gated by login.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://"));

		login();
		c.pause().resume();
		assertEquals("tester", account.getText().toString());
		assertTrue(my.findViewById(R.id.tvlogout).isShown());
		Class<?>[] screens = { MessageActivity.class, MyFavoriteActivity.class, MyBoonActivity.class, RuneListActivity.class,
				ItemListActivity.class, CustomActivity.class, LoginActivity.class };
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			Intent in = started(screens[i]);
			// Only the rune list (index 3), item list (index 4) and logout (index 6) rows carry an
			// extra or flags worth checking.
			if (i == 3) assertEquals("list", in.getStringExtra("flag"));
			if (i == 4) assertEquals("myshow", in.getStringExtra("flag"));
			if (i == 6) assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, in.getFlags());
		}
		// The logout row cleared the session and reset the account text and logout row without a
		// resume.
		assertNull(user().get("account"));
		assertEquals("点击登录", account.getText().toString());
		assertFalse(my.findViewById(R.id.tvlogout).isShown());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int icon(View v, int id) {
		// The resource id the image was inflated from, compared against R.drawable constants
		// below.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void messageCentreShowsNewestPerKindAndNewBadgeUntilOpened() throws Exception {
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup();
		final MessageActivity m = c.get();
		final View root = m.getWindow().getDecorView();
		// The newest system notice is the last text to arrive, so once it shows, every kind's
		// newest row and date has been filled.
		waitFor(() -> texts(root).contains("系统公告16"));
		assertTrue(texts(root).containsAll(Arrays.asList("2024-05-19", "周末活动", "2024-05-09", "新版本更新公告", "2024-05-03")));
		assertEquals("暂无新消息", text(root, R.id.tvusermsg));
		// Before it is opened, the system kind shows xx_icon1a. Logged out, the member kind shows
		// xx_icon4 with no message.
		assertEquals(R.drawable.xx_icon1a, icon(root, R.id.ivxt));
		assertEquals(R.drawable.xx_icon4, icon(root, R.id.ivuser));
		click(m, R.id.rluser);
		started(LoginActivity.class);
		click(m, R.id.rlxt);
		Intent list = started(MessageListActivity.class);
		assertEquals("系统消息", list.getStringExtra("flag"));
		// The list receives kind number 0 for system messages; elsewhere the activity kind is 1
		// and the member kind is 3.
		assertEquals(0, list.getIntExtra("from", -1));
		// Resuming re-reads which lists were opened. The system icon loses its a-variant, while
		// the unopened activity kind keeps xx_icon2a.
		c.pause().resume();
		assertEquals(R.drawable.xx_icon1, icon(root, R.id.ivxt));
		assertEquals(R.drawable.xx_icon2a, icon(root, R.id.ivact));

		login();
		final View again = open(MessageActivity.class, new Intent()).getWindow().getDecorView();
		waitFor(() -> texts(again).contains("会员等级提升"));
		assertEquals(R.drawable.xx_icon1, icon(again, R.id.ivxt));
		// Logged in, the member kind has a message, so its icon switches to xx_icon4a.
		assertEquals(R.drawable.xx_icon4a, icon(again, R.id.ivuser));
	}

	static MessageListActivity messages(String flag, int from) {
		return open(MessageListActivity.class, new Intent().putExtra("flag", flag).putExtra("from", from));
	}

	static void pull(Activity a, boolean down) throws Exception {
		// AppTest.pull takes up, so down is inverted: down = true reloads and false asks for the
		// next page.
		pull(a.findViewById(R.id.lvmessage), !down);
	}

	/** The message list's shown row views, after scrolling to position. */
	static List<View> rows(Activity a, int position) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lvmessage)).getRefreshableView();
		// Setting the selection and idling lays out rows around position. Rows without a tvtitle,
		// such as headers and footers, are dropped.
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i).findViewById(R.id.tvtitle) != null) out.add(lv.getChildAt(i));
		}
		return out;
	}

	@Test
	public void messageListPagesOnPullUp() throws Exception {
		final MessageListActivity list = messages("系统消息", 0);
		final View root = list.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("系统公告16"));
		pull(list, false);
		// A count above 12 means a further page was appended to the first; position 11 is then the
		// last row loaded before it.
		waitFor(() -> ((PullToRefreshListView) list.findViewById(R.id.lvmessage)).getRefreshableView().getAdapter().getCount() > 12);
		List<View> r = rows(list, 11);
		assertEquals("欢迎使用", text(r.get(r.size() - 1), R.id.tvtitle));
	}

	@Test
	public void messageListPullUpWithoutAFirstPageOrOnAnErrorEndsItsSpinnerAndAsksThatPageAgain() throws Exception {
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		// a user the server doesn't know: it refuses the messages
		session.createLoginSession("ghost", "", "99", "", "");
		ActivityController<MessageListActivity> c = Robolectric.buildActivity(MessageListActivity.class,
				new Intent().putExtra("flag", "系统消息").putExtra("from", 0)).setup();
		final View root = c.get().getWindow().getDecorView();
		final PullToRefreshListView ptr = (PullToRefreshListView) root.findViewById(R.id.lvmessage);
		// With the first load refused, only the error toast shows and the list stays empty.
		toast("网络异常，请稍后再试!");
		// no first page: a pull-up that gets a page has nothing to add to and ends its spinner
		login();
		c.pause().resume();
		HomeTest.pull(root, R.id.lvmessage, true);
		// Draining the queue and then the looper ensures the reply has been handled before the
		// spinner is checked.
		awaitRequests();
		assertFalse(ptr.isRefreshing());
		HomeTest.pull(root, R.id.lvmessage, false);
		waitFor(() -> texts(root).contains("系统公告16"));
		// Runs main-looper tasks posted up to 500 ms ahead, so none is left pending when the
		// session changes again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// a failed pull-up ends its spinner, and the next one asks for that page again
		session.createLoginSession("ghost", "", "99", "", "");
		c.pause().resume();
		// Clears the identical earlier toast, so the assertion below can only pass on a new one.
		ShadowToast.reset();
		HomeTest.pull(root, R.id.lvmessage, true);
		awaitRequests();
		assertEquals("网络异常，请稍后再试!", ShadowToast.getTextOfLatestToast());
		assertFalse(ptr.isRefreshing());
		login();
		c.pause().resume();
		HomeTest.pull(root, R.id.lvmessage, true);
		// After logging back in, the same pull-up now fetches the page that failed, and it is
		// appended.
		waitFor(() -> ptr.getRefreshableView().getAdapter().getCount() > 12);
		List<View> r = rows(c.get(), 11);
		assertEquals("欢迎使用", text(r.get(r.size() - 1), R.id.tvtitle));
	}

	@Test
	public void messageListRowsWithPictureOpenGiftOrBrowser() throws Exception {
		final MessageListActivity list = messages("活动礼包", 1);
		waitFor(() -> texts(list.getWindow().getDecorView()).contains("周末活动"));
		List<View> r = rows(list, 0);
		assertEquals("周末活动", text(r.get(0), R.id.tvtitle));
		// Only rows that have a picture show it; both picture rows are opened by their read area.
		assertTrue(r.get(0).findViewById(R.id.ivlitpic).isShown());
		r.get(0).findViewById(R.id.rlread).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The first row opens a web page, while the second opens the gift detail screen with id 1.
		assertEquals("http://www.portal.example/event/6.html", web.getDataString());
		r.get(1).findViewById(R.id.rlread).performClick();
		assertEquals("1", started(BoonDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void memberMessagesDeleteAll() throws Exception {
		// The member list needs a logged-in user to load anything.
		login();
		final MessageListActivity list = messages("会员动态", 3);
		waitFor(() -> texts(list.getWindow().getDecorView()).contains("会员等级提升"));
		click(list, R.id.ivdel);
		Dialog d = ShadowDialog.getLatestDialog();
		// Confirming closes the dialog and empties the list at once.
		d.findViewById(R.id.tvreset).performClick();
		assertFalse(d.isShowing());
		assertTrue(rows(list, 0).isEmpty());
		click(list, R.id.ivdel);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvreset).performClick();
		// A second delete on the now empty list ends with the all-deleted toast.
		toast("数据已经全部删除!");
		final MessageListActivity again = messages("会员动态", 3);
		// A freshly opened list shows only its empty tip, so the deletion reached the server and
		// not just this list's adapter.
		waitFor(() -> again.findViewById(R.id.tvTip).isShown());
	}

	@Test
	public void favouritesHubShowsNewestOfEachKindAndOpensItsList() throws Exception {
		login();
		// Each value names a kind and an id. Favourites are added through direct requests to the
		// server, so the hub is tested apart from any add button.
		for (String f : new String[] { "n&id=5", "n&id=1", "v&id=8", "h&id=1", "r&id=2", "i&id=4", "l&id=2" }) {
			// Opening and closing the stream sends the request and discards its reply.
			new URL("http://content.portal.example/plus/app/wzry.php?type=strategy&flag=addfav&uid=1&from=" + f).openStream().close();
		}
		final MyFavoriteActivity fav = open(MyFavoriteActivity.class, new Intent());
		final View root = fav.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("新版本更新公告"));
		assertTrue(texts(root).containsAll(Arrays.asList("疾风五杀集锦", "铁壁", "法师铭文", "长弓暴击流", "破军台词")));
		int[] rows = { R.id.rlnews, R.id.rlvideo, R.id.rlhero, R.id.rlrune, R.id.rlitem, R.id.rlring };
		Class<?>[] screens = { MyFavNewsActivity.class, MyFavVideoActivity.class, MyHeroActivity.class, RuneListActivity.class,
				ItemListActivity.class, MyRingActivity.class };
		// null marks screens opened without a flag; getStringExtra gives null for a missing extra,
		// so the assertion checks that it is absent.
		String[] flags = { "favnews", "favsp", null, "favrune", "favitem", null };
		for (int i = 0; i < rows.length; i++) {
			click(fav, rows[i]);
			assertEquals(flags[i], started(screens[i]).getStringExtra("flag"));
		}
	}
}
