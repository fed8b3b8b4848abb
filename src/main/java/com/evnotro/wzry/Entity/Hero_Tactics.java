/*
 * Parses one tactic record with Gson into plain String fields, either from whole JSON text or from
 * the value under a named key, and builds lists of them the same way.
 * MyAddress.getTacticsFromCache creates one of these for each tactics entry it reads from the
 * cached hero file.
 */
package com.evnotro.wzry.Entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson model for one tactic entry. getTacticsFromCache builds these from each hero's tactics
 * array. It has the same fields as TacticsBean but is not Serializable, so it cannot be passed
 * through putSerializable.
 */
public class Hero_Tactics {

    private String tacId;
    private String heroId;
    private String name;
    private String rune;
    private String item;
    private String spell;
    private String detail;
    /**
     * Maps the JSON key default, which cannot be a Java field name, onto defaultX.
     */
    @SerializedName("default")
    private String defaultX;

    public static Hero_Tactics objectFromData(String str) {

        return new Gson().fromJson(str, Hero_Tactics.class);
    }

    /**
     * When the outer text is bad or the key is missing, it prints the trace and returns null; Gson
     * errors on the extracted value are not caught.
     */
    public static Hero_Tactics objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), Hero_Tactics.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<Hero_Tactics> arrayHero_TacticsFromData(String str) {

        // The TypeToken subclass keeps the element type, so the list holds Hero_Tactics objects
        // rather than generic maps.
        Type listType = new TypeToken<ArrayList<Hero_Tactics>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<Hero_Tactics> arrayHero_TacticsFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<Hero_Tactics>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On JSONException an empty list takes the place of the keyed array, so iteration needs no
        // null check.
        return new ArrayList<Hero_Tactics>();

    }

    public String getTacId() {
        return tacId;
    }

    public void setTacId(String tacId) {
        this.tacId = tacId;
    }

    /**
     * getTacticsFromCache uses this heroId as the map key for the tactic.
     */
    public String getHeroId() {
        return heroId;
    }

    public void setHeroId(String heroId) {
        this.heroId = heroId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRune() {
        return rune;
    }

    public void setRune(String rune) {
        this.rune = rune;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDefaultX() {
        return defaultX;
    }

    public void setDefaultX(String defaultX) {
        this.defaultX = defaultX;
    }
}
