// Stand-in for the Umeng push SDK's PushAgent: the members this app calls, doing nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void setDebugMode(boolean debugMode) {
	}

	public void enable() {
	}
}
