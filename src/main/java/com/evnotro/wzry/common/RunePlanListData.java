package com.evnotro.wzry.common;

/**
 * A saved rune or item plan (Gson, keys as the field names). plan holds the ids joined by "|".
 */
public class RunePlanListData {
	private String id;
	private String name;
	private String writer;
	private String praise;
	private String heroid;
	private String plan;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getWriter() {
		return writer;
	}

	public String getPraise() {
		return praise;
	}

	public String getHeroid() {
		return heroid;
	}

	public String getPlan() {
		return plan;
	}
}
