/*
 * Holds one row of hero counter data: an int id, a name, a list of Hero_Bean entries and a reason
 * text. The constructor sets all four, and the accessors replace them later. HeroTrickAdapter uses
 * the id as an icon index, so there it must be 0 to 2.
 */
package com.evnotro.wzry.common;

import com.evnotro.wzry.Entity.Hero_Bean;

import java.util.List;

public class HeroTrickBean {

	private String ids;
	/**
	 * 定位
	 */
	private String name;

	/**
	 * id
	 */
	private int id;
	/**
	 * 英雄数组	
	 */
	private List<Hero_Bean> beans;
	
	/**
	 * 为啥克制
	 */
	private String reason;
	/**
	 * The content argument becomes reason, and the given list is stored itself, not a copy.
	 */
	public HeroTrickBean(int id,String name, List<Hero_Bean> bean,  String content) {
		this.id = id;
		this.name = name;
		this.reason = content;
		this.beans = bean;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public List<Hero_Bean> getBeans() {
		return beans;
	}
	public void setBeans(List<Hero_Bean> beans) {
		this.beans = beans;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
}
