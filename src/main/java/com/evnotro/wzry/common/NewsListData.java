/*
 * Carries one news, video or slide row as Gson parses it. All values, including pubdate, click and
 * videotime, stay Strings exactly as sent, so any number or date handling is up to the caller. An
 * absent key leaves null.
 */
package com.evnotro.wzry.common;

/**
 * One row of a news, video or slide list (Gson, keys as the field names).
 */
public class NewsListData {
	private String id;
	private String url;
	private String tag;
	private String title;
	private String fulltitle;
	private String pubdate;
	private String click;
	private String litpic;
	private String videotime;
	private String androidUrl;

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public String getFulltitle() {
		return fulltitle;
	}

	public String getPubdate() {
		return pubdate;
	}

	public String getClick() {
		return click;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getVideotime() {
		return videotime;
	}

	public String getAndroidUrl() {
		return androidUrl;
	}
}
