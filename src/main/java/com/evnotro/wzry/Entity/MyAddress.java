/*
 * Keeps request addresses for the hero and ring feed, plus static helpers that use them. One
 * builds a paged ring query, two scan the cached Hero file into maps, one formats a millisecond
 * duration, and one turns a ring list response into Ring_Bean objects for a callback. The last
 * sends a vote request and records a successful vote in the local database. Both cache readers
 * open the file named Hero, read its data array and walk a nested array in each hero, so they
 * depend on JSONUtils having already written that file. No state is kept between calls; every
 * method builds its own objects.
 */
package com.evnotro.wzry.Entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.db.DatabaseHelper;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddress {

    public static final String SINGLE_HERO_URL = "http://db.portal.example/wzry/api?type=hero&heroId=";
    public static final String HERO_URL = "http://db.portal.example/wzry/api?type=heros";
    public static final String HERO_STRATEGY_URL = "http://content.portal.example/plus/app/wzry.php?type=list&flag=hero&";
    public static final String TALENT_SKILL_URL = "http://db.portal.example/wzry/api?type=spell";
    public static final String RING_TAG = "http://db.portal.example/wzry/api?type=ring&";
    public static final String HERO_COLLECT = "http://content.portal.example/plus/app/wzry.php?type=strategy&flag=favhero&from=h&uid=";
    public static final String RING_COLLECT = "http://content.portal.example/plus/app/wzry.php?type=strategy&flag=favring&from=l&uid=";

    public static final String SERVER_DB_URL = "http://db.portal.example/wzry/api?";

    /**
     * The query parameter name that getAll_Ring puts before the type value.
     */
    public static final String SERVER_TYPE = "type";
    /**
     * addContextPraise appends the ring id directly to the end of this address.
     */
    public static final String RING_VOTE = "http://db.portal.example/wzry/api?type=vote&c=2&id="; //点赞

    /***
     *
     * @param type
     *            查询类型
     * @param num
     *            查询数量
     * @param page
     *            页数
     * @param herotag
     *            英雄id
     * @return 请求地址
     */
    public static final String getAll_Ring(String type, String num, int page,
                                           String herotag) {
        // Joins the parts as the type, n, p and t parameters without URL encoding, so the values
        // must already be safe for a query string. For example, type ring, num 10, page 2 and
        // herotag 5 append type=ring&n=10&p=2&t=5 to SERVER_DB_URL.
        return SERVER_DB_URL + SERVER_TYPE + "=" + type + "&" + "n="
                + num + "&" + "p=" + page + "&" + "t=" + herotag;
    }

    public static HashMap<String, Hero_Tactics> getTacticsFromCache()           //将战术从缓存读出来
    {
        HashMap<String, Hero_Tactics> tacticsMap = new HashMap<>();
        // If the cached Hero file is absent, the method returns an empty map instead of failing.
        Boolean isfile = JSONUtils.isFileExist("Hero");
        if (isfile) {
            try {
                String file = JSONUtils.readJsonFile("Hero");
                JSONObject jsonObject = new JSONObject(file);
                JSONArray jsonarray = jsonObject.getJSONArray("data");


                for (int j = 0; j < jsonarray.length(); j++) {
                    // Each element of data must carry a tactics array; a hero without one throws
                    // here, and the catch below ends the whole scan, keeping only the tactics
                    // gathered so far.
                    JSONArray tacticsArray = jsonarray.getJSONObject(j).getJSONArray("tactics");


                    for (int i = 0; i < tacticsArray.length(); i++) {
                        JSONObject jo = tacticsArray.getJSONObject(i);
                        String json = jo.toString();
                        // Because the map is keyed by heroId, a later tactic of the same hero
                        // replaces an earlier one, so the map holds at most one tactic per hero,
                        // the last in file order. For example, of two entries with heroId 105 only
                        // the second is kept.
                        String heroId = jo.getString("heroId");
                        Gson gson = new Gson();
                        Hero_Tactics tactic = gson.fromJson(json, Hero_Tactics.class);
                        tacticsMap.put(heroId, tactic);
                    }


                }
            } catch (Exception e) {
                // Any parse problem is printed and swallowed, and the partly filled map is still
                // returned.
                e.printStackTrace();
            }
        }
        return tacticsMap;
    }

    public static HashMap<String, Hero_Bean> getRingListFromCache()           //将铃声从缓存读出来
    {
        HashMap<String, Hero_Bean> ringMap = new HashMap<>();
        Boolean isfile = JSONUtils.isFileExist("Hero");
        if (isfile) {
            try {
                String file = JSONUtils.readJsonFile("Hero");
                JSONObject jsonObject = new JSONObject(file);
                JSONArray jsonarray = jsonObject.getJSONArray("data");


                for (int j = 0; j < jsonarray.length(); j++) {
                    // Ring entries come from each hero's ring array, with the same
                    // stop-on-first-error behaviour as the tactics scan.
                    JSONArray ringArray = jsonarray.getJSONObject(j).getJSONArray("ring");


                    for (int i = 0; i < ringArray.length(); i++) {
                        JSONObject jo = ringArray.getJSONObject(i);
                        String json = jo.toString();
                        // Entries that share a link collapse to the last one, and an entry without
                        // a link key throws and stops the scan.
                        String link = jo.getString("link");
                        Gson gson = new Gson();
                        // Ring entries are parsed into Hero_Bean, so only the fields whose keys
                        // appear in the entry, such as link, are filled.
                        Hero_Bean hero = gson.fromJson(json, Hero_Bean.class);
                        ringMap.put(link, hero);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ringMap;
    }

    /**
     * Splits milliseconds into whole minutes and leftover milliseconds, then shows the first two
     * digits of the leftover after padding it to five digits, which gives the whole seconds. For
     * example, 75300 becomes 1 minute and 15300, giving 01:15; 5000 becomes 0 minutes and 05000,
     * giving 00:05.
     */
    public static String formatTime(long time) {
        String min = time / (1000 * 60) + "";
        String sec = time % (1000 * 60) + "";
        // Pads minutes to two digits only, so 100 minutes or more print with three or more digits.
        if (min.length() < 2) {
            min = "0" + time / (1000 * 60);
        } else {
            min = time / (1000 * 60) + "";
        }
        // The leftover runs from 0 to 59999 and so has 1 to 5 digits; padding it to five makes its
        // first two characters the seconds. For example, 830 becomes 00830, which reads as 00
        // seconds.
        if (sec.length() == 4) {
            sec = "0" + (time % (1000 * 60));
        } else if (sec.length() == 3) {
            sec = "00" + (time % (1000 * 60));
        } else if (sec.length() == 2) {
            sec = "000" + (time % (1000 * 60));
        } else if (sec.length() == 1) {
            sec = "0000" + (time % (1000 * 60));
        }
        return min + ":" + sec.trim().substring(0, 2);
    }

    /**
     * 解析铃声列表
     */
    public static void getListData(GetDataBackcall getDataBackcall, JSONObject rs) {
        List<Ring_Bean> ringbean = new ArrayList<>();
        // Passed to the callback as the second element; nothing in this method changes it from
        // false.
        boolean ec = false;

        try {


            // A missing data array, or a missing key in any entry, throws JSONException and stops
            // the loop. The callback still runs with the rings parsed before the failure.
            JSONArray res = rs.getJSONArray("data");

            for (int i = 0; i < res.length(); i++) {
                JSONObject js = res.getJSONObject(i);

                Ring_Bean ring_bean = new Ring_Bean();
                String ringid = js.getString("ringId");
                String heroId = js.getString("heroId");
                String name = js.getString("name");
                String datetime = js.getString("datetime");
                String view = js.getString("view");
                String link = js.getString("link");
                String lyric = js.getString("lyric");
                String vote = js.getString("vote");

                ring_bean.setRingId(ringid);
                ring_bean.setHeroId(heroId);
                ring_bean.setName(name);
                ring_bean.setDatetime(datetime);
                ring_bean.setView(view);
                ring_bean.setLink(link);
                ring_bean.setLyric(lyric);
                ring_bean.setVote(vote);
                ringbean.add(ring_bean);
                Log.i("TAG", "lalalalalla======" + ring_bean.getName());

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always runs, passing an Object array of the list and then the Boolean flag, so the
        // receiver must cast the elements in that order.
        getDataBackcall.backcall(new Object[]{ringbean, ec});
    }

    /**
     * Opens a writable database before sending the vote. A reply whose status counts as success
     * shows the new click count, stores rid and from as a row in wzry_clicks, and switches the
     * icon to its pressed image. Any other status shows a retry toast.
     */
    public static void addContextPraise(String rid, String from,
                                        RequestQueue fqueue, final ImageView iv, final TextView tv, final Context context) {
        final DatabaseHelper dbHelper = new DatabaseHelper(context,
                DataConfig.DATABASE, null, 1);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        CharsetJsonRequest jsonRequest = new CharsetJsonRequest(RING_VOTE
                + rid, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("sususu", "======" + response);
                try {
                    JSONObject obj = response.getJSONObject("data");
                    String status = obj.getString("status");
                    String praise = obj.getString("clicks");
                    // Any status text containing the character 1 counts as success, for example 1
                    // or 10.
                    if (status.contains("1")) {
                        tv.setText(praise);
                        ContentValues values = new ContentValues();
                        values.put("id", rid);
                        values.put("type", from);
                        db.insert("wzry_clicks", null, values);
                        iv.setImageResource(R.drawable.music_an1_pressed);
                    } else {
                        Toast.makeText(context, "请稍后再试!",
                                Toast.LENGTH_SHORT).show();
                    }
                    Log.e("hot", "------" + status + "praise" + praise);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        );
        // Volley runs the listeners when the response arrives, on the main thread by default,
        // which lets onResponse update the views directly.
        fqueue.add(jsonRequest);
    }

}
