package com.evnotro.wzry.common;

import java.io.Serializable;

/**
 * One attribute of a rune: type ("risk" or other), attribute key, value and unit code.
 */
public class RuneAttrBean implements Serializable {
	private String type;
	private String attribute;
	private String value;
	private String unit;

	public String getType() {
		return type;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
