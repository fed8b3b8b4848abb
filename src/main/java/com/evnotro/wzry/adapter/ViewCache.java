package com.evnotro.wzry.adapter;

import android.view.View;

/**
 * Row tag of the list adapters that inflate their rows themselves; it keeps the row view.
 */
public class ViewCache {
	private final View baseView;

	public ViewCache(View baseView) {
		this.baseView = baseView;
	}
}
