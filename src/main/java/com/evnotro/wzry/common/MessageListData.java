/*
 * Carries one message row parsed by Gson. Every field stays a String as sent and is null when its
 * key is absent, since nothing sets defaults.
 */
package com.evnotro.wzry.common;

/**
 * One message row (Gson, keys as the field names).
 */
public class MessageListData {
	private String type;
	private String title;
	private String content;
	private String time;
	private String litpic;
	private String linkurl;
	private String mid;

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public String getMid() {
		return mid;
	}
}
