/*
 * Serializable holder for a gift detail entry, filled through setters and read through getters.
 * Most fields are Strings, and webgame and netgame are untyped Objects. getPlatform and getLeftnum
 * derive values instead of simply returning their field. getLeftnum parses the two count strings
 * into a whole-number percentage and caches it in leftnum.
 */
package com.evnotro.wzry.common;

import java.io.Serializable;

public class GiftDetailData implements Serializable{

	private String id;
	private String title;
	private String opentime;
	private String endtime;
	private String shouyou;
	private String platform;
	private String webid;
	private Object webgame;
	private String netid;
	private Object netgame;
	private String syid;
	private String validtime;
	private String wapfunc;
	private String wapcontent;
	private String totalkanum;
	private String remnantkanum;
	private String conditions;
	private String intro;
	private int leftnum ;
	private String mycard;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * The branches test "0" before "1", so a value containing both, such as "10", takes the first
	 * branch. A null platform throws NullPointerException.
	 */
	public String getPlatform() {
		String str = "";
		if(platform.contains("0"))
			str = "";
		else if(platform.contains("1"))
			str = "";
		else {
			str = "";
		}
		return str;
	}

	public void setMycard(String mycard) {
		this.mycard = mycard;
	}
	public String getMycard() {
		return mycard;
	}
	public String getValidtime() {
		return validtime;
	}

	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public String getWebid() {
		return webid;
	}

	public void setWebid(String webid) {
		this.webid = webid;
	}

	public Object getWebgame() {
		return webgame;
	}

	public void setWebgame(Object webgame) {
		this.webgame = webgame;
	}

	public String getNetid() {
		return netid;
	}

	public void setNetid(String netid) {
		this.netid = netid;
	}

	public Object getNetgame() {
		return netgame;
	}

	public void setNetgame(Object netgame) {
		this.netgame = netgame;
	}

	public String getSyid() {
		return syid;
	}

	public void setSyid(String syid) {
		this.syid = syid;
	}

	public String getShouyou() {
		return shouyou;
	}

	public void setShouyou(String shouyou) {
		this.shouyou = shouyou;
	}

	public String getWapfunc() {
		return wapfunc;
	}

	public void setWapfunc(String wapfunc) {
		this.wapfunc = wapfunc;
	}

	public String getWapcontent() {
		return wapcontent;
	}

	public void setWapcontent(String wapcontent) {
		this.wapcontent = wapcontent;
	}

	public String getTotalkanum() {
		return totalkanum;
	}

	public void setTotalkanum(String totalkanum) {
		this.totalkanum = totalkanum;
	}

	public String getRemnantkanum() {
		return remnantkanum;
	}

	public void setRemnantkanum(String remnantkanum) {
		this.remnantkanum = remnantkanum;
	}

	public int getLeftnum() {
		// Divides the remaining count by the total as a float, then scales by 100 and truncates.
		// Example: "30" and "120" give 0.25, which becomes 25. Null or non-numeric text throws
		// NumberFormatException. A total of "0" gives Infinity, which casts to Integer.MAX_VALUE,
		// or NaN when the remainder is also 0, which casts to 0.
		float f = ((float)Integer.parseInt(remnantkanum))/Integer.parseInt(totalkanum);
		// Overwrites leftnum on every call; this getter is the only place the field is assigned.
		leftnum = (int) (f*100);
		return leftnum;
	}

	/**
	 * Has no default from the data source, so it reads 0 until setIsgetkanum is called.
	 */
	private int isgetkanum;
	public int getIsgetkanum() {
		return isgetkanum;
	}

	public void setIsgetkanum(int isgetkanum) {
		this.isgetkanum = isgetkanum;
	}

}
