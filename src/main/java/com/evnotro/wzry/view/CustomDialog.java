package com.evnotro.wzry.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Dialog without a title showing the given layout; subclasses find and fill its views in
 * initViews().
 */
public abstract class CustomDialog extends Dialog {
	private final int layoutId;

	public CustomDialog(Context context, int layoutId) {
		super(context);
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		initViews();
	}

	public abstract void initViews();

	public void closeDialog() {
		dismiss();
	}
}
