/*
 * Fetches HTTP resources with HttpURLConnection, either as one string or written to a file through
 * FileUtil. Both download methods open the stream through getInputStreamFromUrl, which keeps the
 * last URL in a shared field and returns null when the URL is malformed or the connection fails.
 */
package com.evnotro.wzry.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	private URL url = null;

	/**
	 * Joins the lines without their line breaks; on any failure it logs the error and returns what
	 * was read so far, which may be empty.
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			buffer = new BufferedReader(new InputStreamReader(
					getInputStreamFromUrl(urlStr)));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns "fileExist" without downloading if path plus fileName already exists, "downloadOk"
	 * once the file is written, and otherwise "downloadError".
	 */
	public String download(String urlStr, String path, String fileName) {
		InputStream inputStream = null;
		String returnString = "";
		try {
			FileUtil fileUtils = new FileUtil();
			if (fileUtils.isFileExist(path + fileName)) {
				return "fileExist";
			} else {
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = fileUtils.writeToSDCard(path, fileName,
						inputStream);
				if (resultFile == null) {
					return "downloadError";
				}
				returnString = "downloadOk";
			}
		} catch (Exception e) {
			returnString = "downloadError";
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnString;

	}

	public InputStream getInputStreamFromUrl(String urlStr) {
		InputStream inputStream = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.

			openConnection();
			inputStream = urlConn.getInputStream();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;

	}
}
