package com.evnotro.wzry.common;

/**
 * One row of a rune or item plan list (Gson, keys as the field names).
 */
public class StrategyListData {
	private String id;
	private String name;
	private String praise;
	private String heroid;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPraise() {
		return praise;
	}

	public String getHeroid() {
		return heroid;
	}
}
