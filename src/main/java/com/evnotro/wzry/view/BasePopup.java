/*
 * Abstract popup window base whose three-argument view constructor sets up a focusable,
 * outside-touchable popup with a translucent black background, then calls the subclass hooks
 * initViews, initEvents and init in that order. Only that constructor stores popRootView, so
 * findViewById works only for popups built through it.
 */
package com.evnotro.wzry.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopup extends PopupWindow {


	protected View popRootView;

	public BasePopup() {
	}

	public BasePopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BasePopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePopup(Context context) {
		super(context);
	}

	public BasePopup(int width, int height) {
		super(width, height);
	}

	public BasePopup(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public BasePopup(View contentView) {
		super(contentView);
	}

	/**
	 * The hooks run inside this constructor, before subclass field initializers and the subclass
	 * constructor body, so they must not rely on subclass state such as a stored context.
	 */
	public BasePopup(View contentView, int width, int height) {
		super(contentView, width, height, true);
		popRootView = contentView;
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000); 
		setBackgroundDrawable(dw); 
		initViews();
		initEvents();
		init();
	}

	public View findViewById(int id) {
		return this.popRootView.findViewById(id);
	}

	/**
	 * 控件初始化中
	 */
	public abstract void init();
	/**
	 * 控件初始化
	 */
	public abstract void initViews();
	/**
	 * 事件初始化
	 */
	public abstract void initEvents();
}
