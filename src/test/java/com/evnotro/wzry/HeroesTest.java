/*
 * Robolectric tests, at the h1600dp qualifier, of the hero list, the hero detail screen with its
 * five pager tabs, and the favourite heroes list. Before each test the server state, the click
 * throttle in DataConfig and the network preference are reset. caches() lets the app fetch its
 * Hero, Item and Rune files and returns the hero array. A test can edit that array and store it
 * again with writeHeroes() to shape what the screens read. Private fields such as mediaPlayer,
 * imgurl, flags and page are set or read through ReflectionHelpers where no view exposes them.
 */
package com.evnotro.wzry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.JSONUtils;
import com.evnotro.wzry.util.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Heroes: the hero list, the hero detail page with its five tabs, my favourite heroes. */
@Config(qualifiers = "h1600dp")
public class HeroesTest extends AppTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void reset() {
		server.Server.resetState();
		// lastClick is static, so it outlives activities and tests; tests set it again before any
		// tap that must not be refused.
		ReflectionHelpers.setStaticField(DataConfig.class, "lastClick", 0L); // a tap 1 s after the last
		PreferencesUtils.putString(app(), "currentNetwork", "close"); // no pictures: icons are not checked
	}

	/** The cache files as the app fetches them (home tab, hero list), then "Hero" edited. */
	static JSONArray caches() throws Exception {
		// isdownData starts the downloads on the shared request queue; the wait covers all three
		// files because the detail tabs read items and runes as well as heroes.
		DataConfig.isdownData(MainApplication.queue, app());
		waitFor(() -> JSONUtils.isFileExist("Hero") && JSONUtils.isFileExist("Item") && JSONUtils.isFileExist("Rune"));
		// The hero list sits under "data", the same envelope writeHeroes writes back.
		return new JSONObject(JSONUtils.readJsonFile("Hero")).getJSONArray("data");
	}

	static void writeHeroes(String json) throws Exception {
		// json must be the text of a JSON array; it is wrapped in the {"data": ...} envelope
		// caches() reads, then stored under the name "Hero".
		JSONUtils.writeJSONObjectToSdCard(new JSONObject("{\"data\":" + json + "}"), "Hero");
	}

	static List<String> names(AdapterView<?> grid) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Hero_Bean h = (Hero_Bean) grid.getAdapter().getItem(i);
			// A null item stays null in the result, which is how placeholders for uncached heroes
			// show up in assertions.
			l.add(h == null ? null : h.getName());
		}
		return l;
	}

	static GridView grid(View root, int id) {
		// Unwraps the inner GridView from the pull-to-refresh wrapper.
		return ((PullToRefreshGridView) root.findViewById(id)).getRefreshableView();
	}

	static void pull(Activity a, boolean down) {
		// The inherited pull takes true for a pull-up, so the direction is inverted here.
		pull(a.findViewById(R.id.gv_one), !down);
		// Idling the main looper lets the refresh's posted work finish before the caller asserts.
		shadowOf(a.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens a hero the way the home tab does: extras "ID" and "NAME". */
	static HeroDetailAcitvity detail(String id, String name) {
		Bundle b = new Bundle();
		b.putString("ID", id);
		b.putString("NAME", name);
		return open(HeroDetailAcitvity.class, new Intent().putExtras(b));
	}

	/** The view of tab i once the pager has built it. */
	static View tab(final FragmentActivity d, final int i) throws Exception {
		// A one-element array lets the lambda hand out the fragment it found.
		final Fragment[] f = new Fragment[1];
		// The wait ends only once the fragment exists and its view has been created.
		waitFor(() -> (f[0] = d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)) != null
				&& f[0].getView() != null);
		return f[0].getView();
	}

	@Test
		public void heroListComesFromServerFiltersByCategoryAndNameAndOpensTappedHero() throws Exception {
		final HeroActivity a = open(HeroActivity.class, new Intent());
		final GridView g = grid(a.getWindow().getDecorView(), R.id.gv_one);
		// The server's list holds six heroes.
		waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == 6);
		// The fetched list was also written to the Hero file, with 铁壁 first.
		assertEquals("铁壁", new JSONObject(JSONUtils.readJsonFile("Hero")).getJSONArray("data").getJSONObject(0).getString("name"));
		((GridView) a.findViewById(R.id.gvitemcategory)).performItemClick(null, 5, 5); // mage
		// Category index 5 leaves only 星火.
		waitFor(() -> g.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("星火"), names(g));
		EditText search = (EditText) a.findViewById(R.id.search_input);
		search.setText("长");
		// The search runs on an Enter key event, not on typing.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(Arrays.asList("长弓"), names(g));
		assertFalse(a.findViewById(R.id.tvTip).isShown());
		search.setText("无名");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// A name that matches no hero empties the grid and shows the tip.
		assertEquals(0, g.getAdapter().getCount());
		assertEquals("没有找到该英雄", text(a.getWindow().getDecorView(), R.id.tvTip));
		assertTrue(a.findViewById(R.id.tvTip).isShown());
		// a pull-down reloads the search's empty result, and 全部 shows every hero again
		pull(a, true);
		assertEquals(0, g.getAdapter().getCount());
		assertTrue(a.findViewById(R.id.tvTip).isShown());
		((GridView) a.findViewById(R.id.gvitemcategory)).performItemClick(null, 0, 0);
		waitFor(() -> g.getAdapter().getCount() == 6);
		assertFalse(a.findViewById(R.id.tvTip).isShown());
		// Position 1 is 破军; its id and name travel as the extras "ID" and "NAME".
		g.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(HeroDetailAcitvity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("ID"));
		assertEquals("破军", open.getStringExtra("NAME"));
	}

	@Test
	public void heroFileYoungerThanADayIsShownPageByPageAnOlderOneIsFetchedAgain() throws Exception {
		JSONArray seed = caches(), many = new JSONArray();
		for (int i = 0; i < 45; i++) {
			// 45 copies of the six seed heroes, with ids 100 to 144 and names 英雄0 to 英雄44; copy i
			// takes seed i % 6's category.
			many.put(new JSONObject(seed.getJSONObject(i % 6).toString()).put("heroId", "" + (100 + i)).put("name", "英雄" + i));
		}
		writeHeroes(many.toString());
		final HeroActivity a = open(HeroActivity.class, new Intent());
		final GridView g = grid(a.getWindow().getDecorView(), R.id.gv_one);
		waitFor(() -> g.getAdapter() != null);
		// A file younger than a day is read without fetching and shown 20 at a time.
		assertEquals(20, g.getAdapter().getCount());
		assertEquals("英雄19", names(g).get(19));
		pull(a, false);
		// A pull-up appends the next 20.
		assertEquals(40, g.getAdapter().getCount());
		pull(a, true);
		// A pull-down goes back to the first 20.
		assertEquals(20, g.getAdapter().getCount());
		// a category, then a search: pull-up and pull-down page the list shown
		((GridView) a.findViewById(R.id.gvitemcategory)).performItemClick(null, 1, 1); // tank
		// Seed 0 is the tank, so the tanks are the copies with i % 6 == 0 (0, 6, …, 42), eight
		// heroes, fewer than a page, so paging leaves them unchanged.
		List<String> tanks = Arrays.asList("英雄0", "英雄6", "英雄12", "英雄18", "英雄24", "英雄30", "英雄36", "英雄42");
		waitFor(() -> names(g).equals(tanks));
		pull(a, false);
		assertEquals(tanks, names(g));
		pull(a, true);
		assertEquals(tanks, names(g));
		EditText search = (EditText) a.findViewById(R.id.search_input);
		search.setText("英雄1");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// 11 matches: 英雄1 and 英雄10 to 英雄19. 英雄1 is not a tank, so the search covers every hero,
		// not just the selected category.
		assertEquals(11, g.getAdapter().getCount());
		pull(a, false);
		assertEquals(11, g.getAdapter().getCount());
		pull(a, true);
		assertEquals(11, g.getAdapter().getCount());
		// a day and an hour later the server's list replaces the file
		File file = new File(app().getFilesDir(), "Hero");
		// 25 × 3600 × 1000 = 90,000,000 ms, a day and an hour; the L keeps the product a long.
		assertTrue(file.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
		final HeroActivity b = open(HeroActivity.class, new Intent());
		final GridView h = grid(b.getWindow().getDecorView(), R.id.gv_one);
		waitFor(() -> h.getAdapter() != null && h.getAdapter().getCount() == 6);
		assertEquals("铁壁", names(h).get(0));
		// The fetched six-hero list overwrote the 45-hero file.
		assertEquals(6, new JSONObject(JSONUtils.readJsonFile("Hero")).getJSONArray("data").length());
	}

	@Test
	public void heroDetailShowsHeaderAndItsFiveTabs() throws Exception {
		caches();
		HeroDetailAcitvity d = detail("1", "铁壁");
		View root = d.getWindow().getDecorView();
		assertTrue(texts(root).containsAll(Arrays.asList("铁壁", "不动之山", "坦克", "TANK", "新手推荐", "13888", "588",
				"介绍", "技能", "出装", "技巧", "攻略")));
		// A hero with a price hides the how-to-get label.
		assertFalse(root.findViewById(R.id.xianshi).isShown());
		View intro = tab(d, 0);
		assertTrue(text(intro, R.id.iv_context).startsWith("铁壁，人称不动之山"));
		assertEquals("近程", text(intro, R.id.tv_fanweinum));
		assertEquals("12%", text(intro, R.id.tv_jiannum));
		assertEquals(5, ((ProgressBar) intro.findViewById(R.id.pb_one)).getProgress());
		assertTrue(texts(tab(d, 1)).containsAll(Arrays.asList("铁壁·被动", "被动造成伤害并附带效果。", "冷却6秒", "铁壁·一技能")));
		final View eq = tab(d, 2);
		waitFor(() -> texts(eq).contains("主流出装"));
		assertTrue(texts(eq).containsAll(Arrays.asList("贪婪X10", "破晓长刀", "防护", "适合铁壁的打法。")));
		final View tips = tab(d, 3);
		waitFor(() -> texts(tips).contains("最佳搭档"));
		assertTrue(text(tips, R.id.tv_strick_con).startsWith("铁壁的要点：先手控制，注意走位。"));
		assertTrue(texts(tips).containsAll(Arrays.asList("最佳搭档", "与队友配合更强。", "压制英雄", "被压制英雄")));
		// Partners 2 and 5 resolve through the cached list to 破军 and 长弓.
		assertEquals(Arrays.asList("破军", "长弓"), names(grid(tips, R.id.gvHero)));
		final View guides = tab(d, 4);
		waitFor(() -> texts(guides).contains("铁壁出装攻略（全文）"));
		assertTrue(texts(guides).contains("铁壁教学视频（全文）"));
		android.widget.ListView lv = (android.widget.ListView) ((PullToRefreshBase<?>) guides.findViewById(R.id.lv_strategy)).getRefreshableView();
		// Item position 2 of the guides list opens X5VideoArticleActivity with aid 9, passed as an
		// int extra.
		lv.performItemClick(null, 2, 2);
		Intent article = shadowOf(app()).getNextStartedActivity();
		assertEquals(X5VideoArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(9, article.getIntExtra("aid", 0));
		// a hero with no price shows how to get it; the mage's icon and label
		HeroDetailAcitvity mage = detail("4", "星火");
		View m = mage.getWindow().getDecorView();
		// Hero 4 has no price: the label shows how to get it and the coin row is hidden.
		assertEquals("登录七天赠送", text(m, R.id.xianshi));
		assertTrue(m.findViewById(R.id.xianshi).isShown());
		assertFalse(m.findViewById(R.id.rl_jinbi).isShown());
		assertEquals("法师", text(m, R.id.tv_category));
		// The mage's category icon is hero_tub6.
		assertEquals(R.drawable.hero_tub6, shadowOf(m.findViewById(R.id.iv_category).getBackground()).getCreatedFromResId());
	}

	@Test
	public void buildRowsShowTheirOwnRunesItemsAndCounts() throws Exception {
		// the second plan has four runes, one of them shared with the first plan at another count
		// 破军's second plan has no spell
		writeHeroes(caches().toString().replace("\"102,10|", "\"101,5|102,5|").replace("\"spell\":\"4\",\"detail\":\"适合破军", "\"detail\":\"适合破军"));
		// With the preference at "all" icons load, so the rows redraw as images arrive.
		PreferencesUtils.putString(app(), "currentNetwork", "all");
		final View eq = tab(detail("1", "铁壁"), 2);
		waitFor(() -> texts(eq).contains("备选出装"));
		android.widget.ListView lv = (android.widget.ListView) eq.findViewById(R.id.lv_eq);
		final View first = lv.getChildAt(0), second = lv.getChildAt(1);
		// the rows redraw as their icons arrive
		waitFor(() -> ((ImageView) second.findViewById(R.id.gv_rune).findViewById(R.id.image)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		// One more second on the main looper lets any remaining redraws run before the texts are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// Rune 101 (贪婪) is X10 in the first plan and X5 in the second; each row must keep its own
		// count.
		assertEquals(Arrays.asList("贪婪X10", "鹰眼X10", "红月X10"), texts(first.findViewById(R.id.gv_rune)));
		assertEquals(Arrays.asList("贪婪X5", "轮回X5", "心眼X10", "祸源X10"), texts(second.findViewById(R.id.gv_rune)));
		assertEquals("破晓长刀", texts(first.findViewById(R.id.gv_ep)).get(0));
		assertEquals("布甲", texts(second.findViewById(R.id.gv_ep)).get(0));
		assertEquals("防护", text(first, R.id.tvskill));
		assertEquals("干扰", text(second, R.id.tvskill));
		// the first row drawn again keeps its own count
		GridView runes = (GridView) first.findViewById(R.id.gv_rune);
		// A freshly built cell still shows X10, not the second plan's X5 for the same rune.
		assertEquals("贪婪X10", text(runes.getAdapter().getView(0, null, runes), R.id.title));
		final View eq2 = tab(detail("2", "破军"), 2);
		waitFor(() -> texts(eq2).contains("备选出装"));
		View noSpell = ((android.widget.ListView) eq2.findViewById(R.id.lv_eq)).getChildAt(1);
		// Without a spell the skill label is empty and the icon falls back to pic_bg5b.
		assertEquals("", text(noSpell, R.id.tvskill));
		assertEquals(R.drawable.pic_bg5b, shadowOf(((ImageView) noSpell.findViewById(R.id.iv_ten)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void heroMissingFromTheCacheKeepsItsPlaceAsAPlaceholder() throws Exception {
		JSONArray heroes = caches();
		heroes.remove(4); // 长弓 (5), added on the server after the file was written
		writeHeroes(heroes.toString());
		GridView partners = grid(tab(detail("1", "铁壁"), 3), R.id.gvHero);
		// The missing partner keeps its slot as null instead of being dropped.
		assertEquals(Arrays.asList("破军", null), names(partners));
		ImageView cell = (ImageView) partners.getAdapter().getView(1, null, partners).findViewById(R.id.image);
		// The null slot draws li_pic2.
		assertEquals(R.drawable.li_pic2, shadowOf(cell.getDrawable()).getCreatedFromResId());
		login();
		for (String id : new String[]{"5", "3"}) {
			// Favourites 5 and then 3 for user 1 are added directly on the server.
			new java.net.URL("http://content.portal.example/plus/app/wzry.php?type=strategy&flag=addfav&from=h&uid=1&id=" + id).openStream().close();
		}
		MyHeroActivity my = open(MyHeroActivity.class, new Intent());
		final GridView g = grid(my.getWindow().getDecorView(), R.id.myhero);
		waitFor(() -> g.getAdapter() != null);
		// My heroes keep the favourite order: the uncached hero 5 as null, then 疾风 (3).
		assertEquals(Arrays.asList(null, "疾风"), names(g));
		// the placeholder opens nothing; the hero beside it opens
		g.performItemClick(null, 0, 0);
		assertNull(shadowOf(my).getNextStartedActivity());
		g.performItemClick(null, 1, 1);
		assertEquals("3", shadowOf(my).getNextStartedActivity().getStringExtra("ID"));
	}

	@Test
	public void favouriteNeedsLoginThenTogglesOnServerAndListsInMyHeroes() throws Exception {
		caches();
		HeroDetailAcitvity d = detail("1", "铁壁");
		d.findViewById(R.id.iv_biao).performClick();
		// Logged out, the star opens login.
		next(d, LoginActivity.class);
		login();
		d.findViewById(R.id.iv_biao).performClick();
		waitFor(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		ImageView star = (ImageView) d.findViewById(R.id.iv_biao);
		// A favourited hero's star uses sc_icon1a.
		assertEquals(R.drawable.sc_icon1a, shadowOf(star.getDrawable()).getCreatedFromResId());
		// the favourites hub names it and opens my heroes
		final MyFavoriteActivity hub = open(MyFavoriteActivity.class, new Intent());
		// The hub names the favourite hero once its data loads.
		waitFor(() -> "铁壁".equals(text(hub.getWindow().getDecorView(), R.id.tvheromsg)));
		hub.findViewById(R.id.rlhero).performClick();
		MyHeroActivity my = next(hub, MyHeroActivity.class);
		final GridView g = grid(my.getWindow().getDecorView(), R.id.myhero);
		waitFor(() -> g.getAdapter() != null);
		assertEquals(Arrays.asList("铁壁"), names(g));
		g.performItemClick(null, 0, 0);
		HeroDetailAcitvity again = next(my, HeroDetailAcitvity.class);
		assertEquals("铁壁", text(again.getWindow().getDecorView(), R.id.tvname));
		// Without this reset, the taps since the last one could fall inside the throttle and be
		// refused.
		ReflectionHelpers.setStaticField(DataConfig.class, "lastClick", 0L);
		again.findViewById(R.id.iv_biao).performClick();
		waitFor(() -> "已取消收藏!".equals(ShadowToast.getTextOfLatestToast()));
		final MyHeroActivity none = open(MyHeroActivity.class, new Intent());
		waitFor(() -> none.findViewById(R.id.prompt).isShown());
		// With no favourites left, the prompt replaces the grid.
		assertFalse(none.findViewById(R.id.myhero).isShown());
	}

	@Test
	public void themeMusicTogglesAndStopsWhenThePageCloses() throws Exception {
		caches();
		// MediaInfo(60000, 0) describes a 60-second clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://mp3.portal.example/ring/1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Bundle b = new Bundle();
		b.putString("ID", "1");
		// Built with only the "ID" extra, through a controller, so the test can later drive pause,
		// stop and destroy.
		ActivityController<HeroDetailAcitvity> page = Robolectric.buildActivity(HeroDetailAcitvity.class, new Intent().putExtras(b)).setup();
		HeroDetailAcitvity d = page.get();
		d.findViewById(R.id.music).performClick();
		MediaPlayer player = ReflectionHelpers.getField(d, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState()); // not on the main thread
		shadowOf(d.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		// lastClick at the current time makes the next tap count as too soon.
		ReflectionHelpers.setStaticField(DataConfig.class, "lastClick", System.currentTimeMillis());
		d.findViewById(R.id.music).performClick(); // too soon
		assertEquals("休息下^_^，再点击呗！", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isPlaying());
		ReflectionHelpers.setStaticField(DataConfig.class, "lastClick", 0L);
		d.findViewById(R.id.music).performClick();
		// A tap while playing stops the player and drops it.
		assertNull(ReflectionHelpers.getField(d, "mediaPlayer"));
		ReflectionHelpers.setStaticField(DataConfig.class, "lastClick", 0L);
		d.findViewById(R.id.music).performClick();
		player = ReflectionHelpers.getField(d, "mediaPlayer");
		shadowOf(d.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		d.findViewById(R.id.ivback).performClick();
		assertTrue(d.isFinishing());
		page.pause().stop().destroy();
		// Destroying the activity releases the player, so its state reaches END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// a link that can't be opened, or a stream that fails while preparing, leaves no player behind
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://mp3.portal.example/ring/2.mp3"), new java.io.IOException("unreachable"));
		// Hero 3's clip is playable, so the failure comes later, from the error listener.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://mp3.portal.example/ring/3.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		HeroDetailAcitvity broken = detail("2", "破军");
		ReflectionHelpers.setStaticField(DataConfig.class, "lastClick", 0L);
		broken.findViewById(R.id.music).performClick();
		// The data source throws on this tap, and no player is kept.
		assertNull(ReflectionHelpers.getField(broken, "mediaPlayer"));
		HeroDetailAcitvity cut = detail("3", "疾风");
		ReflectionHelpers.setStaticField(DataConfig.class, "lastClick", 0L);
		cut.findViewById(R.id.music).performClick();
		player = ReflectionHelpers.getField(cut, "mediaPlayer");
		// An error while preparing releases the player and clears the field.
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertNull(ReflectionHelpers.getField(cut, "mediaPlayer"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void heroVideoAsksFirstOffWifiAndShareSendsTheAppLink() throws Exception {
		caches();
		HeroDetailAcitvity d = detail("1", "铁壁");
		View play = tab(d, 0).findViewById(R.id.imageView_bo);
		play.performClick();
		// Off wifi, play asks first.
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.getWindow().findViewById(R.id.tvcancel).performClick();
		assertFalse(ask.isShowing());
		// Cancel closes the dialog and starts nothing.
		assertNull(shadowOf(d).getNextStartedActivity());
		play.performClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tvsave).performClick();
		PLVideoViewActivity video = next(d, PLVideoViewActivity.class);
		assertEquals("http://www.portal.example/video/hero1.mp4", video.getIntent().getStringExtra("videoPath"));
		// newInstance(detailed state, type, subtype, available, state) makes an available wifi
		// connection the active network.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		play.performClick();
		// On wifi the video starts with no dialog.
		assertEquals(PLVideoViewActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// a guide opened from the 攻略 tab, then Back: 分享 still sends the hero page
		final View guides = tab(d, 4);
		waitFor(() -> texts(guides).contains("铁壁教学视频（全文）"));
		HomeTest.rows(guides, R.id.lv_strategy).performItemClick(null, 2, 2);
		// The guide page is opened and finished at once; it must not change what share sends.
		open(X5VideoArticleActivity.class, shadowOf(app()).getNextStartedActivity()).finish();
		d.findViewById(R.id.ivfx).performClick();
		Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// ACTION_CHOOSER wraps the actual send intent in EXTRA_INTENT.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.portal.example/app/taglist/portalapp.php?v=wzry"));
	}

	@Test
	public void guidesPullUpThatFailsEndsItsSpinnerAndStepsItsPageBack() throws Exception {
		caches();
		HeroDetailAcitvity d = detail("1", "铁壁");
		final View guides = tab(d, 4);
		waitFor(() -> texts(guides).contains("铁壁出装攻略（全文）"));
		Fragment f = d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":4");
		ReflectionHelpers.setField(f, "flags", "fav"); // favourites of no user: the server answers 404
		HomeTest.pull(guides, R.id.lv_strategy, true);
		final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) guides.findViewById(R.id.lv_strategy);
		// The failed pull-up must still end its refreshing state.
		waitFor(() -> !ptr.isRefreshing());
		// page is 0 again, so the next pull-up asks for the same page instead of skipping one.
		assertEquals(0, (int) ReflectionHelpers.getField(f, "page"));
	}

	@Test
	public void olderTipsTabAndTalentGridFillTheSlotsTheyHave() throws Exception {
		caches();
		HeroDetailAcitvity d = detail("1", "铁壁");
		// 铁壁: partners "2,5", one hero it presses ("3"), one that presses it ("4")
		com.evnotro.wzry.fragment.TrickFragment tips = new com.evnotro.wzry.fragment.TrickFragment();
		Bundle b = new Bundle();
		// Built directly with hero 1's cached Hero_Bean under "HeroBean", bypassing the pager.
		b.putSerializable("HeroBean", DataConfig.getHeroFromCache().get("1"));
		tips.setArguments(b);
		d.getSupportFragmentManager().beginTransaction().add(tips, "tips").commit();
		// Runs the commit now, so getView is ready on the next line.
		d.getSupportFragmentManager().executePendingTransactions();
		View v = tips.getView();
		// Ids 2 and 5 fill both tv_suppress slots, while the single ids fill only the first of
		// tv_pinned and tv_partner, leaving each second slot empty.
		assertEquals(Arrays.asList("破军", "长弓", "疾风", "", "星火", ""), Arrays.asList(text(v, R.id.tv_suppress), text(v, R.id.tv_suppress1),
				text(v, R.id.tv_pinned), text(v, R.id.tv_pinned1), text(v, R.id.tv_partner), text(v, R.id.tv_partner1)));
		// each talent cell shows its own rune of the plan
		com.evnotro.wzry.adapter.TalentGridViewAdapter talents = new com.evnotro.wzry.adapter.TalentGridViewAdapter(d,
				com.evnotro.wzry.Entity.Hero_Tactics.objectFromData("{\"rune\":\"101,10|201,5\"}"));
		// Two empty entries give two cells; cell i shows rune i of "101,10|201,5", so cell 1 is
		// rune 201 with count 5.
		talents.setData(Arrays.asList(new com.evnotro.wzry.Entity.Talent_Skill(), new com.evnotro.wzry.Entity.Talent_Skill()));
		GridView grid = new GridView(d);
		View cell = talents.getView(1, null, grid);
		assertEquals(Arrays.asList("鹰眼", "5"), Arrays.asList(text(cell, R.id.tv_yincang), text(cell, R.id.tv_funum_one)));
		assertEquals("贪婪", text(talents.getView(0, null, grid), R.id.tv_yincang));
	}
}
