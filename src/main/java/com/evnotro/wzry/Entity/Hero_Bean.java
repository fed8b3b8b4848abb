/*
 * Holds one hero record parsed from JSON by Gson, keeping every scalar value as a String and the
 * hero's skills, rings and tactics as nested lists. The static factories turn JSON text into one
 * bean or a list, either from the whole text or from the value that org.json first pulls out under
 * a named key. MyAddress.getRingListFromCache also parses each ring entry into this class. For
 * those objects only the fields whose keys appear in the entry are set, and the rest stay null.
 * Implementing Serializable lets instances go through Java serialization, which also needs the
 * objects inside the three lists to be serializable.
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

public class Hero_Bean implements Serializable {

    /**
     * Gson fills each field when the JSON key matches the field name exactly, so renaming a field
     * leaves it null after parsing unless a SerializedName annotation is added.
     */
    private String heroId;
    private String name;
    private String nickname;
    private String category;
    /**
     * Kept as text even when the JSON holds a number, because Gson's String adapter stores a
     * numeric token as its text; callers must parse it before doing arithmetic.
     */
    private String gold;
    private String diamond;
    /**
     * The four ability_ fields come from keys of the same names, and no range is enforced, so
     * whatever string arrives is stored.
     */
    private String ability_hp;
    private String ability_attack;
    private String ability_skill;
    private String ability_diff;
    /**
     * The img_ fields keep whatever string the feed supplies; nothing here checks or loads them.
     */
    private String img_bk;
    private String img_icon;
    private String img_videobk;
    private String story;
    /**
     * From health down to mana_regen each field copies the matching JSON key one to one, with any
     * percent or unit text left as it came.
     */
    private String health;
    private String mana;
    private String attack_damage;
    private String ability_power;
    private String armor;
    private String armor_percent;
    private String magic_resist;
    private String magic_resist_percent;
    private String movement_speed;
    private String armor_penetration;
    private String magic_penetration;
    private String attack_speed;
    private String critical_strike_chance;
    private String critical_damage;
    private String life_steal;
    private String spell_vamp;
    private String cooldown_reduction;
    private String attack_range;
    private String tenacity;
    private String health_regen;
    private String mana_regen;
    private String comment;

    //协助英雄
    private String helphero;
    /**
     * Each _detail field pairs with the field above it but is filled from its own key; no code
     * links the two, so either can be present without the other.
     */
    private String helphero_detail;

    //被克制的英雄
    private String cphero;
    private String cphero_detail;

    //克制的英雄
    private String herocp;
    private String herocp_detail;

    //点赞
    private String vote;
    //视频
    private String video;
    private String tag;

    /**
     * Gson builds these lists from JSON arrays using the declared element type, so each entry
     * becomes a SkillBean, RingBean or TacticsBean. A missing key leaves the list null rather than
     * empty, so callers must check before iterating.
     */
    private List<SkillBean> skill;
    private List<RingBean> ring;
    private List<TacticsBean> tactics;

    private String ticket;
    private String sp_get;

    private String tacId;
    /**
     * Because the field name is capitalised, Gson fills it only from a JSON key spelled Tname with
     * a capital T.
     */
    private String Tname;
    private String rune;
    private String item;
    private String spell;
    private String detail;
    /**
     * Since default is a Java keyword, this annotation maps the JSON key default onto defaultX,
     * both when reading and when writing with Gson.
     */
    @SerializedName("default")
    private String defaultX;
    /**
     * Set when a ring entry is parsed into this class; getRingListFromCache uses the same key as
     * its map key.
     */
    private String link;

    /**
     * Returns the stored list itself, so changes a caller makes are seen by this bean; it is null
     * after parsing when the JSON had no skill key.
     */
    public List<SkillBean> getSkill() {
        return skill;
    }

    public void setSkill(List<SkillBean> skill) {
        this.skill = skill;
    }

    public List<RingBean> getRing() {
        return ring;
    }

    public void setRing(List<RingBean> ring) {
        this.ring = ring;
    }

    public List<TacticsBean> getTactics() {
        return tactics;
    }

    public void setTactics(List<TacticsBean> tactics) {
        this.tactics = tactics;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getSp_get() {
        return sp_get;
    }

    public void setSp_get(String sp_get) {
        this.sp_get = sp_get;
    }

    public String getTacId() {
        return tacId;
    }

    public void setTacId(String tacId) {
        this.tacId = tacId;
    }

    public String getTname() {
        return Tname;
    }

    /**
     * The parameter and the field differ only in case, so the assignment needs no this prefix.
     */
    public void setTname(String tname) {
        Tname = tname;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Parses the whole string as one hero object. Null input gives null, and malformed JSON throws
     * Gson's unchecked JsonSyntaxException, which is not caught here.
     */
    public static Hero_Bean objectFromData(String str) {

        return new Gson().fromJson(str, Hero_Bean.class);
    }

    /**
     * Parses in two stages: org.json reads the outer object, the value under key is taken as text,
     * and Gson parses that text into the bean. For example, with str {"data":{"heroId":"105"}} and
     * key data, Android's getString turns the nested object back into JSON text, and the result
     * has heroId 105.
     */
    public static Hero_Bean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), Hero_Bean.class);
        } catch (JSONException e) {
            // A missing key or unparsable outer text ends up here; the trace is printed and the
            // method falls through to return null.
            e.printStackTrace();
        }
        // In those JSONException cases callers get null rather than an exception, so the result
        // must be null-checked.
        return null;
    }

    /**
     * The anonymous TypeToken subclass captures the full generic type ArrayList<Hero_Bean>.
     * Passing only a list class would make Gson fill the list with generic maps instead of beans.
     */
    public static List<Hero_Bean> arrayHero_BeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<Hero_Bean>>() {
        }.getType();

        // Expects str to be a JSON array at top level; a top-level JSON object makes Gson throw
        // instead of returning a list.
        return new Gson().fromJson(str, listType);
    }

    /**
     * Uses the same two-stage parse as the keyed objectFromData, but for an array stored under
     * key.
     */
    public static List<Hero_Bean> arrayHero_BeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<Hero_Bean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the single-object variant, a JSONException yields a new empty list rather than
        // null, so callers can iterate without a null check; Gson parse errors still propagate.
        return new ArrayList<Hero_Bean>();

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public String getAbility_hp() {
        return ability_hp;
    }

    public void setAbility_hp(String ability_hp) {
        this.ability_hp = ability_hp;
    }

    public String getAbility_attack() {
        return ability_attack;
    }

    public void setAbility_attack(String ability_attack) {
        this.ability_attack = ability_attack;
    }

    public String getAbility_skill() {
        return ability_skill;
    }

    public void setAbility_skill(String ability_skill) {
        this.ability_skill = ability_skill;
    }

    public String getAbility_diff() {
        return ability_diff;
    }

    public void setAbility_diff(String ability_diff) {
        this.ability_diff = ability_diff;
    }

    public String getImg_bk() {
        return img_bk;
    }

    public void setImg_bk(String img_bk) {
        this.img_bk = img_bk;
    }

    public String getImg_icon() {
        return img_icon;
    }

    public void setImg_icon(String img_icon) {
        this.img_icon = img_icon;
    }

    public String getImg_videobk() {
        return img_videobk;
    }

    public void setImg_videobk(String img_videobk) {
        this.img_videobk = img_videobk;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getMana() {
        return mana;
    }

    public void setMana(String mana) {
        this.mana = mana;
    }

    public String getAttack_damage() {
        return attack_damage;
    }

    public void setAttack_damage(String attack_damage) {
        this.attack_damage = attack_damage;
    }

    public String getAbility_power() {
        return ability_power;
    }

    public void setAbility_power(String ability_power) {
        this.ability_power = ability_power;
    }

    public String getArmor() {
        return armor;
    }

    public void setArmor(String armor) {
        this.armor = armor;
    }

    public String getArmor_percent() {
        return armor_percent;
    }

    public void setArmor_percent(String armor_percent) {
        this.armor_percent = armor_percent;
    }

    public String getMagic_resist() {
        return magic_resist;
    }

    public void setMagic_resist(String magic_resist) {
        this.magic_resist = magic_resist;
    }

    public String getMagic_resist_percent() {
        return magic_resist_percent;
    }

    public void setMagic_resist_percent(String magic_resist_percent) {
        this.magic_resist_percent = magic_resist_percent;
    }

    public String getMovement_speed() {
        return movement_speed;
    }

    public void setMovement_speed(String movement_speed) {
        this.movement_speed = movement_speed;
    }

    public String getArmor_penetration() {
        return armor_penetration;
    }

    public void setArmor_penetration(String armor_penetration) {
        this.armor_penetration = armor_penetration;
    }

    public String getMagic_penetration() {
        return magic_penetration;
    }

    public void setMagic_penetration(String magic_penetration) {
        this.magic_penetration = magic_penetration;
    }

    public String getAttack_speed() {
        return attack_speed;
    }

    public void setAttack_speed(String attack_speed) {
        this.attack_speed = attack_speed;
    }

    public String getCritical_strike_chance() {
        return critical_strike_chance;
    }

    public void setCritical_strike_chance(String critical_strike_chance) {
        this.critical_strike_chance = critical_strike_chance;
    }

    public String getCritical_damage() {
        return critical_damage;
    }

    public void setCritical_damage(String critical_damage) {
        this.critical_damage = critical_damage;
    }

    public String getLife_steal() {
        return life_steal;
    }

    public void setLife_steal(String life_steal) {
        this.life_steal = life_steal;
    }

    public String getSpell_vamp() {
        return spell_vamp;
    }

    public void setSpell_vamp(String spell_vamp) {
        this.spell_vamp = spell_vamp;
    }

    public String getCooldown_reduction() {
        return cooldown_reduction;
    }

    public void setCooldown_reduction(String cooldown_reduction) {
        this.cooldown_reduction = cooldown_reduction;
    }

    public String getAttack_range() {
        return attack_range;
    }

    public void setAttack_range(String attack_range) {
        this.attack_range = attack_range;
    }

    public String getTenacity() {
        return tenacity;
    }

    public void setTenacity(String tenacity) {
        this.tenacity = tenacity;
    }

    public String getHealth_regen() {
        return health_regen;
    }

    public void setHealth_regen(String health_regen) {
        this.health_regen = health_regen;
    }

    public String getMana_regen() {
        return mana_regen;
    }

    public void setMana_regen(String mana_regen) {
        this.mana_regen = mana_regen;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getHelphero() {
        return helphero;
    }

    public void setHelphero(String helphero) {
        this.helphero = helphero;
    }

    public String getHelphero_detail() {
        return helphero_detail;
    }

    public void setHelphero_detail(String helphero_detail) {
        this.helphero_detail = helphero_detail;
    }

    public String getCphero() {
        return cphero;
    }

    public void setCphero(String cphero) {
        this.cphero = cphero;
    }

    public String getCphero_detail() {
        return cphero_detail;
    }

    public void setCphero_detail(String cphero_detail) {
        this.cphero_detail = cphero_detail;
    }

    public String getHerocp() {
        return herocp;
    }

    public void setHerocp(String herocp) {
        this.herocp = herocp;
    }

    public String getHerocp_detail() {
        return herocp_detail;
    }

    public void setHerocp_detail(String herocp_detail) {
        this.herocp_detail = herocp_detail;
    }

    /**
     * Returns vote as text, and Gson leaves it null when the key is absent, so display code must
     * handle null rather than zero.
     */
    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
