package com.evnotro.wzry.util;

import android.text.TextUtils;

import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.common.AttributeData;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Cache files by name ("Hero", "Item", "Rune", "Message") in the app's files dir.
 */
public class JSONUtils {

	private static File file(String name) {
		return new File(MainApplication.getInstance().getFilesDir(), name);
	}

	public static Boolean isFileExist(String name) {
		return file(name).exists();
	}

	/**
	 * In seconds; 0 when the file is missing.
	 */
	public static long getFileLastModifiedTime(String name) {
		return file(name).lastModified() / 1000;
	}

	public static void writeJSONObjectToSdCard(JSONObject json, String name) {
		try {
			FileOutputStream out = new FileOutputStream(file(name));
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The file's text, or null when it can't be read.
	 */
	public static String readJsonFile(String name) {
		try {
			RandomAccessFile f = new RandomAccessFile(file(name), "r");
			byte[] b = new byte[(int) f.length()];
			f.readFully(b);
			f.close();
			return new String(b, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Joins every element, empty ones included ("a||b").
	 */
	public static String join(String separator, String[] array) {
		return TextUtils.join(separator, array);
	}

	public AttributeData parseAttributeFromJson(String json) {
		return new Gson().fromJson(json, AttributeData.class);
	}
}
