package com.evnotro.wzry.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.Entity.MyAddress;
import com.evnotro.wzry.Entity.TacticsBean;
import com.evnotro.wzry.R;
import com.evnotro.wzry.db.DatabaseHelper;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.JSONUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request URLs, response parsers, cache readers and the favourite/praise helpers. Content URLs are
 * CONTENT_URL + "type=..&flag=.." plus parameters, db URLs MyAddress.SERVER_DB_URL + "type=..".
 * Parsers call the callback on the calling thread with {list}, or errorBackcall when the reply
 * cannot be read.
 */
public class DataConfig {

	private static final String CONTENT_URL = "http://content.portal.example/plus/app/wzry.php?";
	/** News sub-tabs in hint order: news, press, strategy. */
	public static final String[] SERVER_NEWS_FLAG = { "news", "press", "strategy" };
	public static final String[] SERVER_VIDEO_FLAG = { "video" };
	public static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/wzry/";
	public static final String DATABASE = "wzry.db";
	/** Labels of the AttributeData keys. */
	public static final String AttributeJSONS = "{\"attack_damage\":\"物理攻击\",\"armor_penetration\":\"物理穿透\","
			+ "\"attack_speed\":\"攻击速度\",\"critical_strike_chance\":\"暴击几率\",\"critical_damage\":\"暴击效果\","
			+ "\"life_steal\":\"物理吸血\",\"ability_power\":\"法术攻击\",\"magic_penetration\":\"法术穿透\","
			+ "\"mana\":\"最大法力\",\"mana_regen\":\"每5秒回蓝\",\"cooldown_reduction\":\"冷却缩减\","
			+ "\"spell_vamp\":\"法术吸血\",\"health\":\"最大生命\",\"armor\":\"物理防御\",\"magic_resist\":\"法术防御\","
			+ "\"health_regen\":\"每5秒回血\",\"movement_speed\":\"移动速度\"}";

	private static final Gson GSON = new Gson();
	private static long lastClick = -1000;

	private static String contentUrl(String type, String flag) {
		return CONTENT_URL + "type=" + type + "&flag=" + flag;
	}

	/** null and "null" (no user, no keyword) become "". */
	private static String orEmpty(String v) {
		return v == null || v.equals("null") ? "" : v;
	}

	public static String getUrl(String type, String flag, int page) {
		return contentUrl(type, flag) + "&p=" + page;
	}

	/** keyword comes URL-encoded from the callers. */
	public static String getSearchListUrl(String type, String flag, String keyword, int page) {
		return getUrl(type, flag, page) + "&q=" + orEmpty(keyword);
	}

	public static String getNewsByTagUrl(String type, String flag, String tag, int page) {
		return getUrl(type, flag, page) + "&tag=" + tag;
	}

	public static String getFavNewsListUrl(String type, String flag, String uid, int page) {
		return contentUrl(type, flag) + "&uid=" + orEmpty(uid) + "&p=" + page;
	}

	public static String getFavHRListUrl(String type, String flag, String uid, String from, int page) {
		return contentUrl(type, flag) + "&from=" + from + "&uid=" + orEmpty(uid) + "&p=" + page;
	}

	public static String getMessageUrl(String type, String flag, String uid, int from, int page) {
		return contentUrl(type, flag) + "&uid=" + orEmpty(uid) + "&from=" + from + "&p=" + page;
	}

	public static String getStrategyUrl(String type, String flag) {
		return contentUrl(type, flag);
	}

	/** The callers append "&page=". */
	public static String getStrageListUrl(String type, String flag, String uid, int from, String keyword) {
		return contentUrl(type, flag) + "&uid=" + orEmpty(uid) + "&from=" + from + "&q=" + orEmpty(keyword);
	}

	public static String getStrageDetailUrl(String type, String flag, String id) {
		return contentUrl(type, flag) + "&id=" + id;
	}

	public static String getRunePlanById(String type, String flag, String id) {
		return getStrageDetailUrl(type, flag, id);
	}

	public static String getGiftLitUrl(String flag, int page, String uid) {
		return contentUrl("gift", flag) + "&p=" + page + "&uid=" + orEmpty(uid);
	}

	public static String getGiftDetailUrl(String flag, String id, String uid) {
		return contentUrl("gift", flag) + "&id=" + id + "&uid=" + orEmpty(uid);
	}

	public static String getGiftCardUrl(String flag, String id, String token) {
		return contentUrl("gift", flag) + "&id=" + id + "&token=" + token;
	}

	public static String getDbUrl(String type, String tag, int num) {
		return MyAddress.SERVER_DB_URL + "type=" + type + "&n=" + num + "&t=" + tag;
	}

	public static String getDbRingUrl(String type, String num, String id) {
		return MyAddress.SERVER_DB_URL + "type=" + type + "&n=" + num + "&id=" + id;
	}

	private static <T> List<T> list(JSONObject rs, String key, Class<T> cls) throws JSONException {
		List<T> l = new ArrayList<T>();
		JSONArray a = rs.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			l.add(GSON.fromJson(a.get(i).toString(), cls));
		}
		return l;
	}

	private static void back(GetDataBackcall cb, JSONObject rs, String key, Class<?> cls) {
		List<?> l;
		try {
			l = list(rs, key, cls);
		} catch (Exception e) {
			cb.errorBackcall(e);
			return;
		}
		cb.backcall(new Object[] { l });
	}

	/** News rows of "data". */
	public static void getListData(GetDataBackcall cb, JSONObject rs) {
		back(cb, rs, "data", NewsListData.class);
	}

	public static List<NewsListData> getSlideData(JSONObject rs) {
		try {
			return list(rs, "data", NewsListData.class);
		} catch (Exception e) {
			return new ArrayList<NewsListData>();
		}
	}

	public static void getMessageList(GetDataBackcall cb, JSONObject rs) {
		back(cb, rs, "data", MessageListData.class);
	}

	public static void getStragegyListData(GetDataBackcall cb, JSONObject rs) {
		back(cb, rs, "data", StrategyListData.class);
	}

	public static void getGiftListData(GetDataBackcall cb, JSONObject rs) {
		back(cb, rs, "result", GiftListData.class);
	}

	public static void getMyGiftListData(GetDataBackcall cb, JSONObject rs) {
		back(cb, rs, "result", MyGiftData.class);
	}

	/** The runes of "data" whose color equals color. */
	public static void getRuneData(GetDataBackcall cb, JSONObject rs, String color) {
		List<RuneListData> l = new ArrayList<RuneListData>();
		try {
			for (RuneListData r : list(rs, "data", RuneListData.class)) {
				if (color.equals(r.getColor())) {
					l.add(r);
				}
			}
		} catch (Exception e) {
			cb.errorBackcall(e);
			return;
		}
		cb.backcall(new Object[] { l });
	}

	/** Fetches the "Hero", "Item" and "Rune" cache files that do not exist yet. */
	public static void isdownData(RequestQueue queue, Context context) {
		String[] files = { "Hero", "Item", "Rune" }, types = { "heros", "item", "rune" };
		for (int i = 0; i < 3; i++) {
			if (!JSONUtils.isFileExist(files[i])) {
				final String file = files[i];
				queue.add(new CharsetJsonRequest(getDbUrl(types[i], "", i == 0 ? 0 : 31), null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								JSONUtils.writeJSONObjectToSdCard(response, file);
							}
						}, null));
			}
		}
	}

	/** The "data" rows of a cache file; empty when it is missing or unreadable. */
	private static <T> List<T> cache(String file, Class<T> cls) {
		try {
			return list(new JSONObject(JSONUtils.readJsonFile(file)), "data", cls);
		} catch (Exception e) {
			return new ArrayList<T>();
		}
	}

	public static List<Hero_Bean> getHeroListFromCache() {
		return cache("Hero", Hero_Bean.class);
	}

	public static HashMap<String, Hero_Bean> getHeroFromCache() {
		HashMap<String, Hero_Bean> m = new HashMap<String, Hero_Bean>();
		for (Hero_Bean h : getHeroListFromCache()) {
			m.put(h.getHeroId(), h);
		}
		return m;
	}

	public static Hero_Bean getHeroFromCacheById(String heroId) {
		return getHeroFromCache().get(heroId);
	}

	public static List<ItemListData> getItemListFromCache() {
		return cache("Item", ItemListData.class);
	}

	public static HashMap<String, ItemListData> getItemByIdFromCache() {
		HashMap<String, ItemListData> m = new HashMap<String, ItemListData>();
		for (ItemListData d : getItemListFromCache()) {
			m.put(d.getItemId(), d);
		}
		return m;
	}

	/**
	 * heroId -> {item ids joined by "|", their icons joined by "|"}, from the hero's default tactic;
	 * always six fields, "" for a free slot.
	 */
	public static HashMap<String, String[]> getHeroItemFromCache() {
		HashMap<String, String[]> m = new HashMap<String, String[]>();
		HashMap<String, ItemListData> items = getItemByIdFromCache();
		for (Hero_Bean h : getHeroListFromCache()) {
			for (TacticsBean t : h.getTactics()) {
				if (t.getDefaultX().contains("1")) {
					String[] ids = Arrays.copyOf((t.getItem() + ",,,,,,").split(",", -1), 6);
					String[] icons = new String[ids.length];
					for (int i = 0; i < ids.length; i++) {
						icons[i] = items.containsKey(ids[i]) ? items.get(ids[i]).getIcon() : "";
					}
					m.put(h.getHeroId(), new String[] { TextUtils.join("|", ids), TextUtils.join("|", icons) });
				}
			}
		}
		return m;
	}

	public static HashMap<String, RuneListData> getRuneFromCache() {
		HashMap<String, RuneListData> m = new HashMap<String, RuneListData>();
		for (RuneListData r : cache("Rune", RuneListData.class)) {
			m.put(r.getRuneId(), r);
		}
		return m;
	}

	private static String label(String json, String key, String def) {
		try {
			return new JSONObject(json).optString(key, def);
		} catch (JSONException e) {
			return def;
		}
	}

	public static String getAttr(String key) {
		return label(AttributeJSONS, key, key);
	}

	/** Unit code "1" is a percentage, anything else a plain number. */
	public static String getUnit(String unit) {
		return "1".equals(unit) ? "%" : "";
	}

	public static String getEffeType(String type) {
		return label("{\"passive\":\"被动\",\"active\":\"主动\",\"aura\":\"光环\"}", type, type);
	}

	/** True when the tap is allowed, i.e. at least 1 s after the last allowed one. */
	public static boolean isClickAllowed() {
		long now = System.currentTimeMillis();
		if (now - lastClick < 1000) {
			return false;
		}
		lastClick = now;
		return true;
	}

	/** Sets iv from the reply's favourite status; with a context it also toasts it. */
	private static Response.Listener<JSONObject> favListener(final ImageView iv, final Context context) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					boolean fav = response.getJSONObject("data").getString("status").contains("1");
					iv.setImageResource(fav ? R.drawable.sc_icon1a : R.drawable.sc_icon1);
					if (context != null) {
						Toast.makeText(context, fav ? "收藏成功!" : "已取消收藏!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	public static void showFavoriteStatus(String id, String type, RequestQueue queue, String uid, ImageView iv) {
		queue.add(new CharsetJsonRequest(contentUrl("strategy", "isfav") + "&from=" + type + "&uid=" + orEmpty(uid) + "&id=" + id,
				null, favListener(iv, null), null));
	}

	/** Toggles the favourite (type, id) of uid. */
	public static void addContextFavorite(String id, String type, RequestQueue queue, ImageView iv, String uid,
			Context context, String title) {
		queue.add(new CharsetJsonRequest(contentUrl("strategy", "addfav") + "&from=" + type + "&uid=" + orEmpty(uid) + "&id=" + id
				+ "&title=" + Uri.encode(title), null, favListener(iv, context), null));
	}

	private static SQLiteDatabase db(Context context) {
		return new DatabaseHelper(context, DATABASE, null, 1).getWritableDatabase();
	}

	/** Whether (id, type) is recorded in wzry_clicks. */
	public static boolean showContextClickStatus(Context context, String id, String type) {
		Cursor c = db(context).rawQuery("select id from wzry_clicks where id=? and type=?", new String[] { id, type });
		boolean r = c.moveToFirst();
		c.close();
		return r;
	}

	/**
	 * Votes for plan rid (from "0" rune, "1" item). On success shows the new count, records
	 * (rid, from) in wzry_clicks and switches the icon.
	 */
	public static void addContextPraise(final String rid, final String from, RequestQueue queue, final ImageView iv,
			final TextView tv, final Context context) {
		queue.add(new CharsetJsonRequest(MyAddress.SERVER_DB_URL + "type=vote&c=" + from + "&id=" + rid, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONObject obj = response.getJSONObject("data");
							if (obj.getString("status").contains("1")) {
								tv.setText(obj.getString("clicks"));
								ContentValues values = new ContentValues();
								values.put("id", rid);
								values.put("type", from);
								db(context).insert("wzry_clicks", null, values);
								iv.setImageResource(R.drawable.music_an1_pressed);
							} else {
								Toast.makeText(context, "请稍后再试!", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null));
	}
}
