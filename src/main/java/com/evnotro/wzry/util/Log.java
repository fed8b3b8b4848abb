/*
 * Forwards error-level log lines to android.util.Log under the given tag.
 */
package com.evnotro.wzry.util;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
