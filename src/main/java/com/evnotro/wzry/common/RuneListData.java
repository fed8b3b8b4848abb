package com.evnotro.wzry.common;

import java.io.Serializable;
import java.util.List;

/**
 * One rune of the "Rune" dictionary (Gson, keys as the field names). runeCount is set by the app.
 */
public class RuneListData implements Serializable {
	private String runeId;
	private String name;
	private String icon;
	private String color;
	private String compose;
	private List<RuneAttrBean> attr;
	private int runeCount;

	public String getRuneId() {
		return runeId;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getColor() {
		return color;
	}

	public String getCompose() {
		return compose;
	}

	public List<RuneAttrBean> getAttr() {
		return attr;
	}

	public int getRuneCount() {
		return runeCount;
	}

	public void setRuneCount(int runeCount) {
		this.runeCount = runeCount;
	}
}
