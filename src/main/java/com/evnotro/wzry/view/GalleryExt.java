package com.evnotro.wzry.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The home banner's Gallery, declared in layouts.
 */
public class GalleryExt extends Gallery {

	public GalleryExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
