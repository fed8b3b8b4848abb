/*
 * Robolectric tests of the ring screens: the paged ring list and its search, lists by tag, the
 * user's favourite rings, and the ring detail screen with playback, download, setting as a system
 * sound, praise, share and favourite. Before each test, the server state and downloaded music
 * files are cleared, and the media player is given a ten-second length for any source, so no ring
 * starts out downloaded. Lists are compared as the space-separated ring ids of their wrapped
 * adapter and waited for with waitIds. A shared helper checks that a failed pull-up keeps its rows
 * and that the next pull-up fetches the same page. The nested Media provider is registered under
 * the media authorities so that setting a sound can be observed as rows keyed by file path.
 */
package com.evnotro.wzry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.wzry.Entity.Ring_Bean;
import com.evnotro.wzry.adapter.RingListAdapter;
import com.evnotro.wzry.adapter.TestAdapter;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.JSONUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RingsTest extends AppTest {

	/** The media store of a phone before scoped storage: it keeps a row per file path. */
	public static class Media extends ContentProvider {
		/**
		 * Inserted values in order; a row's id is its index plus one, which is the id insert
		 * returns and the one query and getType use.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Only the first selection argument is read and compared with each row's _data, so a
		 * lookup by file path returns the ids stored for that path; the projection, the selection
		 * text and the sort order are ignored.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).getAsString("_data").equals(a[0])) c.addRow(new Object[] { i + 1 });
			}
			return c;
		}

		public Uri insert(Uri u, ContentValues v) {
			rows.add(v);
			// The first insert returns the given uri with id 1 appended, the second with id 2.
			return ContentUris.withAppendedId(u, rows.size());
		}

		/**
		 * Updates report one row changed but store nothing.
		 */
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 1;
		}

		/**
		 * Deletes remove nothing and report 0 rows.
		 */
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public String getType(Uri u) {
			// The uri's id picks the row whose mime_type is returned; an id outside 1 to the row
			// count throws.
			return rows.get((int) ContentUris.parseId(u) - 1).getAsString("mime_type");
		}
	}

	@Before
	public void fresh() {
		server.Server.resetState();
		// listFiles returns null when the music folder does not exist yet, hence the null check;
		// otherwise every file is deleted so each ring counts as not downloaded.
		File[] music = new File(DataConfig.FILE_PATH, "music").listFiles();
		for (int i = 0; music != null && i < music.length; i++) music[i].delete();
		// Every data source reports a 10000 ms length, which the detail screen shows as 00:10.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	/** The hero dictionary that the home tab caches at start (names and icons of the ring rows). */
	static void heroCache() throws Exception {
		// The same download the home tab starts is run, and the method returns once the Hero file
		// exists.
		DataConfig.isdownData(MainApplication.queue, RuntimeEnvironment.getApplication());
		waitFor(() -> JSONUtils.isFileExist("Hero"));
	}

	static ListView list(Activity a, int id) {
		// The inner ListView of the pull-to-refresh view, whose adapter carries the header views.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The ring ids the list shows, in order. */
	static String ids(ListView lv) {
		String s = "";
		// Items are read from the wrapped adapter so header rows are not counted; for rings 1, 2
		// and 3 the result is 1 2 3, and without an adapter the loop never runs.
		for (int i = 0; lv.getAdapter() != null && i < ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount(); i++) {
			s += " " + ((Ring_Bean) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(i)).getRingId();
		}
		return s.trim();
	}

	static void waitIds(final ListView lv, final String ids) throws Exception {
		try {
			waitFor(() -> ids.equals(ids(lv)));
		} catch (AssertionError e) {
			assertEquals(ids, ids(lv));
		}
	}

	static void search(RingActivity a, String text) throws Exception {
		EditText in = (EditText) a.findViewById(R.id.search_input);
		in.setText(text);
		in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		awaitRequests();
	}

	static RingDetailActivity detail(String rid) throws Exception {
		final RingDetailActivity d = open(RingDetailActivity.class, new Intent().putExtra("RID", rid));
		// Returns once loading is GONE, because the detail's buttons do nothing until the ring has
		// arrived.
		waitFor(() -> d.findViewById(R.id.loading).getVisibility() == View.GONE);
		return d;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** A pull-up that fails ends its spinner and keeps the rows; the next pull-up brings that page. */
	static void failedPullUp(Activity a, int id, String rows, String more) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(id);
		waitIds(v.getRefreshableView(), rows);
		offline = true;
		// Any spinner left over from the load is ended first, so the pull-up below starts a fresh
		// refresh.
		v.setRefreshing(false);
		pull(v, true);
		awaitRequests();
		offline = false;
		assertFalse(v.isRefreshing());
		// The list stays on screen: a failed pull-up must not swap it for the broken-network view
		// the way a failed first load does.
		assertTrue(v.isShown());
		assertEquals(rows, ids(v.getRefreshableView()));
		pull(v, true);
		waitIds(v.getRefreshableView(), more);
	}

	@Test
	public void ringListShowsTenAPageWithHeroLyricVotesAndNewestPagesByPullsAndOpensARing() throws Exception {
		heroCache();
		RingActivity a = open(RingActivity.class, new Intent());
		final ListView lv = list(a, R.id.lv_ring);
		waitIds(lv, "1 2 3 4 5 6 8 9 10 11");
		shadowOf(lv).populateItems();
		// Child indexes start after the header views, so first is ring 1's row and newest is the
		// seventh row, ring 8.
		final View first = lv.getChildAt(lv.getHeaderViewsCount()), newest = lv.getChildAt(lv.getHeaderViewsCount() + 6);
		// A row's texts are its praise count, hero name and lyric with line breaks removed; ring 1
		// shows 12 praises, as its detail screen does.
		assertEquals("[12, 铁壁, 山不动，我不动。]", texts(first).toString().replace("\n", ""));
		assertEquals("[6, 破军, 跟我冲！]", texts(newest).toString().replace("\n", ""));
		assertEquals(View.INVISIBLE, first.findViewById(R.id.newest).getVisibility());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.newest).getVisibility());
		final ImageView icon = (ImageView) first.findViewById(R.id.gviv_one);
		// Waits until the icon has changed from li_pic2 to the one loaded for the hero.
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.li_pic2);
		// a ring of a hero missing from the cache shows neither the name nor the icon of the row it reuses
		Ring_Bean lost = new Ring_Bean();
		lost.setHeroId("99");
		lost.setLyric("<p>无名</p>");
		lost.setDatetime("2024-05-01 10:00:00");
		// Passing first as the convertView checks that getView clears the hero name and puts back
		// li_pic2 instead of keeping ring 1's values; TestAdapter is checked the same way with a
		// new view.
		View reused = new RingListAdapter(a, Arrays.asList(lost), null).getView(0, first, lv);
		assertEquals("", ((TextView) reused.findViewById(R.id.heroname)).getText().toString());
		assertEquals(R.drawable.li_pic2, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("", ((TextView) new TestAdapter(a, Arrays.asList(lost), null).getView(0, null, lv).findViewById(R.id.heroname)).getText().toString());

		// A pull-up appends the next page (12, 13, 7); a pull-down then reloads only the first
		// ten.
		pull(a.findViewById(R.id.lv_ring), true);
		waitIds(lv, "1 2 3 4 5 6 8 9 10 11 12 13 7");
		pull(a.findViewById(R.id.lv_ring), false);
		waitIds(lv, "1 2 3 4 5 6 8 9 10 11");

		// The position is offset by the header count; the third ring's detail must show its hero
		// name.
		shadowOf(lv).performItemClick(lv.getHeaderViewsCount() + 2);
		RingDetailActivity d = next(a, RingDetailActivity.class);
		waitFor(() -> text(d, R.id.name_hero).equals("疾风"));
	}

	@Test
		public void searchListsMatchesAPageAtATimeAndNoMatchShowsTheTip() throws Exception {
		RingActivity a = open(RingActivity.class, new Intent());
		final ListView lv = list(a, R.id.lv_ring);
		waitIds(lv, "1 2 3 4 5 6 8 9 10 11");
		// This query matches every listed ring, so the first page looks the same and only the
		// pull-up shows whether search paging is used.
		search(a, "台词");
		waitIds(lv, "1 2 3 4 5 6 8 9 10 11");
		pull(a.findViewById(R.id.lv_ring), true);
		// the eleventh match, not the first page again nor unfiltered rings
		waitIds(lv, "1 2 3 4 5 6 8 9 10 11 12");
		search(a, "胜利");
		waitIds(lv, "7");
		// A pull-down after a search returns to the plain list, and the next pull-up pages that
		// plain list, not the search.
		pull(a.findViewById(R.id.lv_ring), false);
		waitIds(lv, "1 2 3 4 5 6 8 9 10 11");
		pull(a.findViewById(R.id.lv_ring), true);
		waitIds(lv, "1 2 3 4 5 6 8 9 10 11 12 13 7");
		search(a, "无此铃声");
		waitFor(() -> a.findViewById(R.id.tvTip).isShown());
		assertFalse(a.findViewById(R.id.lv_ring).isShown());
	}

	@Test
	public void firstLoadErrorsShowBrokenNetworkAndItsRefreshLoads() throws Exception {
		// The offline flag stays raised until rlBrokenNet shows; the retry then loads the first
		// page and swaps the list back in.
		steeredQueue();
		offline = true;
		RingActivity a = open(RingActivity.class, new Intent());
		waitFor(() -> a.findViewById(R.id.rlBrokenNet).isShown());
		assertFalse(a.findViewById(R.id.lv_ring).isShown());
		offline = false;
		click(a, R.id.tvRefresh);
		waitIds(list(a, R.id.lv_ring), "1 2 3 4 5 6 8 9 10 11");
		assertTrue(a.findViewById(R.id.lv_ring).isShown());
		assertFalse(a.findViewById(R.id.rlBrokenNet).isShown());

		offline = true;
		// The tag screen gets the same check of a failed first load followed by a retry.
		RingTagActivity t = open(RingTagActivity.class, new Intent().putExtra("NAME", "霸气"));
		waitFor(() -> t.findViewById(R.id.rlBrokenNet).isShown());
		offline = false;
		click(t, R.id.tvRefresh);
		waitIds(list(t, R.id.lv_ringtag), "1 4 5 7");
		assertFalse(t.findViewById(R.id.rlBrokenNet).isShown());
	}

	@Test
	public void ringDetailShowsTheRingAndPlaysPausesAndStopsUntilLeft() throws Exception {
		ActivityController<RingDetailActivity> c = Robolectric.buildActivity(RingDetailActivity.class, new Intent().putExtra("RID", "1")).setup();
		RingDetailActivity d = c.get();
		waitFor(() -> text(d, R.id.zan_num).length() > 0);
		assertEquals("[返回, 铁壁, 铁壁, 配音社出品, 标签：, 霸气, ，, 台词, 12, 人已赞, 山不动，我不动。, 停止, 下载, 分享]",
				texts(d.getWindow().getDecorView()).toString().replace("\n", ""));
		// The image names of play, pause, setting and favourite as the screen first shows them.
		assertEquals("[b_w_play, b_w_pause, music_an6, sc_icon1]", words(d.getWindow().getDecorView(), R.id.bofang, R.id.zanting, R.id.setting, R.id.shoucang).toString());
		click(d, R.id.bofang);
		// Playing shows the length from the media info provider, 10000 ms as 00:10.
		assertEquals("00:10", text(d, R.id.jieshu_time));
		assertTrue(d.mediaPlayer.isPlaying());
		assertTrue(d.findViewById(R.id.zanting).isShown());
		// Three seconds of main-looper time let the progress ticks move the start label to 00:03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> text(d, R.id.kaishi_time).equals("00:03"));
		click(d, R.id.zanting);
		assertFalse(d.mediaPlayer.isPlaying());
		assertTrue(d.findViewById(R.id.bofang).isShown());
		click(d, R.id.tingzhi);
		// Stop resets the position label to 00:00, and play still works afterwards.
		waitFor(() -> text(d, R.id.kaishi_time).equals("00:00"));
		click(d, R.id.bofang);
		assertTrue(d.mediaPlayer.isPlaying());
		click(d, R.id.ivback);
		assertTrue(d.isFinishing());
		// Back only marks the screen finishing; playback must be stopped once the lifecycle runs
		// through pause, stop and destroy.
		c.pause().stop().destroy();
		assertFalse(d.mediaPlayer.isPlaying());
	}

	@Test
	public void aFailedPullUpEndsItsSpinnerKeepsTheRowsAndTheNextPullUpBringsThatPage() throws Exception {
		steeredQueue();
		// Ring list: ten rows, then the retry brings 12, 13 and 7; the tag list then gets the same
		// check with one more ring.
		failedPullUp(open(RingActivity.class, new Intent()), R.id.lv_ring, "1 2 3 4 5 6 8 9 10 11", "1 2 3 4 5 6 8 9 10 11 12 13 7");
		failedPullUp(open(RingTagActivity.class, new Intent().putExtra("NAME", "台词")), R.id.lv_ringtag, "1 2 3 4 5 6 8 9 10 11",
				"1 2 3 4 5 6 8 9 10 11 12");
		login();
		// Eleven favourites are added one at a time, each waited for, so the favourite list has
		// one row more than a page and lists them newest first, ending with 1 after the retry.
		for (String r : "1 2 3 4 5 6 8 9 10 11 12".split(" ")) {
			DataConfig.addContextFavorite(r, "l", MainApplication.queue, new ImageView(RuntimeEnvironment.getApplication()), "1",
					RuntimeEnvironment.getApplication(), r);
			awaitRequests();
		}
		failedPullUp(open(MyRingActivity.class, new Intent()), R.id.lv_myring, "12 11 10 9 8 6 5 4 3 2", "12 11 10 9 8 6 5 4 3 2 1");
	}

	@Test
	public void eachPlayFreesTheLastPlayerAndAStreamThatFailsLeavesPlayAndStopWorking() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// players fail on wrong use as a phone's do
		ShadowMediaPlayer.setCreateListener((p, s) -> {
			players.add(p);
			s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		ActivityController<RingDetailActivity> c = Robolectric.buildActivity(RingDetailActivity.class, new Intent().putExtra("RID", "1")).setup();
		RingDetailActivity d = c.get();
		waitFor(() -> text(d, R.id.zan_num).length() > 0);
		click(d, R.id.bofang);
		click(d, R.id.zanting);
		click(d, R.id.bofang);
		// The second play tap creates a new player, and the first must already be released (END).
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		// the stream fails: play stays offered and stop does nothing
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://mp3.portal.example/ring/1.mp3"), new IOException("no network"));
		click(d, R.id.zanting);
		click(d, R.id.bofang);
		assertTrue(d.findViewById(R.id.bofang).isShown());
		click(d, R.id.tingzhi);
		c.pause().stop().destroy();
		// ticks still on their way after leaving read no freed player
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// One player was created for each of the three play taps, and every one must be released
		// after destroy.
		assertEquals(3, players.size());
		for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
	}

	@Test
	public void favouriteAndTagsBeforeTheDetailArrivesDoNothing() throws Exception {
		login();
		steeredQueue();
		// Logged in, but with the detail request failing, the favourite tap and both tag taps find
		// no ring and start no screen.
		offline = true;
		RingDetailActivity d = open(RingDetailActivity.class, new Intent().putExtra("RID", "1"));
		awaitRequests();
		click(d, R.id.shoucang);
		click(d, R.id.cate);
		click(d, R.id.cate2);
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void downloadThenSetAsRingtoneNotificationOrAlarmEachRingItsOwnFile() throws Exception {
		Media media = new Media();
		// The same Media instance is registered under both media authorities, so whichever one is
		// used sees one list of rows.
		ShadowContentResolver.registerProviderInternal("media", media);
		ShadowContentResolver.registerProviderInternal("0@media", media);
		RingDetailActivity d = detail("1");
		// Before any download, the setting button only shows a toast and opens no popup.
		click(d, R.id.setting);
		assertEquals("铃声未下载哦，请先下载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		click(d, R.id.down);
		// Download shows a dialog until the file is written; the single file must hold 4096 bytes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		File[] files = new File(DataConfig.FILE_PATH, "music").listFiles();
		assertEquals(1, files.length);
		assertEquals(4096, files[0].length());
		// A second tap finds the file and only shows a toast.
		click(d, R.id.down);
		assertEquals("文件已下载，可进行设置", ShadowToast.getTextOfLatestToast());

		// Popup row i maps to settings[i] and toasts[i]: ringtone, notification and alarm, in that
		// order.
		String[] settings = { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT };
		String[] toasts = { "设置电话铃声成功！", "设置短信铃声成功！", "设置闹钟铃声成功！" };
		for (int i = 0; i < 3; i++) {
			click(d, R.id.setting);
			View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			assertEquals("[设置电话铃声, 设置短信铃声, 设置闹钟铃声, 取消]", texts(pop).toString());
			((ViewGroup) pop.findViewById(R.id.comm_bottom_popwindow_layout)).getChildAt(i).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			// Each setting points at media id 1, so all three reuse the single row inserted for
			// this file path.
			assertTrue(Settings.System.getString(d.getContentResolver(), settings[i]).endsWith("media/1"));
		}
		assertEquals(1, media.rows.size());
		assertEquals(files[0].getAbsolutePath(), media.rows.get(0).getAsString("_data"));

		// another ring of the same hero is not taken as downloaded
		RingDetailActivity d7 = detail("7");
		click(d7, R.id.down);
		assertNotEquals("文件已下载，可进行设置", ShadowToast.getTextOfLatestToast());
		// The second ring of the same hero is written as a second file, not taken for the first
		// one.
		waitFor(() -> new File(DataConfig.FILE_PATH, "music").listFiles().length == 2);
	}

	@Test
	public void praiseCountsOnceAndShareSendsTheRing() throws Exception {
		RingDetailActivity d = detail("1");
		click(d, R.id.dianzan);
		// Praise raises 12 to 13 and shows the pressed icon; the second tap only toasts, and a
		// fresh detail still reads 13.
		waitFor(() -> text(d, R.id.zan_num).equals("13"));
		assertEquals(R.drawable.music_an1_pressed, shadowOf(((ImageView) d.findViewById(R.id.dianzan)).getDrawable()).getCreatedFromResId());
		click(d, R.id.dianzan);
		assertEquals("您已经点赞过!", ShadowToast.getTextOfLatestToast());
		assertEquals("13", text(detail("1"), R.id.zan_num));
		// praising ring 3 leaves build plan 3 unpraised
		RingDetailActivity d3 = detail("3");
		click(d3, R.id.dianzan);
		waitFor(() -> shadowOf(((ImageView) d3.findViewById(R.id.dianzan)).getDrawable()).getCreatedFromResId() == R.drawable.music_an1_pressed);
		// The build plan with the same id must keep its normal praise icon.
		ItemstrategyActivity plan = open(ItemstrategyActivity.class, new Intent().putExtra("flag", "show").putExtra("id", "3"));
		assertEquals(R.drawable.music_an1_normal, shadowOf(((ImageView) plan.findViewById(R.id.ivpraise)).getDrawable()).getCreatedFromResId());

		// Share starts a chooser wrapping a send intent whose text is the ring's title and mp3
		// url.
		click(d, R.id.fenxiang);
		Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("铁壁台词 http://mp3.portal.example/ring/1.mp3", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tagOpensRingsByTagAndTheirRowsOpenRings() throws Exception {
		RingDetailActivity d = detail("1");
		click(d, R.id.cate);
		RingTagActivity t = next(d, RingTagActivity.class);
		assertEquals("霸气", text(t, R.id.tvname));
		ListView lv = list(t, R.id.lv_ringtag);
		waitIds(lv, "1 4 5 7");
		// Header count plus 3 picks the fourth tagged ring, 7, whose second tag appears in cate2.
		shadowOf(lv).performItemClick(lv.getHeaderViewsCount() + 3);
		RingDetailActivity d7 = next(t, RingDetailActivity.class);
		waitFor(() -> text(d7, R.id.chupin).length() > 0);
		assertEquals("胜利", text(d7, R.id.cate2));
		// the tag page shows no share button; Back twice, ring 1 shares itself, not ring 7
		assertFalse(t.findViewById(R.id.ivfx).isShown());
		click(d, R.id.fenxiang);
		Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("铁壁台词 http://mp3.portal.example/ring/1.mp3", send.getStringExtra(Intent.EXTRA_TEXT));

		// a ring with one tag shows it alone
		RingDetailActivity d12 = detail("12");
		assertEquals("台词", text(d12, R.id.cate));
		// Both the second tag and the separator before it are empty.
		assertEquals("", text(d12, R.id.cate2) + text(d12, R.id.douhao));
		click(d12, R.id.cate);
		waitIds(list(next(d12, RingTagActivity.class), R.id.lv_ringtag), "1 2 3 4 5 6 8 9 10 11");

		// An unknown tag ends loading but leaves the list hidden.
		RingTagActivity none = open(RingTagActivity.class, new Intent().putExtra("NAME", "无此标签"));
		waitFor(() -> !none.findViewById(R.id.loading).isShown());
		assertFalse(none.findViewById(R.id.lv_ringtag).isShown());
	}

	@Test
	public void favouriteNeedsLoginAndMyRingsListThem() throws Exception {
		RingDetailActivity d = detail("3");
		// Logged out, favouriting sends the user to LoginActivity.
		click(d, R.id.shoucang);
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		login();
		MyFavoriteActivity hub = open(MyFavoriteActivity.class, new Intent());
		click(hub, R.id.rlring);
		MyRingActivity empty = next(hub, MyRingActivity.class);
		// Before any favourite, the user's ring list shows prompt instead of the list.
		waitFor(() -> empty.findViewById(R.id.prompt).isShown());
		assertFalse(empty.findViewById(R.id.lv_myring).isShown());

		// The same detail screen, now logged in, favourites ring 3 and fills its icon.
		click(d, R.id.shoucang);
		waitFor(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.sc_icon1a, shadowOf(((ImageView) d.findViewById(R.id.shoucang)).getDrawable()).getCreatedFromResId());
		click(hub, R.id.rlring);
		MyRingActivity mine = next(hub, MyRingActivity.class);
		ListView lv = list(mine, R.id.lv_myring);
		waitIds(lv, "3");
		shadowOf(lv).performItemClick(lv.getHeaderViewsCount());
		RingDetailActivity again = next(mine, RingDetailActivity.class);
		waitFor(() -> text(again, R.id.name_hero).equals("疾风"));
		awaitRequests();
		// Reopened from the favourite list, the detail shows the filled icon once its status
		// request has returned.
		assertEquals(R.drawable.sc_icon1a, shadowOf(((ImageView) again.findViewById(R.id.shoucang)).getDrawable()).getCreatedFromResId());
	}
}
