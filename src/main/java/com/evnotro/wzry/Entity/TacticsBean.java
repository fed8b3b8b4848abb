/*
 * Gson model for one tactic with String fields, parsed from whole JSON text or from the value
 * under a key, either singly or as a list. It is the element type of Hero_Bean's tactics list, and
 * because it is Serializable, a Hero_Bean holding tactics stays serializable.
 */
package com.evnotro.wzry.Entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TacticsBean implements Serializable {

    private String tacId;
    private String heroId;
    private String name;
    private String rune;
    private String item;
    private String spell;
    private String detail;
    /**
     * Maps the JSON key default onto defaultX, since default is a Java keyword.
     */
    @SerializedName("default")
    private String defaultX;

    public static TacticsBean objectFromData(String str) {

        return new Gson().fromJson(str, TacticsBean.class);
    }

    /**
     * Returns null when the outer text cannot be parsed or the key is missing; Gson errors on the
     * extracted value propagate to the caller.
     */
    public static TacticsBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), TacticsBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<TacticsBean> arrayTacticsBeanFromData(String str) {

        // The TypeToken subclass keeps the element type, so Gson builds TacticsBean objects rather
        // than generic maps.
        Type listType = new TypeToken<ArrayList<TacticsBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<TacticsBean> arrayTacticsBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<TacticsBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On JSONException it returns a new empty list rather than null, so callers can iterate
        // without a null check.
        return new ArrayList<TacticsBean>();

    }

    public String getTacId() {
        return tacId;
    }

    public void setTacId(String tacId) {
        this.tacId = tacId;
    }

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
