/*
 * Holds one item of the "Item" dictionary exactly as Gson fills it from JSON. Every value, price
 * included, stays a String, and there are no setters, so values come only from parsing; a key
 * missing from the JSON leaves its field null. The four nested lists carry attributes (AttrBean,
 * with all of RuneAttrBean's fields), effect texts, and the ids of parent and child items.
 */
package com.evnotro.wzry.common;

import java.util.List;

/**
 * One item of the "Item" dictionary (Gson, keys as the field names).
 */
public class ItemListData {
	private String itemId;
	private String name;
	private String price;
	private String icon;
	private String category;
	private List<AttrBean> attr;
	private List<EffeBean> effe;
	private List<ParentBean> parent;
	private List<ChildBean> child;

	public String getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getIcon() {
		return icon;
	}

	public String getCategory() {
		return category;
	}

	public List<AttrBean> getAttr() {
		return attr;
	}

	public List<EffeBean> getEffe() {
		return effe;
	}

	public List<ParentBean> getParent() {
		return parent;
	}

	public List<ChildBean> getChild() {
		return child;
	}

	/** An item attribute has the same fields as a rune attribute. */
	public static class AttrBean extends RuneAttrBean {
	}

	/**
	 * One effect line of the item: a type string and its text. Both are null when the JSON lacks
	 * them.
	 */
	public static class EffeBean {
		private String type;
		private String effect;

		public String getType() {
			return type;
		}

		public String getEffect() {
			return effect;
		}
	}

	public static class ParentBean {
		private String id;

		public String getId() {
			return id;
		}
	}

	/**
	 * Holds a child item's id under the key "childId". ParentBean uses the key "id" instead.
	 */
	public static class ChildBean {
		private String childId;

		public String getChildId() {
			return childId;
		}
	}
}
