package com.evnotro.wzry.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The caches are the internal and external cache dirs; the login, files and database stay.
 */
public class DataCleanManager {

	/**
	 * E.g. "1.25MB".
	 */
	public static String getApplicationDataSize(Context context) {
		long size = getSize(context.getCacheDir()) + getSize(context.getExternalCacheDir());
		return new DecimalFormat("0.##").format(size / 1048576.0) + "MB";
	}

	public static void cleanApplicationData(Context context) {
		delete(context.getCacheDir());
		delete(context.getExternalCacheDir());
	}

	private static long getSize(File dir) {
		long size = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getSize(f) : f.length();
			}
		}
		return size;
	}

	// Deletes the files and keeps the folders, which Volley's disk cache still writes into.
	private static void delete(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					delete(f);
				} else {
					f.delete();
				}
			}
		}
	}
}
