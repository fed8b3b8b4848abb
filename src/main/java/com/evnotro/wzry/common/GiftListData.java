/*
 * Serializable holder for one gift list entry, with string fields and three int counters.
 * getGiftCircle turns the remaining and total counts into a circle angle in degrees. The other
 * methods only read or write their field.
 */
package com.evnotro.wzry.common;

import java.io.Serializable;

public class GiftListData implements Serializable{
	private String id;
	private String title;
	private String gameid;
	private String ctype;
	private String betrat;//参与进度
	private String opentime;
	private String usernum;//参与人数
	private String state;
	private String taostart;
	private String endtime;
	private String tao;//淘号人数 号码
	private int totalkanum;
	private int remnantkanum;
	private int isgetkanum;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getBetrat() {
		return betrat;
	}

	public void setBetrat(String betrat) {
		this.betrat = betrat;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getUsernum() {
		return usernum;
	}

	public void setUsernum(String usernum) {
		this.usernum = usernum;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTaostart() {
		return taostart;
	}

	public void setTaostart(String taostart) {
		this.taostart = taostart;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getTao() {
		return tao;
	}

	public void setTao(String tao) {
		this.tao = tao;
	}

	public int getTotalkanum() {
		return totalkanum;
	}

	public void setTotalkanum(int totalkanum) {
		this.totalkanum = totalkanum;
	}

	public int getRemnantkanum() {
		return remnantkanum;
	}

	public void setRemnantkanum(int remnantkanum) {
		this.remnantkanum = remnantkanum;
	}

	public int getIsgetkanum() {
		return isgetkanum;
	}
	//计算礼包圆圈角度
	public double getGiftCircle(){
		float num = 0 ;
		double prg = 0;
		// A total of 0 or less skips the division and returns 0 rather than dividing by zero.
		if(totalkanum>0){
			float fp = (float)remnantkanum/(float)totalkanum;
			// Rounds the ratio to two decimals. Example: 1 of 3 gives 0.3333, which rounds to 33
			// and then 0.33.
			num = Math.round(fp*100)/(float)100;
			// Continuing the example, 360*0.33 is about 118.8, and floor gives 118. A remainder
			// larger than the total yields more than 360.
			prg = Math.floor(360*(num));
		}
		return prg;
	}
	public void setIsgetkanum(int isgetkanum) {
		this.isgetkanum = isgetkanum;
	}

}
