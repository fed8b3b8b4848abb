/*
 * Serializable record of five strings (title, faceicon, card, libid, uid) with plain accessors and
 * no validation. Fields never set stay null.
 */
package com.evnotro.wzry.common;

import java.io.Serializable;

public class MyGiftData  implements Serializable{

	private String title;
	private String faceicon;
	private String card;
	private String libid;
	private String uid;
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLibid() {
		return libid;
	}

	public void setLibid(String libid) {
		this.libid = libid;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getFaceicon() {
		return faceicon;
	}

	public void setFaceicon(String faceicon) {
		this.faceicon = faceicon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}



}
