/*
 * Small helpers: a short toast, and starting an activity with optional extras.
 */
package com.evnotro.wzry.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class Utility {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void jumpIntent(Context context, Class<?> cls) {
		// An empty Bundle means the started activity gets no extras.
		jumpIntentData(context, cls, new Bundle());
	}

	/**
	 * NEW_TASK, because callers pass the application context.
	 */
	public static void jumpIntentData(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		// putExtras copies the bundle's entries into the intent, so changing the bundle afterwards
		// doesn't affect this start.
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
