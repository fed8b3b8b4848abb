package com.evnotro.wzry.Entity;

/**
 * One ring: a row of the ring lists (filled by MyAddress.getListData) or the ring detail (Gson,
 * keys as the field names).
 */
public class Ring_Bean {

    private String ringId;
    private String heroId;
    private String name;
    private String datetime;
    private String view;
    private String link;
    private String lyric;
    private String vote;
    private String author;
    private String tag;
    private String heroName;
    private String heroBk;

    public String getRingId() {
        return ringId;
    }

    public void setRingId(String ringId) {
        this.ringId = ringId;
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

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public String getAuthor() {
        return author;
    }

    public String getTag() {
        return tag;
    }

    public String getHeroName() {
        return heroName;
    }

    public String getHeroBk() {
        return heroBk;
    }
}
