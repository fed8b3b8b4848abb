package com.evnotro.wzry.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.evnotro.wzry.common.DataConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Paths are relative to DataConfig.FILE_PATH: ("/music", "/a.mp3") is FILE_PATH + "music/a.mp3".
 */
public class FileUtil {

	public boolean isFileExist(String fileName) {
		return new File(DataConfig.FILE_PATH + fileName).exists();
	}

	/**
	 * Writes input to dir/fileName, creating dir; null on failure.
	 */
	public File writeToSDCard(String dir, String fileName, InputStream input) {
		File file = new File(DataConfig.FILE_PATH + dir, fileName);
		try {
			file.getParentFile().mkdirs();
			OutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			output.close();
			return file;
		} catch (Exception e) { // also a null stream from a failed connection
			file.delete();
			return null;
		}
	}

	public void copyText(Context context, String text) {
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
		Utility.show(context, "已复制到剪贴板");
	}
}
